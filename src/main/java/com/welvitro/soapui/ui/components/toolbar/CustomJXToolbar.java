/*
 * Keeps an optional colour that, once set, replaces the superclass's toolbar painting with one
 * flat fill of the whole toolbar. While no colour is set, or after it is set back to null, the
 * superclass paints as usual.
 */
package com.welvitro.soapui.ui.components.toolbar;

import com.eviware.soapui.support.components.JXToolBar;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Toolbar that fills itself with a chosen background colour instead of the look and feel's toolbar
 * painting.
 */
public class CustomJXToolbar extends JXToolBar {
    private Color backgroundColor;

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Also set as the component background so that code reading getBackground() agrees;
        // repaint() shows the change at once.
        setBackground(backgroundColor);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (backgroundColor == null) {
            super.paintComponent(g);
            return;
        }
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
