/*
 * Base for dialogs on a dark background, supplying the two colours ReadyApiBaseDialog asks for:
 * the default background and the bottom panel delimiter.
 */
package com.eviware.soapui.ui.support.dialogs;

import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.ui.style.GlobalColors;

import java.awt.Color;
import java.awt.Dimension;

import javax.annotation.Nullable;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A modal dialog on a dark background, such as the ones shown before the main window.
 */
public abstract class DarkDialog extends ReadyApiBaseDialog {
    /**
     * Left unset here; subclasses assign the content panel and the OK button.
     */
    protected JPanel panel;
    protected JButton okButton;

    protected DarkDialog(String caption, @Nullable Dimension preferredSize) {
        super(caption, preferredSize);
    }

    @Override
    protected Color getDefaultBackgroundColor() {
        return GlobalColors.SMOOTH_DARK;
    }

    @Override
    protected Color getBottomPanelDelimeterColor() {
        return GlobalColors.LIGHT_SLATE_GRAY;
    }
}
