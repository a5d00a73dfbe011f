/*
 * Opens an address through Java's Desktop browse action where it is supported, and otherwise by
 * starting xdg-open.
 */
package com.welvitro.ready.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public final class PlatformUtils {
    private PlatformUtils() {
    }

    /**
     * Opens the address in the desktop's default browser, or by xdg-open where Java cannot.
     */
    public static void openDefaultBrowser(URI uri) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(uri);
        } else {
            // The process is started but not waited for, and its output goes to this program's
            // console. An IOException follows if xdg-open cannot be started.
            new ProcessBuilder("xdg-open", uri.toString()).inheritIO().start();
        }
    }
}
