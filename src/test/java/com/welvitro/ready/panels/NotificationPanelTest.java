/*
 * Drives a NotificationPanel through error, warning and info messages and checks four things: the
 * owner's visibility, the text area, the panel's reported type and its background. It also checks
 * that a newer message overrides the pending timeout of an older one. Finally it checks that a
 * timeout, or the hide button, hides the panel and resets its text and type to empty and NONE.
 */
package com.welvitro.ready.panels;

import com.welvitro.ready.panels.NotificationPanel.NotificationType;
import com.welvitro.ready.ui.style.GlobalStyles;
import org.junit.jupiter.api.Test;

import java.time.Duration;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NotificationPanelTest {

    @Test
    void messageShowsWithItsTypeAndHidesByTimeoutOrButton() throws Exception {
        JPanel owner = new JPanel();
        NotificationPanel panel = new NotificationPanel(owner, true);
        // The text area and the hide button are found by child position, 1 and 2, so these casts
        // depend on the panel's layout order.
        JTextArea text = (JTextArea) panel.getComponent(1);
        JButton hide = (JButton) panel.getComponent(2);
        // The owner stays hidden until the first message is shown.
        assertFalse(owner.isVisible());

        SwingUtilities.invokeAndWait(() -> panel.showErrorMessage("Port in use"));
        assertTrue(panel.isVisible());
        assertTrue(owner.isVisible());
        assertEquals("Port in use", text.getText());
        assertEquals(NotificationType.ERROR, panel.getShownNotificationType());
        assertEquals(GlobalStyles.errorPanelBackgroundColor(), panel.getBackground());

        // Both calls run in one EDT task. The 600 ms sleep is three times the 200 ms timeout of
        // "old", so the panel still showing "newer" proves that the older timeout was cancelled or
        // ignored.
        SwingUtilities.invokeAndWait(() -> {
            panel.showMessage("old", NotificationType.INFO, 200);
            panel.showWarningMessage("newer");
        });
        Thread.sleep(600);
        assertTrue(panel.isVisible());
        assertEquals("newer", text.getText());
        assertEquals(NotificationType.WARNING, panel.getShownNotificationType());

        SwingUtilities.invokeAndWait(() -> panel.showInfoMessage("saved", 100));
        // The polling runs under a preemptive 5-second limit, so a timeout that never fires fails
        // the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            while (panel.isVisible()) {
                Thread.sleep(10);
            }
        });
        // Hiding by timeout also hides the owner, empties the text and sets the type to NONE.
        assertFalse(owner.isVisible());
        assertEquals("", text.getText());
        assertEquals(NotificationType.NONE, panel.getShownNotificationType());

        // Show and click happen in one EDT task, so the button hides the panel at once, without
        // waiting for any timeout.
        SwingUtilities.invokeAndWait(() -> {
            panel.showWarningMessage("stays");
            hide.doClick();
        });
        assertFalse(panel.isVisible());
        assertEquals(NotificationType.NONE, panel.getShownNotificationType());
    }
}
