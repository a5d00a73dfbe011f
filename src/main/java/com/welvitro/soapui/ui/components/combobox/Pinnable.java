/*
 * Contract for objects whose pinned flag callers read and set.
 */
package com.welvitro.soapui.ui.components.combobox;

public interface Pinnable {
    boolean isPinned();

    void setPinned(boolean isPinned);
}
