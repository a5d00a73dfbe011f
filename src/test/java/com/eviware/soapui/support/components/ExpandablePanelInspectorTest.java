/*
 * Builds an ExpandablePanelInspector with stub inspectors and drives the header controls with
 * synthetic clicks and Enter presses. A licensed inspector toggles open and shut. An inspector
 * that needs a licence it lacks stays closed through every route: toggle, header, title key,
 * first-open and selection by name. Once the stub reports a licence, the same toggle opens it.
 * Every Swing call runs on the event thread.
 */
package com.eviware.soapui.support.components;

import com.welvitro.ready.ui.style.disabled.LicensedLabel;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExpandablePanelInspectorTest {

    /**
     * Only the licensed flag can change after construction. The random id keeps two stubs from
     * sharing an inspector id.
     */
    static class StubInspector implements LicensedInspector {
        final JPanel body = new JPanel();
        final String title;
        final String id = UUID.randomUUID().toString();
        final boolean needsLicence;
        boolean licensed;

        StubInspector(String title, boolean needsLicence, boolean licensed) {
            this.title = title;
            this.needsLicence = needsLicence;
            this.licensed = licensed;
        }

        public JComponent getComponent() { return body; }
        public String getTitle() { return title; }
        public String getDescription() { return title; }
        public Icon getIcon() { return null; }
        public String getInspectorId() { return id; }
        public String getHelpLink() { return null; }
        public void activate() { }
        public void deactivate() { }
        public boolean licenseNeededToUse() { return needsLicence; }
        public boolean licensedToUse() { return licensed; }
        public void addPropertyChangeListener(PropertyChangeListener listener) { }
        public void removePropertyChangeListener(PropertyChangeListener listener) { }
        public void release() { }
        public Runnable getStartTrialTask() { return () -> { }; }
        public boolean isTrialAllowed() { return false; }
    }

    /**
     * The panel child at the given position holds one added inspector. The first JToolBar inside
     * it is taken as that inspector's header.
     */
    private static JToolBar header(ExpandablePanelInspector panel, int index) {
        for (Component c : ((Container) panel.getComponent(index)).getComponents()) {
            if (c instanceof JToolBar toolbar) {
                return toolbar;
            }
        }
        throw new AssertionError("no header");
    }

    private static void click(Component c) {
        // dispatchEvent delivers a single left click to the component at once, on the calling
        // thread.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    }

    private static void enter(Component c) {
        // The key listeners are called directly instead of dispatching the event, so the title
        // needs no keyboard focus.
        KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
        for (KeyListener l : c.getKeyListeners()) {
            l.keyPressed(e);
        }
    }

    @Test
    void unlicensedInspectorCannotBeExpanded() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ExpandablePanelInspector panel = new ExpandablePanelInspector();
            StubInspector free = panel.addInspector(new StubInspector("Free", false, true));
            StubInspector locked = panel.addInspector(new StubInspector("Locked", true, false));
            JToolBar lockedHeader = header(panel, 1);
            // The header is expected to hold the toggle label at position 0 and the title label at
            // position 2.
            JLabel lockedToggle = (JLabel) lockedHeader.getComponent(0);
            LicensedLabel lockedTitle = (LicensedLabel) lockedHeader.getComponent(2);

            assertFalse(lockedTitle.isEnabled());
            assertTrue(lockedTitle.getText().endsWith(LicensedLabel.LICENSE_REQUIRED_SUFFIX));
            assertFalse(locked.body.isVisible());
            // The toggle, a click on the header itself and Enter on the title are each tried, and
            // none may show the body.
            click(lockedToggle);
            click(lockedHeader);
            enter(lockedTitle);
            assertFalse(locked.body.isVisible());
            // The body's container must stay hidden too, not just the body.
            assertFalse(locked.body.getParent().isVisible());

            // The first inspector is compared with its own starting state, so the test holds
            // whether or not it starts expanded.
            boolean freeShown = free.body.isVisible();
            click(header(panel, 0).getComponent(0));
            assertNotEquals(freeShown, free.body.isVisible());

            // The licence is read again on each click, so the same toggle now opens the inspector.
            locked.licensed = true;
            click(lockedToggle);
            assertTrue(locked.body.isVisible());
            panel.release();
        });
    }

    @Test
    void unlicensedInspectorIsNeitherOpenedFirstNorByName() throws Exception {
        // One-element arrays carry the panel and stub between the two event-thread tasks, since
        // lambdas can only capture effectively final locals.
        ExpandablePanelInspector[] panel = new ExpandablePanelInspector[1];
        StubInspector[] locked = new StubInspector[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new ExpandablePanelInspector();
            locked[0] = panel[0].addInspector(new StubInspector("Locked", true, false));
            // Being the only inspector does not open it on its own.
            assertFalse(locked[0].body.isVisible());
            panel[0].setCurrentInspector("Locked");
        });
        // This second task runs after any events queued by setCurrentInspector, so an opening done
        // later would still be caught.
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(locked[0].body.isVisible());
            panel[0].release();
        });
    }
}
