/*
 * Callback that receives the Hoverable whose hover status changed.
 */
package com.welvitro.soapui.ui.components;

public interface HoverListener {
    void hoverStatusChanged(Hoverable hoverable);
}
