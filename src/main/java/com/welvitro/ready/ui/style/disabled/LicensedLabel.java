/*
 * Keeps the label's text and cursor in step with the validator's answers. updateState picks one of
 * three states, and it runs at construction, after a trial click and on every setEnabled call.
 */
package com.welvitro.ready.ui.style.disabled;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A title label for a feature that needs a licence. While the validator refuses, the label shows
 * that a licence is required; when a trial is offered, a click runs the trial task.
 */
public class LicensedLabel extends JLabel {
    public static final String LICENSE_REQUIRED_SUFFIX = " (licence required)";
    public static final String TRIAL_AVAILABLE_SUFFIX = " (start trial)";

    private final String title;
    private final Runnable startTrialTask;
    private final LicenseValidator validator;

    public LicensedLabel(String title, Runnable startTrialTask, LicenseValidator validator) {
        super(title);
        this.title = title;
        this.startTrialTask = startTrialTask;
        this.validator = validator;
        // A click does anything only while a trial is offered. updateState then runs at once, so
        // the label shows whatever state the trial task left.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isTrialOffered()) {
                    LicensedLabel.this.startTrialTask.run();
                    updateState();
                }
            }
        });
        updateState();
    }

    public boolean isLicensed() {
        return validator.isValid();
    }

    private boolean isTrialOffered() {
        // A null trial task means no trial is ever offered, whatever the validator says.
        return startTrialTask != null && !isLicensed() && validator.isTrialAvailable();
    }

    /**
     * The checks run in the order licensed, trial, refused, so a valid licence wins even while a
     * trial is still available. Only the trial state shows the hand cursor. The method is public
     * so callers can refresh the label after the licence changes elsewhere.
     */
    public void updateState() {
        if (isLicensed()) {
            setText(title);
            setCursor(Cursor.getDefaultCursor());
        } else if (isTrialOffered()) {
            setText(title + TRIAL_AVAILABLE_SUFFIX);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setText(title + LICENSE_REQUIRED_SUFFIX);
            setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // validator is still null if this runs from the superclass constructor, before the fields
        // are assigned, and updateState is skipped then.
        if (validator != null) {
            updateState();
        }
    }
}
