/*
 * Paints its foreground colour into the top pixel row, at whatever width its layout gives it.
 */
package com.welvitro.soapui.ui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A one pixel high line across the full width, in the given colour.
 */
public class HorizontalLine extends JComponent {

    public HorizontalLine(Color color) {
        setForeground(color);
        setPreferredSize(new Dimension(1, 1));
        // The unbounded maximum width and height of 1 let box layouts stretch it sideways while it
        // stays one pixel high.
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getForeground());
        g.fillRect(0, 0, getWidth(), 1);
    }
}
