/*
 * Edits a Groovy script step through an editor model that reads and writes the script directly on
 * the step. Every editor built from this model therefore works on the step's script and not on a
 * copy. The "Open in Window" button is wired to this panel as the ComponentWithExternalEditing,
 * which supplies the window's content through buildWindowContent.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps;

import com.eviware.soapui.actions.ComponentWithExternalEditing;
import com.eviware.soapui.actions.OpenInWindowAction;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditor;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Component;

/**
 * Editor of a Groovy script step: the script, which can also be edited in a window, and Run, which
 * runs the step on its own and shows its result below.
 */
public class GroovyScriptStepPanel extends TestStepRunPanel implements ComponentWithExternalEditing {
    private final GroovyEditorModel editorModel;

    public GroovyScriptStepPanel(WsdlGroovyScriptTestStep testStep) {
        super(testStep);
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
        // The glue pushes the button that follows to the far end of the inherited toolbar.
        toolbar.addGlue();
        toolbar.addFixed(ButtonFactory.createImportantToolbarButton(
                new OpenInWindowAction(editorModel, editor, this, null)).withText("Open in Window"));
        setContent(editor);
    }

    @Override
    public Component buildWindowContent() {
        // Builds a new editor for each call on the same model, so a window edits the same script
        // as the inline editor.
        return new GroovyEditor(editorModel);
    }
}
