/*
 * A navigator hover action whose icon is a plus sign drawn in code, with "Add" as its tooltip
 * text.
 */
package com.eviware.soapui.support.tree.nodes.action;

import com.eviware.soapui.support.action.NavigatorActionDescription;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * The "+" that adds an item under a navigator node.
 */
public class QuickAddNavigatorAction implements NavigatorActionDescription {
    private static final int SIZE = 14;

    /**
     * One icon instance serves every node, since it holds no per-node state.
     */
    private static final Icon PLUS = new Icon() {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Painting goes to a copy of the graphics context, so the antialiasing hint, colour
            // and 2-pixel stroke do not carry over to what the tree paints next; dispose releases
            // the copy.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(GlobalStyles.Common.HYPERLINK_COLOR);
            g2.setStroke(new BasicStroke(2));
            // With SIZE 14 the bars run from 3 to 11 pixels into the icon and cross at 7, leaving
            // a 3-pixel margin on each side.
            g2.drawLine(x + 3, y + SIZE / 2, x + SIZE - 3, y + SIZE / 2);
            g2.drawLine(x + SIZE / 2, y + 3, x + SIZE / 2, y + SIZE - 3);
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return SIZE;
        }

        @Override
        public int getIconHeight() {
            return SIZE;
        }
    };

    @Override
    public Icon getIcon() {
        return PLUS;
    }

    @Override
    public String getDescription() {
        return "Add";
    }
}
