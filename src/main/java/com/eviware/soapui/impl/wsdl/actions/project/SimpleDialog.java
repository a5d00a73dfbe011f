/*
 * Subclasses supply the content and the OK and Cancel handling through three abstract methods. The
 * constructor wires the buttons and keys, while the layout is built in setVisible. Building there
 * means buildContent runs after the subclass constructor has set its fields, which a call from
 * this constructor would not allow. Both paths end in close, which hides and disposes the dialog.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Modal dialog around the content of buildContent(), with OK and, when asked for, Cancel. A button
 * closes the dialog when its handler returns true. Escape counts as Cancel; the window's close box
 * does nothing unless a subclass handles the closing event. The content is built, and unless
 * setPack(false) was called the dialog is packed, when it is first shown.
 */
public abstract class SimpleDialog extends JDialog {
    /**
     * Padding in pixels used by the four-argument constructor.
     */
    private static final int DEFAULT_CONTENT_BORDER = 10;

    private final String description;
    private final String helpUrl;
    private final int contentBorder;
    private final Button okButton;
    private final Button cancelButton;
    /**
     * Read only on the first show, so setPack after the dialog has been shown has no effect.
     */
    private boolean pack = true;
    /**
     * Set on the first setVisible(true) so building, packing and centering happen once; later
     * shows keep the existing layout and position.
     */
    private boolean built;

    public SimpleDialog(String title, String description, String helpUrl, boolean okAndCancel) {
        this(title, description, helpUrl, okAndCancel, DEFAULT_CONTENT_BORDER);
    }

    /**
     * contentBorder is the empty space in pixels around the content.
     */
    public SimpleDialog(String title, String description, String helpUrl, boolean okAndCancel, int contentBorder) {
        // Owned by the main frame and modal, so setVisible(true) blocks the caller until the
        // dialog is hidden.
        super(UISupport.getMainFrame(), title, true);
        this.description = description;
        this.helpUrl = helpUrl;
        this.contentBorder = contentBorder;
        setIconImages(UISupport.getFrameIcons());
        // Without this the JDialog default would hide the dialog from the title bar without
        // calling handleCancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        okButton = ButtonFactory.createModalDialogPrimaryButton().withText("OK");
        okButton.addActionListener(e -> {
            if (handleOk()) {
                close();
            }
        });
        // With okAndCancel false there is no Cancel button, yet Escape still reaches cancel and so
        // handleCancel.
        cancelButton = okAndCancel ? ButtonFactory.createModalDialogButton(false).withText("Cancel") : null;
        if (cancelButton != null) {
            cancelButton.addActionListener(e -> cancel());
        }
        // Enter in the dialog presses OK and so runs handleOk.
        getRootPane().setDefaultButton(okButton);
        getRootPane().registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected abstract Component buildContent();

    protected abstract boolean handleOk();

    protected abstract boolean handleCancel();

    public void setOkButtonLabel(String label) {
        okButton.setText(label);
    }

    public void setCancelButtonLabel(String label) {
        // Does nothing on a dialog created without Cancel.
        if (cancelButton != null) {
            cancelButton.setText(label);
        }
    }

    public void setPack(boolean pack) {
        this.pack = pack;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !built) {
            built = true;
            build();
            if (pack) {
                pack();
            }
            // Centered after packing so the computed size is used.
            UISupport.centerDialog(this);
        }
        // Also runs for hiding, so close() passes through this override with visible false and
        // skips building.
        super.setVisible(visible);
    }

    private void build() {
        JPanel root = new JPanel(new BorderLayout());
        root.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
        // A null description leaves out the label entirely rather than showing an empty one.
        if (description != null) {
            JLabel label = new JLabel(description);
            label.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
            root.add(label, BorderLayout.NORTH);
        }
        JPanel center = new JPanel(new BorderLayout());
        center.setOpaque(false);
        // The same padding on all four sides, e.g. the default 10 gives 10 px around the content.
        center.setBorder(BorderFactory.createEmptyBorder(contentBorder, contentBorder, contentBorder, contentBorder));
        // buildContent is called only here, and build runs once, so subclasses build their content
        // a single time.
        center.add(buildContent(), BorderLayout.CENTER);
        root.add(center, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.setOpaque(false);
        bottom.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, GlobalStyles.defaultBorderColor()),
                BorderFactory.createEmptyBorder(12, 12, 12, 12)));
        // The help link sits at the left of the button bar, the buttons at the right.
        if (helpUrl != null) {
            bottom.add(UISupport.createLabelLink(helpUrl, "Online Help"), BorderLayout.WEST);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        buttons.setOpaque(false);
        buttons.add(okButton);
        if (cancelButton != null) {
            buttons.add(cancelButton);
        }
        bottom.add(buttons, BorderLayout.EAST);
        root.add(bottom, BorderLayout.SOUTH);
        setContentPane(root);
    }

    /**
     * Shared by the Cancel button and Escape; a false from handleCancel keeps the dialog open.
     */
    private void cancel() {
        if (handleCancel()) {
            close();
        }
    }

    private void close() {
        // Hiding ends the modal wait of the opener; dispose then releases the window's native
        // resources.
        setVisible(false);
        dispose();
    }
}
