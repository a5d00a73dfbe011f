/*
 * Both constructors end in the three-argument one, which sets the same unit increment on both
 * scroll bars. The one-argument form shows each bar only when it is needed.
 */
package com.eviware.soapui.support;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * A scroll pane that scrolls by a readable step rather than by a single pixel.
 */
public class CommonJScrollPane extends JScrollPane {
    /**
     * Pixels moved per scroll unit, such as an arrow click; the same value is used for both bars.
     */
    private static final int UNIT_INCREMENT = 16;

    public CommonJScrollPane(Component view) {
        this(view, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    public CommonJScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
        getVerticalScrollBar().setUnitIncrement(UNIT_INCREMENT);
        getHorizontalScrollBar().setUnitIncrement(UNIT_INCREMENT);
    }
}
