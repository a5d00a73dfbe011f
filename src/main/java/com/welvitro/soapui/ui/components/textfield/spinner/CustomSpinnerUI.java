/*
 * Replaces BasicSpinnerUI's arrow buttons with ArrowButton, which paints its whole area itself: a
 * flat background in the text field colours, or the hovered colour, and a filled triangle. The
 * install...Listeners calls attach BasicSpinnerUI's own increment and decrement handling, so only
 * the look changes. The names are the ones BasicSpinnerUI gives its own buttons.
 */
package com.welvitro.soapui.ui.components.textfield.spinner;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicSpinnerUI;

/**
 * Spinner UI with flat arrow buttons in the text field colours, highlighted while hovered.
 */
public class CustomSpinnerUI extends BasicSpinnerUI {
    /**
     * These give an arrow 8 px wide and 4 px tall, centred in the button.
     */
    private static final int ARROW_HALF_WIDTH = 4;
    private static final int ARROW_HALF_HEIGHT = 2;

    @Override
    protected Component createNextButton() {
        JButton button = new ArrowButton(true);
        button.setName("Spinner.nextButton");
        installNextButtonListeners(button);
        return button;
    }

    @Override
    protected Component createPreviousButton() {
        JButton button = new ArrowButton(false);
        button.setName("Spinner.previousButton");
        installPreviousButtonListeners(button);
        return button;
    }

    private static class ArrowButton extends JButton {
        private final boolean up;

        ArrowButton(boolean up) {
            this.up = up;
            setBorder(BorderFactory.createEmptyBorder());
            // The content area is not filled and paintComponent does not call super, so only the
            // painting below shows.
            setContentAreaFilled(false);
            // Not focusable, so clicking an arrow leaves the keyboard focus in the spinner's
            // editor.
            setFocusable(false);
            setRolloverEnabled(true);
            // 16 by 10 px; the layout may still stretch the button, and the arrow stays centred
            // because it is computed from the actual size.
            setPreferredSize(new Dimension(16, 10));
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The rollover state counts only while the button is enabled, so a disabled button
            // never shows the hovered colour.
            boolean hovered = isEnabled() && getModel().isRollover();
            g2.setColor(hovered ? GlobalStyles.Common.BACKGROUND_HOVERED_COLOR
                    : isEnabled() ? GlobalStyles.TextField.ENABLED_COLOR : GlobalStyles.TextField.DISABLED_COLOR);
            g2.fillRect(0, 0, getWidth(), getHeight());

            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            // For a 16 by 10 button the centre is (8, 5). An up arrow then has its tip at y 3 and
            // its base at y 7, with base points x 4 and 12; a down arrow swaps the two y values.
            int tipY = up ? centerY - ARROW_HALF_HEIGHT : centerY + ARROW_HALF_HEIGHT;
            int baseY = up ? centerY + ARROW_HALF_HEIGHT : centerY - ARROW_HALF_HEIGHT;
            g2.setColor(isEnabled() ? GlobalStyles.Common.ENABLED_TEXT_COLOR : GlobalStyles.Common.DISABLED_TEXT_COLOR);
            g2.fill(new Polygon(new int[]{centerX - ARROW_HALF_WIDTH, centerX + ARROW_HALF_WIDTH, centerX},
                    new int[]{baseY, baseY, tipY}, 3));
            g2.dispose();
        }
    }
}
