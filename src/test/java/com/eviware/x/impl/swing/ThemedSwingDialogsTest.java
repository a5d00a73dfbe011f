/*
 * Checks that UISupport's dialogs are ThemedSwingDialogs, and that each prompt, confirm, password
 * and message call returns the value matching the button pressed. The public helpers find a
 * showing JDialog by title and act on it from a background task. ask runs the dialog call on the
 * event thread while that task answers it. Every call uses its own title, so an answer meant for
 * one dialog cannot act on another.
 */
package com.eviware.x.impl.swing;

import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.XDialogs;
import org.junit.jupiter.api.Test;

import java.awt.Window;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class ThemedSwingDialogsTest {

    /**
     * Polls all windows every 20 milliseconds until a showing JDialog has exactly this title, then
     * runs the action on the event thread. The loop never ends on its own, so the caller's timeout
     * bounds it. Exceptions are wrapped so the future completes exceptionally and get rethrows
     * them.
     */
    public static CompletableFuture<Void> answer(String title, Consumer<JDialog> action) {
        return CompletableFuture.runAsync(() -> {
            try {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle())) {
                            SwingUtilities.invokeAndWait(() -> action.accept(d));
                            return;
                        }
                    }
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static Consumer<JDialog> click(String label) {
        return d -> button(d, label).doClick();
    }

    /**
     * Fills the first JTextField that find returns, then presses the named button.
     */
    public static Consumer<JDialog> type(String text, String label) {
        return d -> {
            find(d, JTextField.class).setText(text);
            click(label).accept(d);
        };
    }

    /**
     * The answer is started before the call, because a modal dialog keeps invokeAndWait from
     * returning until it closes. After the call returns, the answer gets another 5 seconds, so
     * errors raised while answering are not lost. The whole exchange is cut off after 20 seconds.
     */
    public static <T> T ask(String title, Consumer<JDialog> action, Callable<T> call) {
        return assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            CompletableFuture<Void> answered = answer(title, action);
            AtomicReference<T> result = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            answered.get(5, TimeUnit.SECONDS);
            return result.get();
        });
    }

    @Test
    void promptReturnsTypedOrInitialValueAndNullOnCancel() {
        assertInstanceOf(ThemedSwingDialogs.class, UISupport.getDialogs());
        // Typed text is returned, OK alone returns the initial value, and Cancel returns null even
        // after typing. The two-argument prompt with no initial value returns an empty string.
        assertEquals("typed", ask("p1", type("typed", "OK"), () -> UISupport.prompt("Name?", "p1", "initial")));
        assertEquals("initial", ask("p2", click("OK"), () -> UISupport.prompt("Name?", "p2", "initial")));
        assertNull(ask("p3", type("typed", "Cancel"), () -> UISupport.prompt("Name?", "p3", "initial")));
        assertEquals("", ask("p4", click("OK"), () -> UISupport.getDialogs().prompt("Name?", "p4")));
    }

    @Test
    void optionPromptDeliversPreselectedOptionFromComboOrList() {
        // Both a 2-option and a 25-option prompt return the first option when OK is pressed
        // untouched. Cancel returns null.
        assertEquals("a", ask("o1", click("OK"), () -> UISupport.prompt("Pick", "o1", new Object[] {"a", "b"})));
        Object[] many = new Object[25];
        for (int i = 0; i < many.length; i++) {
            many[i] = "v" + i;
        }
        assertEquals("v0", ask("o3", click("OK"), () -> UISupport.prompt("Pick", "o3", many)));
        assertNull(ask("o5", click("Cancel"), () -> UISupport.prompt("Pick", "o5", many)));
    }

    @Test
    void confirmAnswers() {
        XDialogs dialogs = UISupport.getDialogs();
        assertTrue(ask("c1", click("Yes"), () -> UISupport.confirm("Sure?", "c1")));
        assertFalse(ask("c2", click("No"), () -> UISupport.confirm("Sure?", "c2")));
        // Disposing the dialog without pressing a button counts as false.
        assertFalse(ask("c3", JDialog::dispose, () -> UISupport.confirm("Sure?", "c3")));
        assertTrue(ask("c4", click("Yes"), () -> dialogs.confirm("Sure?", "c4", "http://localhost/help", "Help")));
        // Cancel on a three-way confirm gives null rather than false.
        assertNull(ask("c5", click("Cancel"), () -> dialogs.confirmOrCancel("Sure?", "c5")));
        // "Yes to All" maps to 1.
        assertEquals(1, ask("c6", click("Yes to All"), () -> dialogs.yesYesToAllOrNo("Sure?", "c6")));
    }

    @Test
    void dontAskResultCarriesCheckbox() {
        XDialogs dialogs = UISupport.getDialogs();
        Consumer<JDialog> tickThenYes = d -> {
            find(d, JCheckBox.class).doClick();
            click("Yes").accept(d);
        };
        // Ticking the checkbox and pressing Yes gives a result with both values true. Pressing No
        // untouched gives both false.
        assertEquals(new XDialogs.dontAskResult(true, true), ask("d1", tickThenYes, () -> dialogs.confirmDontAsk("Q", "d1")));
        assertEquals(new XDialogs.dontAskResult(false, false), ask("d2", click("No"), () -> dialogs.confirmDontAsk("Q", "d2")));
        // The info message reports true when its checkbox was ticked before OK.
        assertTrue(ask("d3", d -> {
            find(d, JCheckBox.class).doClick();
            click("OK").accept(d);
        }, () -> dialogs.showInfoMessageDontAsk("Info", "d3", "Help", "http://localhost/help")));
    }

    @Test
    void passwordPromptReturnsCharsOrEmptyOnCancel() {
        XDialogs dialogs = UISupport.getDialogs();
        // The typed password comes back as chars. Cancel gives an empty array, not null.
        assertArrayEquals("s3cret".toCharArray(), ask("w1", type("s3cret", "OK"), () -> dialogs.promptPassword("Pwd", "w1")));
        assertArrayEquals(new char[0], ask("w2", type("s3cret", "Cancel"), () -> dialogs.promptPassword("Pwd", "w2")));
    }

    @Test
    void errorAndInfoMessagesShowAndCloseFromAnyThread() {
        // A 200-character message is used, and the answer reads the dialog's text area, so the
        // assertion checks that the full text was shown.
        String longMessage = "x".repeat(200);
        AtomicReference<String> shown = new AtomicReference<>();
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            // The message calls below run on the test thread, not the event thread. Each answer is
            // started first, so it is already polling whether or not the call returns before its
            // dialog closes.
            CompletableFuture<Void> answered = answer("Error", d -> {
                shown.set(find(d, JTextArea.class).getText());
                click("OK").accept(d);
            });
            UISupport.showErrorMessage(longMessage);
            answered.get(5, TimeUnit.SECONDS);
            answered = answer("Note", click("OK"));
            // This message is HTML, and the title "Note" is given explicitly.
            UISupport.showInfoMessage("<html><b>done</b></html>", "Note");
            answered.get(5, TimeUnit.SECONDS);
        });
        assertEquals(longMessage, shown.get());
    }
}
