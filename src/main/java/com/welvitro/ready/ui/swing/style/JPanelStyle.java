/*
 * Holds what applyTo puts on a panel. Subclasses fill the protected fields, and
 * createTopLineBorder gives them a one-pixel line above some padding.
 */
package com.welvitro.ready.ui.swing.style;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Layout, border and background of a panel; subclasses set them.
 */
public class JPanelStyle {
    protected LayoutManager layout;
    protected Border border;
    protected Color background;

    /**
     * A line above, then the given insets.
     */
    protected static Border createTopLineBorder(int top, int left, int bottom, int right) {
        // The matte border draws one pixel on the top edge in the default border colour, and the
        // empty border inside it adds the insets. With top 4, content starts 5 pixels below the
        // panel's edge.
        return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, GlobalStyles.defaultBorderColor()),
                BorderFactory.createEmptyBorder(top, left, bottom, right));
    }

    /**
     * A null layout or background leaves the panel's own in place. The border is always set, so a
     * null border removes any border the panel had.
     */
    public void applyTo(JPanel panel) {
        if (layout != null) {
            panel.setLayout(layout);
        }
        panel.setBorder(border);
        if (background != null) {
            panel.setBackground(background);
        }
    }
}
