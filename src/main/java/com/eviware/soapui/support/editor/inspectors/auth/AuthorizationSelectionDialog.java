/*
 * Collects an entry type and a profile name in a modal dialog and, when the dialog is approved,
 * creates that entry in the repository. The constructor resolves the type list, shows the dialog,
 * and reads typeCombo and nameField after it closes. buildContent creates those two components,
 * and checkOkButtonConditions accepts OK only when the repository judges the trimmed name valid.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.impl.AuthRepository.AuthEntryType;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Asks for the kind and name of a new profile and adds it to the repository; the holder, if any,
 * then uses it. Showing is modal: the constructor returns when the dialog is closed.
 */
public class AuthorizationSelectionDialog<T extends AuthProfileHolder> extends ReadyApiBaseDialog {
    private final AuthRepository repository;
    private final List<AuthEntryType> types;
    private JComboBox<AuthEntryType> typeCombo;
    private JTextField nameField;

    public AuthorizationSelectionDialog(AuthRepository repository, @Nullable T holder, @Nullable List<AuthEntryType> types) {
        super("Add Authorization", null);
        setName("AuthorizationSelectionDialog");
        this.repository = repository;
        // Without a given list, every entry type whose isOffered is true is listed, in declaration
        // order.
        this.types = types != null ? types : Arrays.stream(AuthEntryType.values()).filter(AuthEntryType::isOffered).toList();
        setVisible(true);
        if (isApproved()) {
            AuthEntryType type = (AuthEntryType) typeCombo.getSelectedItem();
            // The name is trimmed here as it is in the check, so typing " api " is validated and
            // stored as "api".
            repository.createEntry(type.getType(), nameField.getText().trim());
            if (holder != null) {
                // The holder receives the same trimmed name, so it points at the entry just
                // created.
                holder.setAuthProfile(nameField.getText().trim());
            }
        }
    }

    @Override
    public JComponent buildContent() {
        SimpleForm form = new SimpleForm();
        form.addSpace();
        typeCombo = form.appendComboBox("Type", types.toArray(), "The kind of authorization");
        nameField = form.appendTextField("Profile Name", "The name of the new profile");
        form.addSpace();
        addDefaultButton();
        addCancelButton();
        return form.getPanel();
    }

    @Override
    protected boolean checkOkButtonConditions() {
        return ((AuthRepository.Internal) repository).isValidProfileName(nameField.getText().trim(), true);
    }
}
