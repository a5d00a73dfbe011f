/*
 * An immutable pair: the colour to find and the colour to paint instead. SVGCollectionManager
 * passes null as the colour to find when it recolours a whole icon.
 */
package com.eviware.soapui.support.svg;

import java.awt.Color;

public class SVGColorReplacementEntry {
    private final Color originalColor;
    private final Color colorForReplacement;

    public SVGColorReplacementEntry(Color originalColor, Color colorForReplacement) {
        this.originalColor = originalColor;
        this.colorForReplacement = colorForReplacement;
    }

    public Color getOriginalColor() {
        return originalColor;
    }

    public Color getColorForReplacement() {
        return colorForReplacement;
    }
}
