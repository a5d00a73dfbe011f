/*
 * Renders response list entries by their name, with a fixed label for the null entry.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.responseeditor;

import com.eviware.soapui.config.RESTMockResponseConfig;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a response by its name; the null entry stands for the virtual action's default.
 */
public class ResponseListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Any non-null entry is cast to RESTMockResponseConfig, so the list may hold only those
        // entries and null.
        String name = value == null ? "Virtual Action Default" : ((RESTMockResponseConfig) value).getName();
        return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
    }
}
