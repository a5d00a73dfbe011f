/*
 * Insets with the same value on all four sides; for example, 4 gives top, left, bottom and right
 * of 4.
 */
package com.welvitro.soapui.ui.components.tools;

import java.awt.Insets;

public class SquareInsets extends Insets {
    public SquareInsets(int inset) {
        super(inset, inset, inset, inset);
    }
}
