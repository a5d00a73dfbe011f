/*
 * Collects a definition location and an optional API key. The caller builds the dialog with an
 * initial location, calls showAndWait, and should read the getters only when it returned true.
 * accepted becomes true only through an OK with a non-blank location, so cancelling or closing
 * leaves it false. Both getters trim what was typed.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.soapui.ui.components.FileTextField;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Asks for the URL or file of an API definition and an optional API key.
 */
public class ApiDefinitionDialog extends SimpleDialog {
    private final FileTextField location = new FileTextField("Select API definition", "API definition",
            "URL or file of the definition", new HashMap<>());
    private final TextField apiKey = TextFieldFactory.createTextField().withHint("Optional, sent as Authorization header");
    /**
     * Set only by handleOk after the location passes; nothing here clears it.
     */
    private boolean accepted;

    public ApiDefinitionDialog(String title, String initialLocation) {
        super(title, "Enter the URL of the API definition or select its file", null, true);
        location.getTextField().setName("DefinitionLocation");
        location.getTextField().setText(initialLocation);
        apiKey.setName("ApiKey");
    }

    @Override
    protected Component buildContent() {
        // Two columns, wrapping after each label-field pair. The second column grows and fills,
        // with a size of 400.
        JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow,fill,400]", ""));
        panel.setOpaque(false);
        panel.add(new JLabel("Definition:"));
        panel.add(location);
        panel.add(new JLabel("API key:"));
        // "height 24!" fixes the key field at 24 pixels high.
        panel.add(apiKey, "height 24!");
        return panel;
    }

    @Override
    protected boolean handleOk() {
        // The location getter trims, so a blank or whitespace-only entry fails here. It shows an
        // error and returns false with accepted still false.
        if (!StringUtils.hasContent(getDefinitionLocation())) {
            UISupport.showErrorMessage("Enter the URL or file of the definition.");
            return false;
        }
        accepted = true;
        return true;
    }

    @Override
    protected boolean handleCancel() {
        // Cancel is always allowed and leaves accepted unchanged.
        return true;
    }

    /**
     * Shows the dialog; false when it was cancelled.
     */
    public boolean showAndWait() {
        UISupport.showDialog(this);
        return accepted;
    }

    public String getDefinitionLocation() {
        return location.getText().trim();
    }

    public String getApiKey() {
        // A blank key gives null rather than an empty string. ImportApiAction then sends no
        // Authorization header.
        return StringUtils.hasContent(apiKey.getText()) ? apiKey.getText().trim() : null;
    }
}
