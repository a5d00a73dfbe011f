/*
 * Recomputes how the button is labelled whenever its icon or the alwaysLabeled flag changes. When
 * the button is icon-only, the action text is hidden and the action's name becomes the tooltip.
 */
package com.welvitro.soapui.ui.components.toolbar;

import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonBuilder;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Toolbar button that shows only its icon, with the action name as tooltip, unless it is always
 * labeled or has no icon.
 */
public class ToolbarButton extends Button {
    private boolean alwaysLabeled;

    public ToolbarButton(ButtonBuilder buttonBuilder) {
        super(buttonBuilder);
    }

    public void setAlwaysLabeled(boolean alwaysLabeled) {
        this.alwaysLabeled = alwaysLabeled;
        updateLabel();
    }

    @Override
    public void setIcon(Icon defaultIcon) {
        super.setIcon(defaultIcon);
        // Also reached when the superclass installs an icon, so the label mode follows every icon
        // change, including setting it to null.
        updateLabel();
    }

    private void updateLabel() {
        boolean iconOnly = !alwaysLabeled && getIcon() != null;
        setHideActionText(iconOnly);
        Action action = getAction();
        // An existing tooltip is never overwritten, and it stays in place after switching back to
        // a labelled button.
        if (iconOnly && action != null && getToolTipText() == null && action.getValue(Action.NAME) != null) {
            setToolTipText(String.valueOf(action.getValue(Action.NAME)));
        }
    }
}
