/*
 * Holds the preferred size of the inspector editor, 600 by 400 pixels.
 */
package com.welvitro.ready.ui.style;

import java.awt.Dimension;

public class ReadyApiUiConstants {
    public static final Dimension INSPECTOR_EDITOR_PREFERRED_SIZE = new Dimension(600, 400);
}
