/*
 * Creates an undecorated dialog owned by the main frame and fills its content pane in build(). The
 * dialog is disposed as soon as its window loses focus, so clicking anywhere else closes it.
 * Callers add rows to getContentPanel() and then call repack() to size the dialog to them.
 */
package com.welvitro.soapui.ui.components.popupmenu;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A flyout: an undecorated dialog on the main frame that closes when it loses the focus. Subclasses
 * build their own content in build(), which the constructor calls before their fields are set.
 */
public class PopupMenu extends JDialog {
    private JPanel contentPanel;

    public PopupMenu() {
        super(UISupport.getMainFrame());
        setUndecorated(true);
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                // Any loss of window focus closes the flyout, including focus moving to a dialog
                // that one of its own actions opens.
                dispose();
            }
        });
        // Runs inside this constructor, so an override sees subclass fields still at their default
        // values and must not depend on them.
        build();
    }

    protected void build() {
        // One growing column with 16 px side margins; "wrap" puts each added component on its own
        // row.
        contentPanel = new JPanel(new MigLayout("wrap", "16[grow, fill]16", "8[]8"));
        contentPanel.setBackground(GlobalStyles.AddFlyoutMenu.BACKGROUND_COLOR);
        contentPanel.setBorder(BorderFactory.createLineBorder(GlobalStyles.AddFlyoutMenu.BORDER_COLOR));
        setContentPane(contentPanel);
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    /**
     * Call after adding or removing rows, because the dialog does not resize itself.
     */
    public void repack() {
        pack();
    }
}
