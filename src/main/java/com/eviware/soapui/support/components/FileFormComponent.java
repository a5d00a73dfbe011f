/*
 * Panel that edits a file path through a text field and a Browse button opening a file chooser.
 * The default children are added in addNotify, and only if the panel is still empty then, so a
 * subclass can put its own layout in first. The text field holds the value in either case, so
 * getValue and setValue always work.
 */
package com.eviware.soapui.support.components;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Form component holding a file path. By default it shows the path in a text field next to a
 * Browse button; a subclass that adds its own components before the panel is displayed replaces
 * that default content and keeps the value through setValue.
 */
public class FileFormComponent extends JPanel {
    private final JTextField textField = new JUndoableTextField(true);

    public FileFormComponent(String tooltip) {
        super(new BorderLayout(5, 0));
        textField.setToolTipText(tooltip);
        getAccessibleContext().setAccessibleDescription(tooltip);
    }

    @Override
    public void addNotify() {
        // addNotify runs again each time the panel is added to a displayed hierarchy; the check
        // keeps the default children from being added twice.
        if (getComponentCount() == 0) {
            add(textField, BorderLayout.CENTER);
            add(new JButton(new AbstractAction("Browse...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    browse();
                }
            }), BorderLayout.EAST);
        }
        super.addNotify();
    }

    private void browse() {
        // The chooser opens at the current path; cancelling it leaves the value unchanged.
        JFileChooser fileChooser = new JFileChooser(getValue());
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            setValue(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    public String getValue() {
        return textField.getText();
    }

    public void setValue(String value) {
        textField.setText(value);
    }
}
