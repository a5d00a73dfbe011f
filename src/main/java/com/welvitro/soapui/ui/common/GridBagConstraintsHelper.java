/*
 * One constraints object is reused while adding components: set fill, anchor, weights and insets,
 * add, then call nextRow. Every setting except the grid position carries over to the next row.
 * fillHorizontally, setAnchor and nextRow return this so they chain.
 */
package com.welvitro.soapui.ui.common;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Constraints that start at the first cell and move on row by row.
 */
public class GridBagConstraintsHelper extends GridBagConstraints {

    public GridBagConstraintsHelper() {
        gridx = 0;
        gridy = 0;
    }

    public void setWeights(float weightX, float weightY) {
        // The float arguments widen to the double fields.
        weightx = weightX;
        weighty = weightY;
    }

    public GridBagConstraintsHelper fillHorizontally() {
        fill = HORIZONTAL;
        return this;
    }

    public GridBagConstraintsHelper setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    /**
     * The first column of the next row.
     */
    public GridBagConstraintsHelper nextRow() {
        // From gridx 3, gridy 2 this moves to gridx 0, gridy 3.
        gridx = 0;
        gridy++;
        return this;
    }
}
