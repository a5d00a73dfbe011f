/*
 * Small static helpers: a sleep that respects interrupts, plain text turned into Swing HTML, and
 * operating system and architecture checks read from system properties.
 */
package com.welvitro.ready.util;

import java.util.Locale;

public final class ReadyTools {

    private ReadyTools() {
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption; the
            // sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Wraps the text in an html element for Swing labels; line breaks become {@code <br>}.
     */
    public static String convertToHtml(String text) {
        // Null stays null. Text that already starts with <html>, in any case and after leading
        // spaces, is returned untouched, spaces included.
        if (text == null) {
            return null;
        }
        if (text.trim().toLowerCase(Locale.ROOT).startsWith("<html>")) {
            return text;
        }
        // CRLF is folded first so no stray carriage return is left. For a, CRLF, b and a trailing
        // space the result is <html>a<br>b</html>.
        return "<html>" + text.trim().replace("\r\n", "\n").replace("\n", "<br>") + "</html>";
    }

    public static boolean isMac() {
        // A missing property reads as empty, so each check is false then.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
    }

    public static boolean isLinux() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("linux");
    }

    /**
     * True on a 32-bit x86 Java runtime.
     */
    public static boolean isX86Platform() {
        // matches needs the whole name, so x86 and i386 to i686 match, while x86_64 and amd64 do
        // not.
        return System.getProperty("os.arch", "").toLowerCase(Locale.ROOT).matches("x86|i[3-6]86");
    }
}
