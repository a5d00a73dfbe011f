/*
 * Tree column editor that refuses to finish an edit while the name is empty, showing an error and
 * keeping the editor open.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;

import javax.swing.JTree;

import org.jdesktop.swingx.treetable.TreeTableCellEditor;

public class ValidatedTreeTableCellEditor extends TreeTableCellEditor {
    private boolean isWarningShown;

    public ValidatedTreeTableCellEditor(final JTree tree) {
        super(tree);
    }

    @Override
    public boolean stopCellEditing() {
        if (hasNoInput()) {
            // The flag is true only while the message is on screen, so a stop request made during
            // that time returns false without opening a second message.
            if (!isWarningShown) {
                isWarningShown = true;
                UISupport.showErrorMessage("Name must not be empty!");
                isWarningShown = false;
            }
            return false;
        }
        return delegate.stopCellEditing();
    }

    private boolean hasNoInput() {
        return StringUtils.isNullOrEmpty(String.valueOf(super.getCellEditorValue()));
    }
}
