/*
 * Creates fonts in the family of the look and feel's label font, in plain, bold or italic style,
 * at a given size or the default of 12.
 */
package com.welvitro.soapui.ui.components;

import java.awt.Font;

import javax.swing.UIManager;

public class FontFactory {
    private static final int DEFAULT_SIZE = 12;

    public static Font createRegular() {
        return createRegular(DEFAULT_SIZE);
    }

    public static Font createRegular(int size) {
        return create(Font.PLAIN, size);
    }

    public static Font createSemibold() {
        return createSemibold(DEFAULT_SIZE);
    }

    public static Font createSemibold(int size) {
        // AWT style flags have no semibold, so semibold maps to Font.BOLD.
        return create(Font.BOLD, size);
    }

    public static Font createItalic() {
        return create(Font.ITALIC, DEFAULT_SIZE);
    }

    private static Font create(int style, int size) {
        // Only the family is taken from this font; style and size come from the arguments. Without
        // a label font, the logical Dialog family is used.
        Font base = UIManager.getFont("Label.font");
        if (base == null) {
            return new Font(Font.DIALOG, style, size);
        }
        return new Font(base.getFamily(), style, size);
    }
}
