/*
 * Gives authentication forms a lazily built panel and a helper that ties a text field to one
 * attribute of a profile entry. Subclasses build their panel in buildUI, which getComponent calls
 * only once and then caches. bind fills a field from the entry's current value and copies every
 * later document change straight back to the entry, so there is no separate save step.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.components.SimpleForm;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * The form of a profile. Its fields write each edit into the profile at once.
 */
public abstract class AbstractAuthenticationForm {
    public static final Color CARD_BORDER_COLOR = GlobalStyles.Common.BORDER_COLOR;
    public static final Color CARD_BACKGROUND_COLOR = GlobalStyles.Common.ALTERNATIVE_BACKGROUND_COLOR;

    private JPanel component;

    /**
     * Builds on the first call only, so any work done in buildUI happens once, and later calls
     * return the same panel.
     */
    public JPanel getComponent() {
        if (component == null) {
            component = buildUI();
        }
        return component;
    }

    protected abstract JPanel buildUI();

    /**
     * Appends a field showing the profile's attribute.
     */
    protected static JTextField bind(SimpleForm form, String label, AuthEntries.BaseAuthEntry entry, String attribute,
                                     boolean secret) {
        JTextField field = secret ? form.appendPasswordField(label, label) : form.appendTextField(label, label);
        // The initial value is set before the listener is added, so loading it does not write it
        // back to the entry.
        field.setText(entry.getValue(attribute));
        field.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                entry.setValue(attribute, field.getText());
            }
        });
        return field;
    }
}
