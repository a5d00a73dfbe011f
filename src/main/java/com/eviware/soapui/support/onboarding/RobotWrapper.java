/*
 * Drives the real mouse pointer through java.awt.Robot.
 */
package com.eviware.soapui.support.onboarding;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import com.welvitro.ready.core.Logging;

/**
 * Clicks on screen as a user would.
 */
public final class RobotWrapper {

    private RobotWrapper() {
    }

    /**
     * A left click in the middle of the component.
     */
    public static void mouseClick(Component component) {
        try {
            Robot robot = new Robot();
            // Screen coordinates are needed because Robot moves the real pointer, so the component
            // must be showing. A 100x40 component at (200,300) is clicked at (250,320).
            Point point = component.getLocationOnScreen();
            robot.mouseMove(point.x + component.getWidth() / 2, point.y + component.getHeight() / 2);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        } catch (AWTException e) {
            // Creating a Robot fails where low-level input control is not allowed; the click is
            // then skipped after logging.
            Logging.logError(e);
        }
    }
}
