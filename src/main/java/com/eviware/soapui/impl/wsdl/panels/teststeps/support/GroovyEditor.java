/*
 * Wraps a Groovy-highlighted text area with code folding in a scroll pane and writes every change
 * back to the model's script. The updating flag is true only while setText replaces the text, so
 * the document listener skips model writes that the program causes itself. setText also clears the
 * undo history, so undo cannot go back past the loaded script.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps.support;

import com.eviware.soapui.support.DocumentListenerAdapter;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Groovy source editor; what the user types is written to the model.
 */
public class GroovyEditor extends JPanel {
    private final RSyntaxTextArea editArea = new RSyntaxTextArea();
    private boolean updating;

    public GroovyEditor(GroovyEditorModel model) {
        super(new BorderLayout());
        editArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_GROOVY);
        editArea.setCodeFoldingEnabled(true);
        // This runs before the listener exists, so the initial load never calls the model either
        // way.
        setText(model.getScript());
        editArea.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                // Only changes made while setText is not running reach the model.
                if (!updating) {
                    model.setScript(editArea.getText());
                }
            }
        });
        add(new RTextScrollPane(editArea), BorderLayout.CENTER);
    }

    /**
     * Shows the text without writing it to the model.
     */
    public void setText(String text) {
        updating = true;
        try {
            // A null script is shown as an empty editor.
            editArea.setText(text == null ? "" : text);
            editArea.setCaretPosition(0);
            // Without this, undo would step back to the text that was there before the load.
            editArea.discardAllEdits();
        } finally {
            // Resets the flag even if setting the text throws, so later user edits still reach the
            // model.
            updating = false;
        }
    }
}
