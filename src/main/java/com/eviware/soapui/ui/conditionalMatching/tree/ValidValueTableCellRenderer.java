/*
 * Shows a condition's expected value in a read-only text field and outlines it in red, with a
 * tooltip naming the operator, when the operator's validator rejects a leaf's value for its value
 * type. One field is reused for every cell; rows whose condition is missing or not editable get a
 * shared empty panel. renderedNode records the last node drawn so a document listener, added on
 * the first refresh, can re-validate it when the field's text changes outside rendering.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;
import com.eviware.soapui.model.conditionalMatching.validator.OperatorValidator;
import com.eviware.soapui.support.DocumentListenerAdapter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Document;

public class ValidValueTableCellRenderer implements TableCellRenderer {

    private final JPanel panel = new JPanel();
    private final JTextField validValueLabel;
    private final boolean isSignatureHeaders;
    private DocumentListener documentListener;
    private ConditionalMatchingNodeModel renderedNode;

    public ValidValueTableCellRenderer(boolean isSignatureHeaders) {
        this.isSignatureHeaders = isSignatureHeaders;
        this.validValueLabel = new JTextField();
        this.validValueLabel.setEditable(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ConditionalMatchingNodeModel node = (ConditionalMatchingNodeModel) value;
        // Cleared before setText so the document events that setText fires do nothing;
        // refreshLabel is called explicitly afterwards, and the node is recorded only once
        // rendering is done.
        renderedNode = null;
        if (!isEditable(node)) {
            clearValue();
            return panel;
        }
        // Non-leaf rows show empty text but still go through validation styling below.
        validValueLabel.setText(node.isLeaf() ? node.getValidValue() : "");
        refreshLabel(node);
        renderedNode = node;
        return validValueLabel;
    }

    private boolean isEditable(ConditionalMatchingNodeModel node) {
        return node.getCondition() != null && node.getCondition().getValidator().isEditable();
    }

    private void clearValue() {
        validValueLabel.setText("");
    }

    private void refreshLabel(ConditionalMatchingNodeModel node) {
        OperatorValidator latestValidator = node.getCondition().getValidator();
        // Signature header tables and non-leaf rows always count as valid; only a leaf outside a
        // signature table is checked, so a leaf whose value the validator rejects gets the red
        // border.
        boolean isValid = isSignatureHeaders || !node.isLeaf() || node.isLeaf() && latestValidator.isValid(node.getValidValue(), node.getValueType());
        validValueLabel.setBorder(isValid ? BorderFactory.createEmptyBorder() : BorderFactory.createLineBorder(Color.RED));
        validValueLabel.setToolTipText(isValid ? null : "Provided value is not valid for %s operator".formatted(node.getCondition().getOperator()));
        // The listener is registered once per renderer. Text changes made outside rendering re-run
        // refreshLabel for the node rendered last.
        if (documentListener == null) {
            documentListener = buildDocumentListener();
            validValueLabel.getDocument().addDocumentListener(documentListener);
        }
    }

    private DocumentListener buildDocumentListener() {
        return new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                if (renderedNode != null) {
                    refreshLabel(renderedNode);
                }
            }
        };
    }
}
