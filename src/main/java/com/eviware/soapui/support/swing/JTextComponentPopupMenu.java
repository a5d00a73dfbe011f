/*
 * Builds a fixed set of menu items whose actions go straight to the text component, or, for undo
 * and redo, to actions looked up by key in its action map. add is the only way to create a menu,
 * and it installs the menu as the component's popup. Item states are worked out just before the
 * menu shows.
 */
package com.eviware.soapui.support.swing;

import com.eviware.soapui.support.components.JUndoableTextField;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.text.JTextComponent;

/**
 * Context menu for a text component with undo, redo and the clipboard actions. Item states are
 * refreshed each time the menu opens; undo and redo show only when the component registered them.
 */
public class JTextComponentPopupMenu extends JPopupMenu {
    private final JTextComponent textComponent;
    private final JMenuItem undoItem;
    private final JMenuItem redoItem;
    /**
     * Kept as a field so it can be hidden together with undo and redo.
     */
    private final Separator undoSeparator = new Separator();
    private final JMenuItem cutItem;
    private final JMenuItem copyItem;
    private final JMenuItem pasteItem;
    private final JMenuItem deleteItem;
    private final JMenuItem selectAllItem;

    private JTextComponentPopupMenu(JTextComponent textComponent) {
        this.textComponent = textComponent;
        // Undo and redo are looked up when clicked, so actions registered after construction still
        // work.
        undoItem = addItem("Undo", () -> perform(JUndoableTextField.UNDO_ACTION));
        redoItem = addItem("Redo", () -> perform(JUndoableTextField.REDO_ACTION));
        add(undoSeparator);
        cutItem = addItem("Cut", textComponent::cut);
        copyItem = addItem("Copy", textComponent::copy);
        pasteItem = addItem("Paste", textComponent::paste);
        // Replacing the selection with an empty string deletes it without touching the clipboard.
        deleteItem = addItem("Delete", () -> textComponent.replaceSelection(""));
        addSeparator();
        selectAllItem = addItem("Select All", textComponent::selectAll);
        addPopupMenuListener(new PopupMenuListenerAdapter() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                updateItems();
            }
        });
    }

    public static JTextComponentPopupMenu add(JTextComponent textComponent) {
        JTextComponentPopupMenu popupMenu = new JTextComponentPopupMenu(textComponent);
        // The component then shows the menu on the platform's popup trigger.
        textComponent.setComponentPopupMenu(popupMenu);
        return popupMenu;
    }

    private JMenuItem addItem(String text, Runnable task) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> task.run());
        add(item);
        return item;
    }

    private void perform(String actionKey) {
        Action action = textComponent.getActionMap().get(actionKey);
        // Does nothing when the key is unregistered or the action is disabled.
        if (action != null && action.isEnabled()) {
            action.actionPerformed(new ActionEvent(textComponent, ActionEvent.ACTION_PERFORMED, actionKey));
        }
    }

    private void updateItems() {
        // A disabled component counts as read-only even if it is editable.
        boolean editable = textComponent.isEditable() && textComponent.isEnabled();
        boolean hasSelection = textComponent.getSelectionStart() != textComponent.getSelectionEnd();
        // A password field never enables cut or copy, so its text cannot reach the clipboard from
        // this menu.
        boolean copyable = hasSelection && !(textComponent instanceof JPasswordField);
        Action undo = textComponent.getActionMap().get(JUndoableTextField.UNDO_ACTION);
        Action redo = textComponent.getActionMap().get(JUndoableTextField.REDO_ACTION);

        // An item is hidden, not just disabled, when the action is absent; the separator is hidden
        // only when both actions are absent.
        undoItem.setVisible(undo != null);
        undoItem.setEnabled(editable && undo != null && undo.isEnabled());
        redoItem.setVisible(redo != null);
        redoItem.setEnabled(editable && redo != null && redo.isEnabled());
        undoSeparator.setVisible(undo != null || redo != null);
        cutItem.setEnabled(editable && copyable);
        copyItem.setEnabled(copyable);
        pasteItem.setEnabled(editable);
        deleteItem.setEnabled(editable && hasSelection);
        // Select All depends only on there being text, so it stays usable in read-only fields.
        selectAllItem.setEnabled(textComponent.getDocument().getLength() > 0);
    }
}
