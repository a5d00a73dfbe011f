/*
 * A navigator node exposes its model item, its parent, its children by index, its actions and
 * release. SoapUITreeModel delegates its TreeModel queries to these methods.
 */
package com.eviware.soapui.model.tree;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionList;

/**
 * A node of the navigator tree, showing one model item.
 */
public interface SoapUITreeNode {

    ModelItem getModelItem();

    SoapUITreeNode getParentTreeNode();

    int getChildCount();

    SoapUITreeNode getChildNode(int index);

    int getIndexOfChild(Object child);

    boolean isLeaf();

    ActionList getActions();

    /**
     * Stops following the model; the node and its children leave the tree model.
     */
    void release();
}
