/*
 * Tests ButtonFactory's button kinds. Buttons bound to an Action run it when clicked and follow
 * its enabled state. The popup-menu button runs its action through an Enter binding. Toolbar
 * buttons take their icon, name and tooltip from the action and hide the text unless they are the
 * important kind. Preferred sizes depend on the kind, including a minimum width.
 */
package com.welvitro.soapui.ui.components;

import com.welvitro.soapui.ui.components.toolbar.ToolbarButton;
import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ButtonFactoryTest {
    /**
     * Counts how many times the shared action has run; each button below triggers the same action.
     */
    private final AtomicInteger runs = new AtomicInteger();
    private final Action run = new AbstractAction("Run") {
        @Override
        public void actionPerformed(ActionEvent e) {
            runs.incrementAndGet();
        }
    };

    @Test
    void buttonsRunTheirActionAndFollowItsEnabledState() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Button screen = ButtonFactory.screenLevelActionButton(run, null);
            assertEquals("Run", screen.getText());
            assertEquals(28, screen.getPreferredSize().height);
            screen.doClick();
            assertEquals(1, runs.get());
            // Disabling the action disables the button, and a click then does nothing, so the
            // count stays at 1.
            run.setEnabled(false);
            assertFalse(screen.isEnabled());
            screen.doClick();
            assertEquals(1, runs.get());
            // Re-enabled because the next buttons share this same action.
            run.setEnabled(true);

            Button popup = ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton().withAction(run));
            assertEquals(168, popup.getPreferredSize().width);
            // The action bound to Enter in the focused input map is looked up and invoked
            // directly, which raises the count to 2.
            Object key = popup.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            popup.getActionMap().get(key).actionPerformed(new ActionEvent(popup, 0, null));
            assertEquals(2, runs.get());

            ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
            // The icon is put on the action before the toolbar button is created from it.
            run.putValue(Action.SMALL_ICON, icon);
            ToolbarButton tool = ButtonFactory.createToolbarButton(run);
            assertSame(icon, tool.getIcon());
            assertEquals("Run", tool.getName());
            assertTrue(tool.getHideActionText());
            assertEquals("Run", tool.getToolTipText());
            // The important variant shows the action's text next to its icon.
            assertFalse(ButtonFactory.createImportantToolbarButton(run).getHideActionText());
        });
    }

    @Test
    void buttonSizeComesFromItsKindAndKeepsTheMinimumWidth() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Button ok = ButtonFactory.createModalDialogButton(true).withText("OK");
            // "OK" is narrower than the minimum, so the width is held at 80.
            assertEquals(32, ok.getPreferredSize().height);
            assertEquals(80, ok.getPreferredSize().width);
            String longText = "A rather long button caption";
            Button wide = ButtonFactory.createModalDialogButton(false).withText(longText);
            // A long caption grows past the minimum: the assertion requires a width of at least
            // the caption's width plus 2 × 18 pixels.
            assertTrue(wide.getPreferredSize().width > wide.getFontMetrics(wide.getFont()).stringWidth(longText) + 2 * 18 - 1);
            // withXSSize brings the same OK button down to a height of 24.
            assertEquals(24, ok.withXSSize().getPreferredSize().height);
        });
    }
}
