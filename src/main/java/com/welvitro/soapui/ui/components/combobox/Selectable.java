/*
 * Contract for objects whose selected flag callers read and set.
 */
package com.welvitro.soapui.ui.components.combobox;

public interface Selectable {
    boolean isSelected();

    void setSelected(boolean isSelected);
}
