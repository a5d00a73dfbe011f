/*
 * Gives text components undo and redo by attaching an UndoSupport to each. It records the
 * document's undoable edits in an UndoManager and exposes undo and redo actions whose enabled
 * state always follows what the manager can do. When the component's document is replaced, the
 * listener moves to the new document and the history is cleared. JUndoablePasswordField uses the
 * same package-level installUndo.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.support.swing.JTextComponentPopupMenu;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Text field with undo and redo, bound to the platform shortcut plus Z, Y and shift Z, and
 * registered in the action map under UNDO_ACTION and REDO_ACTION.
 */
public class JUndoableTextField extends JTextField {
    public static final String UNDO_ACTION = "undo";
    public static final String REDO_ACTION = "redo";

    public JUndoableTextField() {
        installUndo(this);
    }

    /**
     * True also hands the field to JTextComponentPopupMenu; false gives the plain undoable field.
     */
    public JUndoableTextField(boolean addPopupMenu) {
        this();
        if (addPopupMenu) {
            JTextComponentPopupMenu.add(this);
        }
    }

    static void installUndo(JTextComponent component) {
        // The instance is not kept in a field: the document listener, the "document" property
        // listener and the two actions in the action map all reference it, which keeps it alive as
        // long as the component.
        new UndoSupport(component);
    }

    private static final class UndoSupport implements UndoableEditListener, PropertyChangeListener {
        private final UndoManager undoManager = new UndoManager();
        private final Action undoAction = new AbstractAction("Undo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Guarded because UndoManager.undo throws CannotUndoException when nothing can be
                // undone, for example when the shortcut is pressed with an empty history.
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
                // Both actions are refreshed after each attempt, since an undo makes redo
                // available and a redo makes undo available.
                updateActions();
            }
        };
        private final Action redoAction = new AbstractAction("Redo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
                updateActions();
            }
        };

        private UndoSupport(JTextComponent component) {
            component.getDocument().addUndoableEditListener(this);
            component.addPropertyChangeListener("document", this);
            component.getActionMap().put(UNDO_ACTION, undoAction);
            component.getActionMap().put(REDO_ACTION, redoAction);

            // Toolkit.getMenuShortcutKeyMaskEx throws HeadlessException without a display, so
            // headless runs fall back to Ctrl; otherwise this is the platform's menu key, Ctrl on
            // most systems and Command on macOS.
            int mask = GraphicsEnvironment.isHeadless() ? InputEvent.CTRL_DOWN_MASK
                    : Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
            // The no-argument getInputMap is the WHEN_FOCUSED map, so these shortcuts act only
            // while the component has focus.
            InputMap inputMap = component.getInputMap();
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask), UNDO_ACTION);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask), REDO_ACTION);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask | InputEvent.SHIFT_DOWN_MASK), REDO_ACTION);
            updateActions();
        }

        @Override
        public void undoableEditHappened(UndoableEditEvent e) {
            undoManager.addEdit(e.getEdit());
            updateActions();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The pattern checks skip a null old or new document instead of failing.
            if (evt.getOldValue() instanceof Document oldDocument) {
                oldDocument.removeUndoableEditListener(this);
            }
            if (evt.getNewValue() instanceof Document newDocument) {
                newDocument.addUndoableEditListener(this);
            }
            // Recorded edits belong to the old document, so they are dropped rather than replayed
            // against the new one.
            undoManager.discardAllEdits();
            updateActions();
        }

        private void updateActions() {
            undoAction.setEnabled(undoManager.canUndo());
            redoAction.setEnabled(undoManager.canRedo());
        }
    }
}
