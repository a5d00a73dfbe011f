/*
 * Draws a rounded outline in one colour around a component, and reserves space inside it that
 * grows with the arc.
 */
package com.welvitro.ready.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

public class RoundedCornerBorder extends AbstractBorder {
    private final Color color;
    private final int arc;

    public RoundedCornerBorder(Color color, int arc) {
        this.color = color;
        this.arc = arc;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // A copy of the graphics keeps the antialiasing and colour from leaking into later
        // painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        // A drawn rectangle covers one pixel more than its size, so width - 1 and height - 1 keep
        // the outline inside the area.
        g2.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
        g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // One pixel for the line plus a quarter of the arc keeps content clear of the corners: arc
        // 8 gives 3 on each side.
        int inset = 1 + arc / 4;
        // Fills the insets object passed in and returns it, so no new object is allocated.
        insets.set(inset, inset, inset, inset);
        return insets;
    }
}
