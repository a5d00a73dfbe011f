/*
 * Tests a combo box whose popup lists pinned items ahead of unpinned ones and reorders them live
 * when a pin changes. Choosing by mouse, by key or through the setters updates the selection, the
 * shown label and the action and item listeners. Each test builds a visible frame holding a box
 * from the factory with dev, prod (pinned) and test. It opens the popup with synthetic mouse
 * events and reads the item panels in component order. After each test the menu path is cleared
 * and the frame disposed.
 */
package com.welvitro.soapui.ui.components.combobox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PinnableComboBoxTest {
    private JFrame frame;
    private PinnableComboBox box;
    private final PinnableItem dev = new PinnableItem("dev");
    private final PinnableItem prod = new PinnableItem("prod");
    private final PinnableItem test = new PinnableItem("test");

    private void build() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            box = ComboBoxFactory.createEnvironmentsComboBox();
            // prod is pinned before it is added.
            prod.setPinned(true);
            box.addItem(dev);
            box.addItem(prod);
            box.addItem(test);
            frame = new JFrame();
            frame.add(box);
            frame.pack();
            frame.setVisible(true);
        });
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Clearing the selected path closes any popup still open, so it cannot carry over into
            // the next test.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            if (frame != null) {
                frame.dispose();
            }
        });
    }

    private JPopupMenu open() {
        box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
        box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
        // The popup is taken as the root of the current menu selection path, so this relies on no
        // other menu being open.
        return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    /**
     * Collects every component of the type in depth-first order, including matches nested inside
     * other matches.
     */
    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                out.add(type.cast(c));
            }
            if (c instanceof Container child) {
                out.addAll(all(child, type));
            }
        }
        return out;
    }

    private static List<String> order(JPopupMenu popup) {
        return all(popup, PinnableItemPanel.class).stream().map(p -> p.getItem().getText()).toList();
    }

    private static PinnableItemPanel panel(JPopupMenu popup, String text) {
        return all(popup, PinnableItemPanel.class).stream().filter(p -> p.getItem().getText().equals(text)).findFirst().orElseThrow();
    }

    private static void press(Component c, int key) {
        KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : c.getKeyListeners()) {
            l.keyPressed(e);
        }
    }

    @Test
    void pinnedItemsAreListedFirstAndMoveWhenPinChanges() throws Exception {
        build();
        SwingUtilities.invokeAndWait(() -> {
            JPopupMenu popup = open();
            // Within the pinned group and the unpinned group, items keep the order in which they
            // were added. That is why pinning test puts it after prod, and unpinning prod puts it
            // behind dev.
            assertEquals(List.of("prod", "dev", "test"), order(popup));
            test.setPinned(true);
            assertEquals(List.of("prod", "test", "dev"), order(popup));
            prod.setPinned(false);
            assertEquals(List.of("test", "dev", "prod"), order(popup));
        });
    }

    @Test
    void choosingAnItemSelectsItShowsItAndNotifiesListeners() throws Exception {
        build();
        AtomicInteger actions = new AtomicInteger();
        List<String> itemEvents = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            box.addActionListener(e -> actions.incrementAndGet());
            box.addItemListener(e -> itemEvents.add((e.getStateChange() == ItemEvent.SELECTED ? "+" : "-") + e.getItem()));

            JPopupMenu popup = open();
            PinnableItemPanel testPanel = panel(popup, "test");
            testPanel.dispatchEvent(new MouseEvent(testPanel, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            assertSame(test, box.getSelectedItem());
            // The index is the position in the box's model, which is the order of adding, not the
            // popup position.
            assertEquals(2, box.getSelectedIndex());
            assertEquals(1, actions.get());
            // No deselect event comes before "+test", so the box starts with nothing selected.
            assertEquals(List.of("+test"), itemEvents);
            assertFalse(popup.isVisible());
            // The chosen item's text appears in a label inside the box.
            assertTrue(all(box, JLabel.class).stream().anyMatch(l -> "test".equals(l.getText())));

            // Selecting by the text "dev" picks the dev item, deselects test and fires one more
            // action, with the deselect event coming before the select event.
            box.setSelectedItem("dev");
            assertSame(dev, box.getSelectedItem());
            assertFalse(test.isSelected());
            assertEquals(2, actions.get());
            assertEquals(List.of("+test", "-test", "+dev"), itemEvents);

            // A different item with the same text and an index beyond the three items both leave
            // dev selected, and neither fires an action.
            box.setSelectedItem(new PinnableItem("dev"));
            box.setSelectedIndex(7);
            assertSame(dev, box.getSelectedItem());
            assertEquals(2, actions.get());

            popup = open();
            // Keyboard path: Down on the box, then Enter on prod's panel, chooses prod and closes
            // the popup, and this counts as the third action.
            press(box, KeyEvent.VK_DOWN);
            press(panel(popup, "prod"), KeyEvent.VK_ENTER);
            assertSame(prod, box.getSelectedItem());
            assertEquals(3, actions.get());
            assertFalse(popup.isVisible());
        });
    }
}
