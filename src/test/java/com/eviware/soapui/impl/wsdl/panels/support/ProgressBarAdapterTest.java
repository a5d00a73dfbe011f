/*
 * Drives one ProgressBarAdapter through its final statuses on the event dispatch thread, checking
 * the bar colour, its fill level and the status label held as child component 0. The sequence
 * shows that FINISHED keeps the current value (4 stays 4), while FAILED and CANCELED fill the bar
 * to its maximum of 10. The bar is reset to 4 before each status so that this fill is visible. The
 * label's accessible name adds a fixed prefix to the status text.
 */
package com.eviware.soapui.impl.wsdl.panels.support;

import com.eviware.soapui.model.testsuite.TestRunner.Status;
import com.welvitro.ready.ui.style.GlobalStyles.ReadyApiStyles.Colors;
import org.junit.jupiter.api.Test;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class ProgressBarAdapterTest {

    @Test
    void finalStatusSetsBarColourFillAndLabel() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ProgressBarAdapter bar = new ProgressBarAdapter(0, 10);
            JLabel label = (JLabel) bar.getComponent(0);

            bar.setValue(4);
            bar.setFinalStatus(Status.FINISHED);
            assertEquals(Colors.TEST_PASSED, bar.getForeground());
            assertEquals(4, bar.getValue());
            assertEquals("FINISHED", label.getText());
            assertNotNull(label.getIcon());
            assertEquals("Test Execution Status: FINISHED", label.getAccessibleContext().getAccessibleName());

            bar.setValue(4);
            bar.setFinalStatus(Status.FAILED);
            assertEquals(Colors.TEST_FAILED, bar.getForeground());
            assertEquals(10, bar.getValue());
            assertEquals("FAILED", label.getText());

            bar.setValue(4);
            bar.setFinalStatus(Status.CANCELED);
            assertEquals(Colors.TEST_CANCELED, bar.getForeground());
            assertEquals(10, bar.getValue());
            assertEquals("CANCELED", label.getText());

            // updateUIMode works the colour out again from the label's plain text, so "FINISHED"
            // restores the passed colour even after the CANCELED status.
            bar.setPlainText("FINISHED");
            bar.updateUIMode();
            assertEquals(Colors.TEST_PASSED, bar.getForeground());

            // The colour-blind property is read when setFinalStatus runs. Clearing it in finally
            // keeps it from reaching other tests in the same JVM.
            System.setProperty("ui.colorBlindMode", "true");
            try {
                bar.setFinalStatus(Status.FAILED);
                assertEquals(Colors.TEST_FAILED_COLOR_BLIND, bar.getForeground());
            } finally {
                System.clearProperty("ui.colorBlindMode");
            }
        });
    }
}
