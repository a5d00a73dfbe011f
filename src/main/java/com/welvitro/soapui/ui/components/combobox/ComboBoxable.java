/*
 * Exposes only the selected item; ComboBox satisfies it through JComboBox.getSelectedItem().
 */
package com.welvitro.soapui.ui.components.combobox;

public interface ComboBoxable {
    Object getSelectedItem();
}
