/*
 * Gives an action its default, rollover and disabled icons from one SVG path, each coloured for
 * its state and cached by SVGCollectionManager.
 */
package com.eviware.soapui.support.svg;

import javax.swing.Action;

public class SVGIconUtils {
    public static void setStateImagesToAction(Action action, String path) {
        action.putValue(Action.SMALL_ICON, SVGCollectionManager.getOrCreateImage(path, SVGIconState.DEFAULT));
        action.putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage(path, SVGIconState.HOVERED));
        action.putValue("disabledIcon", SVGCollectionManager.getOrCreateImage(path, SVGIconState.DISABLED));
    }
}
