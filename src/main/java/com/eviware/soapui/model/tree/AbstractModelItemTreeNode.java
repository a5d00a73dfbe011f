/*
 * Base for navigator nodes that each wrap one model item and hold their children in a list.
 * Subclasses fill that list while constructing and map those children themselves. Later insertions
 * and removals go through addChildNode and removeChildNode, which keep the list and the tree
 * model's events in step. release undoes the setup in order: children first, then the
 * property-change subscription, then this node's own mapping.
 */
package com.eviware.soapui.model.tree;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.NavigatorActionDescription;
import com.eviware.soapui.support.action.NavigatorActionProvider;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.tree.nodes.action.QuickAddFlyouts;
import com.eviware.soapui.support.tree.nodes.action.QuickAddNavigatorAction;

import java.awt.Point;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A node whose children, if any, are kept in {@link #childNodes}. The node is reported as changed
 * when its item's name or icon changes. Its parent is the node of the parent item. An item with a
 * flyout gets the quick-add "+" that opens it.
 */
public abstract class AbstractModelItemTreeNode<T extends ModelItem> implements SoapUITreeNode, PropertyChangeListener,
        NavigatorActionProvider {
    protected final List<SoapUITreeNode> childNodes = new ArrayList<>();
    private final T modelItem;
    private final ModelItem parentItem;
    private final SoapUITreeModel treeModel;

    /**
     * Only AbstractWsdlModelItem items are subscribed to; for any other item, name and icon
     * changes never refresh the node.
     */
    protected AbstractModelItemTreeNode(T modelItem, ModelItem parentItem, SoapUITreeModel treeModel) {
        this.modelItem = modelItem;
        this.parentItem = parentItem;
        this.treeModel = treeModel;
        if (modelItem instanceof AbstractWsdlModelItem<?> item) {
            item.addPropertyChangeListener(this);
        }
    }

    @Override
    public T getModelItem() {
        return modelItem;
    }

    public SoapUITreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public SoapUITreeNode getParentTreeNode() {
        // The parent is looked up on every call, so this is null while the parent item has no
        // mapped node, and always null for a null parent item.
        return treeModel.getTreeNode(parentItem);
    }

    @Override
    public int getChildCount() {
        return childNodes.size();
    }

    @Override
    public SoapUITreeNode getChildNode(int index) {
        return childNodes.get(index);
    }

    @Override
    public int getIndexOfChild(Object child) {
        return childNodes.indexOf(child);
    }

    @Override
    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    /**
     * The index must lie between zero and the child count. The node is added to the list before
     * notifying because the event reads its index from this list.
     */
    protected void addChildNode(int index, SoapUITreeNode node) {
        childNodes.add(index, node);
        treeModel.notifyNodeInserted(node);
    }

    protected void removeChildNode(ModelItem item) {
        SoapUITreeNode node = treeModel.getTreeNode(item);
        // Does nothing for an item with no mapped node, or whose node is not a child of this one.
        if (childNodes.contains(node)) {
            // Notifies while the node is still listed, since the event needs its index;
            // notifyNodeRemoved also releases the node's subtree.
            treeModel.notifyNodeRemoved(node);
            childNodes.remove(node);
        }
    }

    @Override
    public ActionList getActions() {
        return ActionListBuilder.buildActions(modelItem);
    }

    @Override
    public int getNodeHoverActionCount() {
        return QuickAddFlyouts.hasFlyout(modelItem) ? 1 : 0;
    }

    @Override
    public NavigatorActionDescription getNodeHoverActionDescription(int actionIdx) {
        // The index is ignored, because a node has at most one hover action.
        return new QuickAddNavigatorAction();
    }

    @Override
    public boolean performHoverAction(int actionIdx, int x, int y) {
        QuickAddFlyouts.showFlyout(modelItem, new Point(x, y));
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (ModelItem.NAME_PROPERTY.equals(evt.getPropertyName()) || ModelItem.ICON_PROPERTY.equals(evt.getPropertyName())) {
            treeModel.notifyNodeChanged(this);
        }
    }

    @Override
    public void release() {
        for (SoapUITreeNode child : childNodes) {
            child.release();
        }
        if (modelItem instanceof AbstractWsdlModelItem<?> item) {
            item.removePropertyChangeListener(this);
        }
        treeModel.unmapModelItem(this);
    }

    @Override
    public String toString() {
        return modelItem.getName();
    }
}
