/*
 * Runs a test case and shows its progress. Run counts the enabled steps to size the progress bar,
 * clears old results, creates a runner with system-info properties, registers one listener on the
 * test case and starts the runner. The listener ignores events from every runner except the
 * current one and posts all UI work to the event thread. It adds a table row and moves the bar on
 * after each step, and after the run it unregisters itself and turns Run back on. The runner field
 * is volatile because Run writes it while listener callbacks, which may come from another thread,
 * read it.
 */
package com.eviware.soapui.impl.wsdl.panels.testcase;

import com.eviware.soapui.impl.wsdl.panels.support.ProgressBarAdapter;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestRunner.Status;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.ui.support.ModelItemHeaderDesktopPanel;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Runs a test case: Run starts it on the thread pool, Cancel cancels it; the step results are
 * listed as they come in and the progress bar ends on the run's final status.
 */
public class TestCaseRunPanel extends JPanel {
    /**
     * The column order that getValueAt and the renderer rely on: 1 is the status and 3 the
     * messages.
     */
    private static final String[] COLUMNS = {"Step", "Status", "Time (ms)", "Messages"};

    private final WsdlTestCase testCase;
    /**
     * Starts with the range 0 to 1, and runTestCase resets the maximum for every run.
     */
    private final ProgressBarAdapter progressBar = new ProgressBarAdapter(0, 1);
    private final ResultsModel results = new ResultsModel();
    private final Action runAction = new AbstractAction("Run") {
        @Override
        public void actionPerformed(ActionEvent e) {
            runTestCase();
        }
    };
    private final Action cancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Reads the volatile field once, so the null check and cancel act on the same runner.
            WsdlTestCaseRunner current = runner;
            if (current != null) {
                current.cancel("Canceled by user");
            }
        }
    };
    private final TestRunListener runListener = new RunListener();
    private volatile WsdlTestCaseRunner runner;

    public TestCaseRunPanel(WsdlTestCase testCase) {
        super(new BorderLayout());
        this.testCase = testCase;
        // Cancel is enabled only from the start of a run until its afterRun.
        cancelAction.setEnabled(false);

        JXToolBar toolbar = UISupport.createToolbar();
        toolbar.addFixed(new JButton(runAction));
        toolbar.addFixed(new JButton(cancelAction));
        toolbar.addSpace(8);
        progressBar.setPreferredSize(new Dimension(300, 24));
        toolbar.add(progressBar);

        JTable table = new JTable(results);
        table.setFillsViewportHeight(true);
        table.getColumnModel().getColumn(3).setPreferredWidth(400);
        table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                    boolean focused, int row, int column) {
                super.getTableCellRendererComponent(table, value, selected, focused, row, column);
                // Colours text by status only when the row is not selected, so the selection
                // colours stay visible. OK uses the passed colour, FAILED the error colour, and
                // any other status the table's own foreground.
                if (!selected) {
                    setForeground(value == TestStepStatus.OK ? GlobalStyles.Common.PASSED_TEXT_COLOR
                            : value == TestStepStatus.FAILED ? GlobalStyles.Common.ERROR_TEXT_COLOR
                            : table.getForeground());
                }
                return this;
            }
        });
        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public Action getRunAction() {
        return runAction;
    }

    public Action getCancelAction() {
        return cancelAction;
    }

    private void runTestCase() {
        // Disabled steps are not counted. For example, 5 steps with 2 disabled give a maximum of
        // 3. Math.max keeps the maximum at 1 or more when every step is disabled or there are
        // none.
        long steps = testCase.getTestStepList().stream().filter(step -> !step.isDisabled()).count();
        runAction.setEnabled(false);
        cancelAction.setEnabled(true);
        results.clear();
        progressBar.setMaximum((int) Math.max(1, steps));
        progressBar.setValue(0);
        progressBar.setPassedUI();
        progressBar.setPlainText(Status.RUNNING.toString());
        StringToObjectMap properties = new StringToObjectMap();
        ModelItemHeaderDesktopPanel.addSystemInfoTo(properties);
        runner = new WsdlTestCaseRunner(testCase, properties);
        // The listener is added before start so that no early event is missed. Run stays disabled
        // until afterRun has removed the listener again, so the button cannot register it twice.
        testCase.addTestRunListener(runListener);
        runner.start(true);
    }

    private class RunListener implements TestRunListener {
        @Override
        public void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStep testStep) {
            // Comparing with the current runner filters out events from other runs of the same
            // test case.
            if (testRunner == runner) {
                UISupport.invokeLater(() -> progressBar.setPlainText(testStep.getName()));
            }
        }

        @Override
        public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
            if (testRunner == runner) {
                UISupport.invokeLater(() -> {
                    results.add(result);
                    // The bar's value is the number of results received so far, so the third
                    // result sets it to 3.
                    progressBar.setValue(results.getRowCount());
                });
            }
        }

        @Override
        public void afterRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
            if (testRunner != runner) {
                return;
            }
            // Unregisters on the callback's own thread, before Run is turned back on through
            // invokeLater.
            testCase.removeTestRunListener(this);
            // The status is read before the UI task is posted, so the task shows the status the
            // runner had when the run ended.
            Status status = testRunner.getStatus();
            UISupport.invokeLater(() -> {
                progressBar.setFinalStatus(status);
                cancelAction.setEnabled(false);
                runAction.setEnabled(true);
            });
        }
    }

    private static class ResultsModel extends AbstractTableModel {
        private final List<TestStepResult> rows = new ArrayList<>();

        void add(TestStepResult result) {
            rows.add(result);
            // Reports only the new last row as inserted, so the table does not redraw all rows for
            // each result.
            fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        }

        void clear() {
            rows.clear();
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            TestStepResult result = rows.get(row);
            return switch (column) {
                case 0 -> result.getTestStep().getName();
                case 1 -> result.getStatus();
                case 2 -> result.getTimeTaken();
                // Column 3 joins the messages with "; ", so ["a", "b"] gives "a; b" and no
                // messages gives an empty string.
                default -> String.join("; ", result.getMessages());
            };
        }
    }
}
