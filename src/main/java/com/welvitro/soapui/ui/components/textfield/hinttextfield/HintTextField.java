/*
 * Paints the field normally, then, only when a hint exists and the document is empty, draws the
 * hint in the placeholder colour. The hint is left-aligned at the left inset and centred
 * vertically between the top and bottom insets.
 */
package com.welvitro.soapui.ui.components.textfield.hinttextfield;

import com.eviware.soapui.support.components.JUndoableTextField;
import com.eviware.soapui.support.swing.JTextComponentPopupMenu;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

/**
 * Text field that paints its hint over the empty field. The hint is never part of the text, so
 * getText() returns only what the user typed.
 */
public class HintTextField extends JUndoableTextField {
    private final String hintText;

    public HintTextField(String hintText) {
        this.hintText = hintText;
        setFont(FontFactory.createRegular());
        JTextComponentPopupMenu.add(this);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The document length is checked instead of getText(), so no string is built on every
        // paint.
        if (hintText == null || getDocument().getLength() > 0) {
            return;
        }
        // The hint is drawn on a copy of the graphics, so the antialiasing, font and colour set
        // here do not leak to later painting; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(getFont());
        g2.setColor(GlobalStyles.SearchField.PLACEHOLDER_TEXT_COLOR);
        Insets insets = getInsets();
        FontMetrics metrics = g2.getFontMetrics();
        int textAreaHeight = getHeight() - insets.top - insets.bottom;
        // Centres the text box, then moves down by the ascent to reach the baseline. For example,
        // height 30 with insets 5 and 5 gives an area of 20; a font height of 16 and an ascent of
        // 12 give 5 + 2 + 12 = 19.
        int baseline = insets.top + (textAreaHeight - metrics.getHeight()) / 2 + metrics.getAscent();
        g2.drawString(hintText, insets.left, baseline);
        g2.dispose();
    }
}
