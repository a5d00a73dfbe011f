/*
 * Renders conditional match list entries by their name while keeping the default look.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor;

import com.eviware.soapui.config.ConditionalMatchModelConfig;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a conditional match by its name.
 */
public class ConditionalMatchListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The value is cast without a check, so the list must hold only
        // ConditionalMatchModelConfig entries.
        return super.getListCellRendererComponent(list, ((ConditionalMatchModelConfig) value).getName(), index, isSelected, cellHasFocus);
    }
}
