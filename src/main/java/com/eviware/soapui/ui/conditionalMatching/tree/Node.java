/*
 * Adapts a conditional-matching model node to a SwingX tree-table row backed by a six-slot array,
 * one slot per column. The name goes first, this Node second and the model in the remaining four,
 * so those columns' renderers and editors receive the whole model. setValueAt writes cell edits
 * back onto the model, and remove detaches a child from both model and tree.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;
import com.eviware.soapui.model.conditionalMatching.Operator;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class Node extends AbstractMutableTreeTableNode {
    /**
     * Left null by the array constructor; setValueAt for columns 0 and 2 to 5 and remove
     * dereference it.
     */
    private ConditionalMatchingNodeModel dataModel;

    public Node(ConditionalMatchingNodeModel node) {
        this(buildData(node));
        this.dataModel = node;
        // Slot 1 holds this Node rather than the model, replacing the value buildData put there.
        getData()[1] = this;
    }

    public Node(Object[] data) {
        super(data);
    }

    private static Object[] buildData(ConditionalMatchingNodeModel node) {
        return new Object[]{node.getName(), node, node, node, node, node};
    }

    public Object[] getData() {
        return (Object[]) getUserObject();
    }

    public ConditionalMatchingNodeModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(ConditionalMatchingNodeModel dataModel) {
        this.dataModel = dataModel;
    }

    @Override
    public Object getValueAt(int column) {
        return getData()[column];
    }

    @Override
    public int getColumnCount() {
        return getData().length;
    }

    @Override
    public void setValueAt(Object value, int column) {
        // Only column 0 and unmapped columns update the array; columns 2 to 5 change the model
        // alone, and since those slots hold the model, getValueAt still reflects the edit.
        switch (column) {
            case 0:
                getData()[column] = value;
                dataModel.setName((String) value);
                break;
            case 2:
                dataModel.setCondition((Operator) value);
                break;
            case 3:
                // Column 3's editor hands back the model node itself, so the valid value is read
                // off it.
                dataModel.setValidValue(((ConditionalMatchingNodeModel) value).getValidValue());
                break;
            case 4:
                dataModel.setValueType((ConditionalMatchValueTypeConfig.Enum) value);
                break;
            case 5:
                dataModel.setCaseSensitive((Boolean) value);
                break;
            default:
                getData()[column] = value;
                break;
        }
    }

    @Override
    public void remove(MutableTreeTableNode node) {
        Node childToRemove = (Node) node;
        // The child's model is detached from this model before the tree node is removed.
        dataModel.removeChild(childToRemove.getDataModel());
        super.remove(node);
    }
}
