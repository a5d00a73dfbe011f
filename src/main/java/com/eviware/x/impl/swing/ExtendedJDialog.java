/*
 * A JDialog that records the pressed button and the last value reported by its input controls,
 * then answers in several forms once closed. SwingDialogs supplies the buttons through setButtons
 * and CloseDialogAction. The dialog also serves as the ValueListener of its controls. OK, YES and
 * ALL count as acceptance, and the value is handed out only then.
 */
package com.eviware.x.impl.swing;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A dialog that remembers how it was closed and what was entered in it. It listens to its own
 * input controls; the results are read after the dialog has closed.
 */
public class ExtendedJDialog extends JDialog implements ValueListener {
    /**
     * Empty until setButtons runs, so getIntOption gives -1 for dialogs with a custom option bar,
     * which never sets it.
     */
    private List<ButtonType> buttons = List.of();
    /**
     * Null until close runs; a null button also means closed without a choice.
     */
    private ButtonType pressed;
    private Object value;
    private boolean dontAsk;

    public ExtendedJDialog(Window owner, String title) {
        super(owner, title);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void registerKeyboardAction(int keyCode, ActionListener action) {
        getRootPane().registerKeyboardAction(action, KeyStroke.getKeyStroke(keyCode, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Honours a maximum size set before packing. Wrapped text only knows its height once its width
     * is fixed, so the height is measured again after the first layout.
     */
    @Override
    public void pack() {
        super.pack();
        if (isMaximumSizeSet()) {
            Dimension max = getMaximumSize();
            // Example: a dialog packed 600 wide with a maximum of 400 becomes 400 wide; after
            // validating, its height becomes the smaller of the new preferred height and the
            // maximum.
            setSize(Math.min(getWidth(), max.width), getHeight());
            validate();
            setSize(getWidth(), Math.min(getPreferredSize().height, max.height));
            validate();
        }
    }

    void setButtons(ButtonType... buttons) {
        this.buttons = Arrays.asList(buttons);
    }

    void setValue(Object value) {
        this.value = value;
    }

    void close(ButtonType button) {
        pressed = button;
        setVisible(false);
        // Hiding ends a modal setVisible(true) in the caller; pressed is set first, so the caller
        // sees the choice.
        dispose();
    }

    private boolean isAccepted() {
        // ALL counts as acceptance, so Yes to All gives the same results as Yes here; getIntOption
        // tells them apart.
        return pressed == ButtonType.OK || pressed == ButtonType.YES || pressed == ButtonType.ALL;
    }

    public boolean getBoolResult() {
        return isAccepted();
    }

    /**
     * True for yes, false for no, null when the dialog was cancelled or closed.
     */
    public Boolean getResult() {
        return pressed == null || pressed == ButtonType.CANCEL ? null : isAccepted();
    }

    /**
     * The position of the pressed button among the dialog's buttons, or -1 when it was closed
     * without one.
     */
    public int getIntOption() {
        // Example: with YES, ALL, NO, pressing Yes to All gives 1.
        return buttons.indexOf(pressed);
    }

    /**
     * The accepted value, or null when the dialog was cancelled or closed.
     */
    public Object getValue() {
        return isAccepted() ? value : null;
    }

    /**
     * The accepted text, empty when nothing was entered, or null when the dialog was cancelled or
     * closed.
     */
    public String getStringValue() {
        // An accepted dialog with no value yet gives an empty string rather than null.
        return isAccepted() ? (value == null ? "" : value.toString()) : null;
    }

    public boolean isDontAsk() {
        return dontAsk;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any AbstractButton reporting here is taken as the don't-ask check box.
        if (e.getSource() instanceof AbstractButton checkBox) {
            dontAsk = checkBox.isSelected();
        } else if (e.getSource() instanceof JComboBox<?> comboBox) {
            value = comboBox.getSelectedItem();
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        Document document = e.getDocument();
        try {
            // Keeps the whole text, not just the change; a failed read leaves the previous value.
            value = document.getText(0, document.getLength());
        } catch (BadLocationException ignored) {
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        value = ((JList<?>) e.getSource()).getSelectedValue();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A double-click accepts only once something has been chosen, such as a list row.
        if (e.getClickCount() == 2 && value != null) {
            close(ButtonType.OK);
        }
    }
}
