package com.eviware.soapui.impl.wsdl.panels.teststeps;

import com.eviware.soapui.actions.ComponentWithExternalEditing;
import com.eviware.soapui.actions.OpenInWindowAction;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditor;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * Editor of a Groovy script step: the script, which can also be edited in a window, and Run, which
 * runs the step on its own and shows its result below.
 */
public class GroovyScriptStepPanel extends JPanel implements ComponentWithExternalEditing {
    private final WsdlGroovyScriptTestStep testStep;
    private final GroovyEditorModel editorModel;
    private final JTextArea output = new JTextArea(6, 40);
    private final JButton runButton;

    public GroovyScriptStepPanel(WsdlGroovyScriptTestStep testStep) {
        super(new BorderLayout());
        this.testStep = testStep;
        editorModel = new GroovyEditorModel() {
            @Override
            public String getScript() {
                return testStep.getScript();
            }

            @Override
            public void setScript(String script) {
                testStep.setScript(script);
            }

            @Override
            public String getScriptName() {
                return null;
            }
        };
        GroovyEditor editor = new GroovyEditor(editorModel);

        JXToolBar toolbar = UISupport.createToolbar();
        runButton = toolbar.addFixed(new JButton("Run"));
        runButton.setToolTipText("Runs this script step on its own");
        runButton.addActionListener(e -> runStep());
        toolbar.addGlue();
        toolbar.addFixed(ButtonFactory.createImportantToolbarButton(
                new OpenInWindowAction(editorModel, editor, this, null)).withText("Open in Window"));

        output.setEditable(false);
        output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editor, new JScrollPane(output));
        split.setResizeWeight(0.8);
        split.setBorder(null);
        add(toolbar, BorderLayout.NORTH);
        add(split, BorderLayout.CENTER);
    }

    @Override
    public Component buildWindowContent() {
        return new GroovyEditor(editorModel);
    }

    private void runStep() {
        runButton.setEnabled(false);
        output.setText("Running...");
        ThreadPools.getThreadPool().execute(() -> {
            StringWriter text = new StringWriter();
            try {
                TestStepResult result = testStep.run(null, new WsdlTestRunContext(testStep));
                result.writeTo(new PrintWriter(text));
            } catch (RuntimeException | Error e) {
                text.write(e.toString());
            }
            UISupport.invokeLater(() -> {
                output.setText(text.toString());
                output.setCaretPosition(0);
                runButton.setEnabled(true);
            });
        });
    }
}
