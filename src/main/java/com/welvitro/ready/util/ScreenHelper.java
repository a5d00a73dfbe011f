/*
 * Scales pixel sizes by the part of the screen DPI that Java's own transform has not already
 * applied.
 */
package com.welvitro.ready.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public class ScreenHelper {
    private static final float BASE_DPI = 96f;

    public static int getScaledValue(int value) {
        return Math.round(value * getScale());
    }

    private static float getScale() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1f;
        }
        double applied = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX();
        // With 144 DPI and no applied scaling the scale is 1.5, so 10 becomes 15. With an applied
        // scale of 1.5 it is 1. The floor of 1 means sizes never shrink, and headless runs use 1.
        float scale = (float) (Toolkit.getDefaultToolkit().getScreenResolution() / BASE_DPI / applied);
        return Math.max(1f, scale);
    }
}
