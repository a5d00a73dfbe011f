/*
 * Read and write access to an object's hover flag.
 */
package com.welvitro.soapui.ui.components;

public interface Hoverable {
    boolean isHovered();

    void setHovered(boolean isHovered);
}
