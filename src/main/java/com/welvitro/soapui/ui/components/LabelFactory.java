package com.welvitro.soapui.ui.components;

import javax.swing.JLabel;

public final class LabelFactory {

    private LabelFactory() {
    }

    public static JLabel createDefaultLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(FontFactory.createRegular());
        return label;
    }

    public static JLabel createBoldLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(FontFactory.createSemibold());
        return label;
    }
}
