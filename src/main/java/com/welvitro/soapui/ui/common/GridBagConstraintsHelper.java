package com.welvitro.soapui.ui.common;

import java.awt.GridBagConstraints;

public class GridBagConstraintsHelper extends GridBagConstraints {

    public void setWeights(float weightX, float weightY) {
        weightx = weightX;
        weighty = weightY;
    }
}
