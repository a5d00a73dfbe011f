/*
 * Runs TestCaseRunPanel on test cases made of groovy script steps and watches it through its
 * widgets: the Run and Cancel buttons, the status label inside the ProgressBarAdapter, and the
 * results JTable. The run does not happen on the caller thread, so helpers poll the label through
 * onEdt until an expected text appears. Each test is bounded by a 30-second preemptive timeout in
 * case that text never comes. All Swing reads and clicks go through the event dispatch thread.
 */
package com.eviware.soapui.impl.wsdl.panels.testcase;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.panels.support.ProgressBarAdapter;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.welvitro.ready.ui.style.GlobalStyles.ReadyApiStyles.Colors;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TestCaseRunPanelTest {

    /**
     * Builds a fresh workspace, project, suite and case. Each script becomes a groovy step named
     * "Step 1", "Step 2" and so on, in argument order.
     */
    private static WsdlTestCase testCase(String... scripts) {
        WsdlTestCase testCase = new WorkspaceImpl().createProject("P").addNewTestSuite("S").addNewTestCase("C");
        for (int i = 0; i < scripts.length; i++) {
            TestStepConfig config = WsdlTestStepRegistry.getInstance().getFactory("groovy")
                    .createNewTestStep(testCase, "Step " + (i + 1));
            ((WsdlGroovyScriptTestStep) testCase.addTestStep(config)).setScript(scripts[i]);
        }
        return testCase;
    }

    private static void click(TestCaseRunPanel panel, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(panel, text).doClick());
    }

    /**
     * Polls every 20 ms with no limit of its own; only the enclosing assertTimeoutPreemptively
     * stops a wait whose text never appears.
     */
    private static void waitForStatus(JLabel label, String text) throws Exception {
        while (!text.equals(onEdt(label::getText))) {
            Thread.sleep(20);
        }
    }

    /**
     * Renders each row as columns 0, 1 and 3 joined by spaces. For a passing step column 3 is
     * empty, which is why the expected text "Step 1 OK " ends in a space.
     */
    private static List<String> rows(TestCaseRunPanel panel) throws Exception {
        return onEdt(() -> {
            JTable table = find(panel, JTable.class);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < table.getRowCount(); i++) {
                rows.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 1) + " " + table.getValueAt(i, 3));
            }
            return rows;
        });
    }

    @Test
    void runListsEachStepResultAndEndsOnTheFailedStatus() {
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            // The second step's assertion fails, so the run ends FAILED with exactly two rows.
            TestCaseRunPanel panel = onEdt(() -> new TestCaseRunPanel(testCase("assert 1 + 1 == 2", "assert 'a' == 'b'")));
            ProgressBarAdapter progress = find(panel, ProgressBarAdapter.class);
            JLabel status = (JLabel) progress.getComponent(0);

            click(panel, "Run");
            waitForStatus(status, "FAILED");

            List<String> rows = rows(panel);
            assertEquals("Step 1 OK ", rows.get(0));
            assertTrue(rows.get(1).startsWith("Step 2 FAILED assert 'a' == 'b'"), rows.get(1));
            assertEquals(2, rows.size());
            assertEquals(Colors.TEST_FAILED, onEdt(progress::getForeground));
            // A failed run fills the bar to its maximum.
            assertEquals(progress.getMaximum(), (int) onEdt(progress::getValue));
            // Once the run is over, Run is available again and Cancel is not.
            assertTrue(panel.getRunAction().isEnabled());
            assertFalse(panel.getCancelAction().isEnabled());
        });
    }

    @Test
    void cancelStopsTheRunAfterTheRunningStep() {
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            TestCaseRunPanel panel = onEdt(() -> new TestCaseRunPanel(
                    testCase("while (testRunner.isRunning()) { sleep 20 }", "assert false")));
            JLabel status = (JLabel) find(panel, ProgressBarAdapter.class).getComponent(0);

            click(panel, "Run");
            // During a run the label shows the current step's name, so waiting for "Step 1" makes
            // sure the cancel arrives while step 1 is executing.
            waitForStatus(status, "Step 1");
            click(panel, "Cancel");
            waitForStatus(status, "CANCELED");

            // Only step 1 is listed, and as OK: the step in progress completes and the run stops
            // before step 2.
            assertEquals(List.of("Step 1 OK "), rows(panel));
            assertTrue(panel.getRunAction().isEnabled());
        });
    }
}
