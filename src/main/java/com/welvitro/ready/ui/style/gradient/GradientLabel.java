/*
 * Paints the label's background itself. activate and deactivate pick the gradient's end colours
 * and the text colour, and paintComponent fills the gradient in the shape the Rounded value asks
 * for before the label draws its text on top. Every setter repaints, so changes show at once.
 */
package com.welvitro.ready.ui.style.gradient;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusListener;

import javax.swing.JLabel;

/**
 * Label painted on a vertical gradient, lighter when inactive. The rounded side gets round
 * corners, so a row of labels reads as one segmented control.
 */
public class GradientLabel extends JLabel {
    public enum Rounded {
        NONE, LEFT, RIGHT
    }

    /**
     * Diameter in pixels of the corner arcs on the rounded side.
     */
    private static final int ARC = 8;

    private Rounded rounded;
    private Color topColor;
    private Color bottomColor;

    public GradientLabel(String text, Rounded rounded) {
        super(text, CENTER);
        this.rounded = rounded;
        // The label is not opaque, so JLabel paints no background of its own over the gradient.
        setOpaque(false);
        // Starts in the inactive colours, so topColor and bottomColor are set before the first
        // paint.
        deactivate();
    }

    public void setRounded(Rounded rounded) {
        this.rounded = rounded;
        repaint();
    }

    public void activate() {
        topColor = GlobalStyles.Common.BACKGROUND_HOVERED_COLOR;
        bottomColor = GlobalStyles.Common.BACKGROUND_SELECTED_COLOR;
        setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        repaint();
    }

    public void deactivate() {
        topColor = GlobalStyles.Common.BACKGROUND_COLOR;
        bottomColor = GlobalStyles.Common.ALTERNATIVE_BACKGROUND_COLOR;
        setForeground(GlobalStyles.Fonts.LIGHT_COLOR);
        repaint();
    }

    /**
     * Removes every registered focus listener, whoever added it.
     */
    public void clearFocusListeners() {
        for (FocusListener listener : getFocusListeners()) {
            removeFocusListener(listener);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy of the graphics, so antialiasing and the gradient paint do not carry
        // over into the text that super.paintComponent draws with g.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int width = getWidth();
        int height = getHeight();
        g2.setPaint(new GradientPaint(0, 0, topColor, 0, height, bottomColor));
        if (rounded == Rounded.NONE) {
            g2.fillRect(0, 0, width, height);
        } else {
            g2.fillRoundRect(0, 0, width, height, ARC, ARC);
            // fillRoundRect rounds all four corners, and this rectangle squares off the other half
            // again. For width 101 and LEFT it covers x 50 to 101, so only the left corners stay
            // round. For RIGHT it covers x 0 to 51.
            g2.fillRect(rounded == Rounded.LEFT ? width / 2 : 0, 0, width - width / 2, height);
        }
        g2.dispose();
        super.paintComponent(g);
    }
}
