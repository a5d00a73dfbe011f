/*
 * Tests SearchField debouncing through a recording SearchStateListener. Characters typed in quick
 * succession produce a single setFilterText call on the EDT, at least 450 ms after the last one.
 * Clearing, either programmatically or with Escape, calls clearFilterText immediately and drops
 * the pending filter. Each call is logged with a tag for the thread it ran on, together with the
 * delivery time.
 */
package com.welvitro.ready.util.search;

import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SearchFieldTest {
    /**
     * The listener writes from the EDT while the test thread polls, hence a concurrent list here
     * and a volatile timestamp below.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private volatile long deliveredAt;
    private final SearchField field = new SearchField(new SearchStateListener() {
        @Override
        public void setFilterText(String text) {
            deliveredAt = System.nanoTime();
            // The thread prefix lets the test assert that filter text is delivered on the EDT.
            calls.add((SwingUtilities.isEventDispatchThread() ? "edt:" : "other:") + text);
        }

        @Override
        public void clearFilterText() {
            calls.add("clear");
        }
    });

    /**
     * Inserts one character at a time at the end of the document, all inside a single EDT task, so
     * each character fires its own document event, much like separate keystrokes.
     */
    private void type(String chars) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Document doc = field.getTextField().getDocument();
            try {
                for (char c : chars.toCharArray()) {
                    doc.insertString(doc.getLength(), String.valueOf(c), null);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    void filterTextArrivesOnceAfterTypingPauses() throws Exception {
        // The placeholder label is the text field's first child and hides once the field has text.
        JLabel placeholder = (JLabel) field.getTextField().getComponent(0);
        type("abc");
        long typedAt = System.nanoTime();
        assertFalse(placeholder.isVisible());
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            while (calls.isEmpty()) {
                Thread.sleep(10);
            }
        });
        // For example, if typing ended at t, delivery must come no earlier than t + 450 ms.
        assertTrue(deliveredAt - typedAt >= Duration.ofMillis(450).toNanos());
        // Waiting another 700 ms shows that no second delivery follows, so the three insertions
        // were coalesced into the single "edt:abc".
        Thread.sleep(700);
        assertEquals(List.of("edt:abc"), calls);
    }

    @Test
    void clearingCancelsThePendingFilterAndNotifiesAtOnce() throws Exception {
        JTextField text = field.getTextField();
        type("x");
        SwingUtilities.invokeAndWait(field::clearSearchText);
        // Only "clear" is recorded, so the filter for "x" that was pending never arrives.
        assertEquals(List.of("clear"), calls);

        type("y");
        SwingUtilities.invokeAndWait(() -> {
            // The Escape event is handed straight to the field's key listeners, which avoids
            // needing real keyboard focus.
            KeyEvent escape = new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener l : text.getKeyListeners()) {
                l.keyPressed(escape);
            }
        });
        assertEquals("", field.getSearchText());
        assertTrue(((JLabel) text.getComponent(0)).isVisible());
        // 900 ms is past the debounce delay, so a filter still pending for "y" would have shown up
        // in calls by now.
        Thread.sleep(900);
        assertEquals(List.of("clear", "clear"), calls);
    }
}
