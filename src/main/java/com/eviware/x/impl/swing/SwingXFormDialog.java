/*
 * Stores an int return value that callers set through setReturnValue.
 */
package com.eviware.x.impl.swing;

/**
 * A form dialog; its return value tells which button closed it.
 */
public class SwingXFormDialog {
    private int returnValue;

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }
}
