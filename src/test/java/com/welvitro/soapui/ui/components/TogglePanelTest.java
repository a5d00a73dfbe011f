/*
 * Drives a TogglePanel through a click, the Enter key and a direct call. It checks that the
 * expanded state, the visibility of the content and the toggle's accessible description change
 * together, and that content set while the panel is expanded is shown at once.
 */
package com.welvitro.soapui.ui.components;

import org.junit.jupiter.api.Test;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TogglePanelTest {
    private TogglePanel panel;
    private JButton toggle;

    /**
     * The second, empty task runs after anything that r queued, so the assertions read settled
     * state.
     */
    private void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void clickOrEnterTogglesTheContent() throws Exception {
        JPanel content = new JPanel();
        onEdt(() -> {
            panel = new TogglePanel("Advanced");
            panel.setContentPanel(content);
            // The toggle button is the first child of the panel's first child.
            toggle = (JButton) ((Container) panel.getComponent(0)).getComponent(0);
        });
        assertFalse(panel.isExpanded());
        assertFalse(content.isVisible());

        onEdt(toggle::doClick);
        assertTrue(panel.isExpanded());
        assertTrue(content.isVisible());
        assertEquals("Expanded", toggle.getAccessibleContext().getAccessibleDescription());

        onEdt(() -> {
            // Enter is handed straight to the toggle's key listeners, so the button needs no focus
            // and no window.
            KeyEvent enter = new KeyEvent(toggle, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : toggle.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        assertFalse(panel.isExpanded());
        assertFalse(content.isVisible());

        onEdt(() -> panel.setExpanded(true));
        JPanel replacement = new JPanel();
        onEdt(() -> panel.setContentPanel(replacement));
        assertTrue(replacement.isVisible());
        // This only shows that the old content's parent is not the panel itself.
        assertNotSame(panel, content.getParent());
    }
}
