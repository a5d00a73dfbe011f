/*
 * Callback that receives the PinnableItem whose pin status changed.
 */
package com.welvitro.soapui.ui.components.combobox;

public interface PinListener {
    void pinStatusChanged(PinnableItem source);
}
