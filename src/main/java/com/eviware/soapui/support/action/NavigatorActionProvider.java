/*
 * The indexes run from 0 to getNodeHoverActionCount() minus 1 and are the same for the description
 * lookup and for performHoverAction, so both must agree on the order of the actions.
 */
package com.eviware.soapui.support.action;

/**
 * A navigator node with actions shown on its row while it is hovered or selected.
 */
public interface NavigatorActionProvider {

    int getNodeHoverActionCount();

    NavigatorActionDescription getNodeHoverActionDescription(int actionIdx);

    /**
     * Runs the action clicked at the given point on screen; returns whether the click was handled.
     */
    boolean performHoverAction(int actionIdx, int x, int y);
}
