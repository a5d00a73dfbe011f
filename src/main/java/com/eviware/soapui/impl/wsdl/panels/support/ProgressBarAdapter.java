/*
 * Renders a test run's progress and outcome. The bar's fill color shows the result, while a
 * centered label laid over the bar carries the status text, icon and accessible name.
 * setFinalStatus pairs the color methods (set…UI) with the label methods (set…Status) for FAILED,
 * FINISHED and CANCELED. updateUIMode later recomputes the color from the label's text alone.
 */
package com.eviware.soapui.impl.wsdl.panels.support;

import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class ProgressBarAdapter extends JProgressBar {

    private static final String TEST_EXECUTION_STATUS = "Test Execution Status: ";
    private JLabel progressBarLabel;

    public ProgressBarAdapter(int min, int max) {
        super(min, max);
        init();
    }

    private void init() {
        // Installs the basic UI, so the bar is painted with the foreground and background colors
        // set here and in the set…UI methods.
        setUI(new BasicProgressBarUI());
        setBorder(new LineBorder(GlobalStyles.defaultBorderColor(), 1));
        // With string painting on and an empty string, the bar paints no percentage text of its
        // own. All visible text comes from progressBarLabel instead.
        setStringPainted(true);
        setString("");
        setIndeterminate(false);
        setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
        setForeground(GlobalStyles.ReadyApiStyles.Colors.TEST_CANCELED);
        setValue(0);
        // Lets the bar hold a child component; the label added at CENTER covers the bar's area.
        setLayout(new BorderLayout(5, 5));

        progressBarLabel = new JLabel();
        progressBarLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressBarLabel.setVerticalAlignment(SwingConstants.CENTER);
        // The label must be focusable for setFinalStatus to move keyboard focus to it.
        progressBarLabel.setFocusable(true);
        add(progressBarLabel, BorderLayout.CENTER);
        progressBarLabel.setFocusable(true);
    }

    public void updateUIMode() {
        // An empty bar string together with a zero value is treated as a bar that has shown
        // nothing yet, and its color is left unchanged.
        if (StringUtils.isNullOrEmpty(getString()) && getValue() == 0) {
            return;
        }
        // Only FINISHED and FAILED label texts recolor the bar. CANCELED, plain text or an empty
        // label leave the foreground as it is.
        String status = progressBarLabel.getText();
        if (StringUtils.sameText(status, TestRunner.Status.FINISHED.toString())) {
            setPassedUI();
        } else if (StringUtils.sameText(status, TestRunner.Status.FAILED.toString())) {
            setFailedUI();
        }
    }

    /**
     * Unlike the failed and canceled variants, this leaves the current value in place rather than
     * filling the bar to its maximum.
     */
    public void setPassedUI() {
        if (UISupport.isColorBlindMode()) {
            setForeground(GlobalStyles.ReadyApiStyles.Colors.TEST_PASSED_COLOR_BLIND);
        } else {
            setForeground(GlobalStyles.ReadyApiStyles.Colors.TEST_PASSED);
        }
    }

    public void setFailedUI() {
        // Fills the bar completely so the failure color covers its whole width. For example, a run
        // stopped at 3 of 10 is shown as 10 of 10.
        setValue(getMaximum());
        if (UISupport.isColorBlindMode()) {
            setForeground(GlobalStyles.ReadyApiStyles.Colors.TEST_FAILED_COLOR_BLIND);
        } else {
            setForeground(GlobalStyles.ReadyApiStyles.Colors.TEST_FAILED);
        }
    }

    public void setCanceledUI() {
        setValue(getMaximum());
        setForeground(GlobalStyles.ReadyApiStyles.Colors.TEST_CANCELED);
    }

    /**
     * Clears any status icon and sets the accessible name from the bar's own string, not from the
     * text shown here.
     */
    public void setPlainText(String text) {
        progressBarLabel.setIcon(null);
        progressBarLabel.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        progressBarLabel.setText(text);
        progressBarLabel.getAccessibleContext().setAccessibleName(getString());
    }

    public void setFailedStatus() {
        progressBarLabel.setIcon(SVGCollectionManager.getOrCreateImage("/times_icon.svg", SVGIconState.DEFAULT));
        progressBarLabel.setForeground(GlobalStyles.Common.ERROR_TEXT_COLOR);
        progressBarLabel.setText(TestRunner.Status.FAILED.toString());
        progressBarLabel.getAccessibleContext().setAccessibleName(TEST_EXECUTION_STATUS + TestRunner.Status.FAILED);
    }

    public void setPassedStatus() {
        progressBarLabel.setIcon(SVGCollectionManager.getOrCreateImage("/check_icon.svg", SVGIconState.DEFAULT));
        progressBarLabel.setForeground(GlobalStyles.Common.PASSED_TEXT_COLOR);
        progressBarLabel.setText(TestRunner.Status.FINISHED.toString());
        progressBarLabel.getAccessibleContext().setAccessibleName(TEST_EXECUTION_STATUS + TestRunner.Status.FINISHED);
    }

    public void setCanceledStatus() {
        progressBarLabel.setForeground(Color.WHITE);
        progressBarLabel.setText(TestRunner.Status.CANCELED.toString());
        progressBarLabel.getAccessibleContext().setAccessibleName(TEST_EXECUTION_STATUS + TestRunner.Status.CANCELED);
    }

    /**
     * Statuses other than these three change neither the color nor the label. Focus is still moved
     * to the label in every case.
     */
    public void setFinalStatus(TestRunner.Status lastRunStatus) {
        if (lastRunStatus == TestRunner.Status.FAILED) {
            setFailedUI();
            setFailedStatus();
        } else if (lastRunStatus == TestRunner.Status.FINISHED) {
            setPassedUI();
            setPassedStatus();
        } else if (lastRunStatus == TestRunner.Status.CANCELED) {
            setCanceledUI();
            setCanceledStatus();
        }
        progressBarLabel.requestFocusInWindow();
    }
}
