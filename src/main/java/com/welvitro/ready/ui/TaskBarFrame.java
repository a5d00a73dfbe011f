/*
 * Builds a titled frame whose icon list is set once, at construction.
 */
package com.welvitro.ready.ui;

import com.eviware.soapui.support.UISupport;

import java.awt.Image;
import java.util.List;

import javax.swing.JFrame;

/**
 * The owner of a dialog shown while there is no main window, giving it the program's title and
 * icons; null icons take the program's.
 */
public class TaskBarFrame extends JFrame {
    public TaskBarFrame(String title, List<Image> icons) {
        super(title);
        // Only null falls back to UISupport.getFrameIcons(); an empty list is passed on as it is.
        setIconImages(icons != null ? icons : UISupport.getFrameIcons());
    }
}
