/*
 * Builds a text area set up for editing JSON with code folding; each call returns a new component.
 */
package com.eviware.soapui.support.xml;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

public final class SyntaxEditorUtil {

    private SyntaxEditorUtil() {
    }

    public static RSyntaxTextArea createDefaultJsonSyntaxTextArea() {
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setCodeFoldingEnabled(true);
        // With pairing and brace closing off, typing a quote or bracket inserts only that
        // character.
        textArea.setInsertPairedCharacters(false);
        textArea.setCloseCurlyBraces(false);
        return textArea;
    }
}
