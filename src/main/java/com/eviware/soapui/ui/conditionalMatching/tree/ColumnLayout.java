/*
 * Pins the tree table's column widths by setting each column's maximum, preferred and minimum
 * width to the same value, so the user cannot resize them. Columns are looked up by index in the
 * table's column model on every call, so setCustomColumnWidth must run after the table has created
 * its columns. In signature layout the value-type and case-sensitive columns are skipped, and the
 * valid-value column takes the extra free space instead.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;

public class ColumnLayout {

	/**
	 * Empty border of 4 pixels on the left and right, applied to the operator combo boxes by
	 * DropdownTableCellEditor and DropdownTableCellRenderer.
	 */
	public static final Border COLUMN_PADDING = BorderFactory.createEmptyBorder(0, 4, 0,4);

    /**
     * Column positions; they must follow the order of the headings in ConditionalMatchingTreeTable
     * and the column classes in ConditionalMatchingTreeTableModel.
     */
    public static final int NAME_COLUMN_INDEX = 0;
    public static final int ACTIONS_COLUMN_INDEX = 1;
    public static final int CONDITION_COLUMN_INDEX = 2;
    public static final int VALID_VALUE_COLUMN_INDEX = 3;
    public static final int VALUE_TYPE_COLUMN_INDEX = 4;
    public static final int CASE_SENSITIVE_COLUMN_INDEX = 5;

    public static final int VALID_VALUE_COLUMN_WIDTH = 270;
    /**
     * Extra pixels for the valid-value column when the signature table drops its last two columns.
     */
    public static final int SIGNATURE_EDITOR_FREE_SPACE = 150;

    private static final int NAME_COLUMN_WIDTH = 340;
    private static final int BUTTON_COLUMN_WIDTH = 15;
    private static final int VALUE_TYPE_COLUMN_WIDTH = 140;
    private static final int CASE_SENSITIVE_COLUMN_WIDTH = 120;
    private static final int CONDITION_COLUMN_WIDTH = 130;

	private final boolean isSignatureLayout;
	private ConditionalMatchingTreeTable treeTable;

    public ColumnLayout(ConditionalMatchingTreeTable treeTable, boolean isSignatureLayout){
        this.treeTable = treeTable;
        this.isSignatureLayout = isSignatureLayout;
    }

    public void setCustomColumnWidth(){
        setNameColumnWidth();
        setButtonColumnWidth();
        setValidValueColumnWidth();
        setValueTypeColumnWidth();
        setCaseSensitiveColumnWidth();
        setConditionColumnWidth();
    }

    private void setNameColumnWidth(){
        getNameColumn().setMaxWidth(NAME_COLUMN_WIDTH);
        getNameColumn().setPreferredWidth(NAME_COLUMN_WIDTH);
        getNameColumn().setMinWidth(NAME_COLUMN_WIDTH);
	}

    private void setConditionColumnWidth(){
        getConditionColumn().setMaxWidth(CONDITION_COLUMN_WIDTH);
        getConditionColumn().setPreferredWidth(CONDITION_COLUMN_WIDTH);
        getConditionColumn().setMinWidth(CONDITION_COLUMN_WIDTH);
	}

    private void setButtonColumnWidth(){
        getButtonColumn().setMaxWidth(BUTTON_COLUMN_WIDTH);
        getButtonColumn().setPreferredWidth(BUTTON_COLUMN_WIDTH);
        getButtonColumn().setMinWidth(BUTTON_COLUMN_WIDTH);
	}

    private void setValidValueColumnWidth(){
		// Example: a signature layout gets 270 + 150 = 420 pixels, and any other layout gets 270.
		int columnWidth = isSignatureLayout
				? VALID_VALUE_COLUMN_WIDTH + SIGNATURE_EDITOR_FREE_SPACE
				: VALID_VALUE_COLUMN_WIDTH;
		getValidValueColumn().setMaxWidth(columnWidth);
		getValidValueColumn().setPreferredWidth(columnWidth);
		getValidValueColumn().setMinWidth(columnWidth);
	}

    private void setValueTypeColumnWidth(){
        // A signature table has only four columns (indexes 0 to 3), so index 4 would be out of
        // range there.
        if (!isSignatureLayout) {
            getValueTypeColumn().setMaxWidth(VALUE_TYPE_COLUMN_WIDTH);
            getValueTypeColumn().setPreferredWidth(VALUE_TYPE_COLUMN_WIDTH);
            getValueTypeColumn().setMinWidth(VALUE_TYPE_COLUMN_WIDTH);
        }
	}

    private void setCaseSensitiveColumnWidth(){
        // Index 5 exists only in the six-column layout, so signature tables skip this step too.
        if (!isSignatureLayout) {
            getCaseSensitiveColumn().setMaxWidth(CASE_SENSITIVE_COLUMN_WIDTH);
            getCaseSensitiveColumn().setPreferredWidth(CASE_SENSITIVE_COLUMN_WIDTH);
            getCaseSensitiveColumn().setMinWidth(CASE_SENSITIVE_COLUMN_WIDTH);
        }
	}

    private TableColumn getNameColumn(){
        return getColumnAt(NAME_COLUMN_INDEX);
    }

    private TableColumn getButtonColumn(){
        return getColumnAt(ACTIONS_COLUMN_INDEX);
    }

    private TableColumn getValidValueColumn(){
        return getColumnAt(VALID_VALUE_COLUMN_INDEX);
    }

    private TableColumn getValueTypeColumn(){
        return getColumnAt(VALUE_TYPE_COLUMN_INDEX);
    }

    private TableColumn getConditionColumn(){
        return getColumnAt(CONDITION_COLUMN_INDEX);
    }

    private TableColumn getCaseSensitiveColumn(){
        return getColumnAt(CASE_SENSITIVE_COLUMN_INDEX);
    }

    /**
     * The current column model is read each time, so no TableColumn references are cached.
     */
    private TableColumn getColumnAt(int index){
        return treeTable.getColumnModel().getColumn(index);
    }
}
