/*
 * Builds a step editor with a toolbar at the top. Subclasses hand their settings component to
 * setContent, which places it above a read-only text area holding the last run's result. Run
 * disables itself, enables Stop and runs the step on a pool thread with a fresh run context that
 * prepareRunContext may add to. The result, or the error that was thrown, is collected as text and
 * shown back on the event thread, where both buttons are reset. bind is the helper subclasses use
 * to tie a text field to a model getter and setter.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.ui.toolbar.ToolbarStateProvider;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Editor of a test step: a toolbar whose Run runs the step on its own (and whose Stop, for a step
 * that offers it, cancels that run), the step's settings, and the result of the last run below.
 */
public class TestStepRunPanel extends JPanel {
    protected final JXToolBar toolbar = UISupport.createToolbar();
    private final WsdlTestStep testStep;
    private final JTextArea output = new JTextArea(6, 40);
    private final JButton runButton;
    /**
     * Always created, but it is only put on the toolbar when the step is a ToolbarStateProvider
     * that offers Stop. runStep enables and disables it either way.
     */
    private final JButton stopButton = new JButton("Stop");

    public TestStepRunPanel(WsdlTestStep testStep) {
        super(new BorderLayout());
        this.testStep = testStep;
        runButton = toolbar.addFixed(new JButton("Run"));
        runButton.setToolTipText("Runs this step on its own");
        runButton.addActionListener(e -> runStep());
        if (testStep instanceof ToolbarStateProvider provider) {
            // The provider is asked once, at construction. The end of every run enables Run again
            // whatever this returned.
            runButton.setEnabled(provider.isRunActionEnabled());
            if (provider.isStopActionAvailable()) {
                toolbar.addFixed(stopButton);
                stopButton.setEnabled(false);
                stopButton.addActionListener(e -> testStep.cancel());
            }
        }
        output.setEditable(false);
        output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(toolbar, BorderLayout.NORTH);
    }

    protected void setContent(JComponent content) {
        // The result area enters the panel only here, so a subclass has to call this once from its
        // constructor for the output to be visible.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, content, new JScrollPane(output));
        // The settings part gets 80% of any extra height and the result area gets the rest.
        split.setResizeWeight(0.8);
        split.setBorder(null);
        add(split, BorderLayout.CENTER);
    }

    /**
     * Called with the context of a run from this panel before the step runs.
     */
    protected void prepareRunContext(WsdlTestRunContext context) {
    }

    /**
     * Shows the value and hands every edit to the setter.
     */
    protected static <T extends JTextComponent> T bind(T field, Supplier<String> getter, Consumer<String> setter) {
        // The text is set before the listener is attached, so showing the initial value does not
        // call the setter.
        field.setText(getter.get());
        field.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                // On every document change, the setter gets the whole current text, not just the
                // part that changed.
                setter.accept(field.getText());
            }
        });
        return field;
    }

    private void runStep() {
        runButton.setEnabled(false);
        stopButton.setEnabled(true);
        output.setText("Running...");
        // The step runs off the event thread so the editor stays responsive. The StringWriter
        // collects either the result or the error.
        ThreadPools.getThreadPool().execute(() -> {
            StringWriter text = new StringWriter();
            try {
                // A new context is made for every run, so nothing carries over from one run to the
                // next.
                WsdlTestRunContext context = new WsdlTestRunContext(testStep);
                prepareRunContext(context);
                // The step runs with no test runner, only the fresh context.
                TestStepResult result = testStep.run(null, context);
                result.writeTo(new PrintWriter(text));
            } catch (RuntimeException | Error e) {
                text.write(e.toString());
            }
            // Swing components are touched only on the event thread, so the update is posted
            // there.
            UISupport.invokeLater(() -> {
                output.setText(text.toString());
                // Moves the caret to the start so the view shows the beginning of the result
                // rather than its end.
                output.setCaretPosition(0);
                runButton.setEnabled(true);
                stopButton.setEnabled(false);
            });
        });
    }
}
