/*
 * Renders each signature as its name, followed by an arrow and the default response when one is
 * set.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.signatureeditor;

import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a signature by its name, with its default response when it has one.
 */
public class SignatureListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        ConditionalMatchSignatureModelConfig signature = (ConditionalMatchSignatureModelConfig) value;
        // e.g. signature s1 with default response ok is shown as "s1 → ok", and without a default
        // response as just "s1". The cast requires every entry to be a signature config.
        String text = signature.getDefaultResponse() == null ? signature.getName()
                : signature.getName() + " \u2192 " + signature.getDefaultResponse();
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
