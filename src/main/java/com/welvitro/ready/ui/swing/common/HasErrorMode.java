/*
 * Lets a component be switched into and out of an error display.
 */
package com.welvitro.ready.ui.swing.common;

public interface HasErrorMode {
    void setErrorMode(boolean errorModeEnable);
}
