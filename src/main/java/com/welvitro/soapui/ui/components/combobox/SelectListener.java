/*
 * Callback run after a PinnableItem's selected flag has changed, with that item.
 */
package com.welvitro.soapui.ui.components.combobox;

public interface SelectListener {
    void selectStatusChanged(PinnableItem source);
}
