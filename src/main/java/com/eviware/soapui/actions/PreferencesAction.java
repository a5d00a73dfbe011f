/*
 * actionPerformed only shows the dialog that createDialog builds. Each createDialog call makes
 * fresh page objects, so values typed in a cancelled dialog never reach a later one. Selection in
 * the page list decides which form the right-hand scroll pane shows. The OK handler is the only
 * place the settings are written.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.PreferenceStyle;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * File > Preferences: a dialog with the pages grouped on the left and the selected page's form on
 * the right. The forms are filled from the settings when the dialog opens; OK stores every page's
 * values in the settings, Cancel drops them.
 */
public class PreferencesAction extends AbstractAction {
    public static final String TITLE = "Preferences";

    public PreferencesAction() {
        super(TITLE + "...");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        UISupport.showDialog(createDialog());
    }

    public JDialog createDialog() {
        Settings settings = ApplicationEnvironment.getSettings();
        // The same list feeds the form filling, the page list and the OK handler, so a page added
        // here is filled on open, listed, and stored on OK.
        List<Prefs> prefs = List.of(new VirtTransactionLogPrefs("Virtual Services", "Virtualization"),
                new CertificatePrefs("SSL Certificates", "Security"));
        // Every form is filled before any is shown, so each page shows the stored values when it
        // is first selected.
        prefs.forEach(pref -> pref.setFormValues(settings));

        JDialog dialog = new JDialog(UISupport.getMainFrame(), TITLE, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        GroupedPrefsList prefsList = new GroupedPrefsList(prefs);
        JScrollPane listScrollPane = new CommonJScrollPane(prefsList);
        // A width of 200 fixes the list column; the height of 0 has no effect because BorderLayout
        // stretches the WEST component to the full height.
        listScrollPane.setPreferredSize(new Dimension(200, 0));
        listScrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, PreferenceStyle.BORDER_COLOR));
        // Starts empty; showPage puts the selected form into its viewport.
        JScrollPane pageScrollPane = new CommonJScrollPane(null);
        pageScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Each selection change replaces the viewport with the newly selected page's panel; a null
        // selection leaves the viewport empty.
        prefsList.addListSelectionListener(event -> showPage(pageScrollPane, prefsList.getSelected()));
        // Called once directly, so the initial selection is shown before any selection event
        // arrives.
        showPage(pageScrollPane, prefsList.getSelected());

        JButton okButton = ButtonFactory.createModalDialogButton(true).withText("OK");
        // If a page throws while storing its values, dispose is not reached and the dialog stays
        // open.
        okButton.addActionListener(event -> {
            prefs.forEach(pref -> pref.getFormValues(settings));
            dialog.dispose();
        });
        JButton cancelButton = ButtonFactory.createModalDialogButton(false).withText("Cancel");
        // Cancel, like the window's close box, only disposes the dialog, so nothing typed reaches
        // the settings.
        cancelButton.addActionListener(event -> dialog.dispose());
        // The push column moves both buttons to the right, with 8 pixels between them and 8 pixels
        // above and below the row.
        JPanel buttonBar = new JPanel(new MigLayout("", "push[]8[]", "8[]8"));
        buttonBar.setBackground(PreferenceStyle.MAIN_PANEL_BACKGROUND);
        buttonBar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, PreferenceStyle.BORDER_COLOR));
        buttonBar.add(okButton);
        buttonBar.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBackground(PreferenceStyle.MAIN_PANEL_BACKGROUND);
        content.add(listScrollPane, BorderLayout.WEST);
        content.add(pageScrollPane, BorderLayout.CENTER);
        content.add(buttonBar, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        // Pressing Enter in the dialog triggers OK.
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.setSize(900, 640);
        return dialog;
    }

    private static void showPage(JScrollPane pageScrollPane, Prefs pref) {
        pageScrollPane.setViewportView(pref == null ? null : pref.getForm().getPanel());
    }
}
