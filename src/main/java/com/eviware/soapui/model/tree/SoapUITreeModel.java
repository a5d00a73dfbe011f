/*
 * Adapts SoapUITreeNode objects to Swing's TreeModel and keeps a map from each model item to its
 * node. Nodes call the three notify methods, which build a TreeModelEvent from the node's parent
 * path and index and pass it to every listener. Order matters: a node must already be in its
 * parent's child list when it is inserted, and still be there when it is removed.
 */
package com.eviware.soapui.model.tree;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.nodes.WorkspaceTreeNode;
import com.eviware.soapui.model.workspace.Workspace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The navigator's tree of a workspace. Nodes follow the model and report their changes here;
 * each node is found by its model item once mapped.
 */
public class SoapUITreeModel implements TreeModel {
    /**
     * Holds one node per model item, keyed by the item's equals and hashCode; mapping another node
     * for the same item replaces the first.
     */
    private final Map<ModelItem, SoapUITreeNode> treeNodes = new HashMap<>();
    /**
     * Copy-on-write, so a listener can add or remove listeners while an event is being delivered
     * without a ConcurrentModificationException.
     */
    private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();
    private final WorkspaceTreeNode root;

    public SoapUITreeModel(Workspace workspace) {
        root = new WorkspaceTreeNode(workspace, this);
        // The root is mapped so that nodes whose parent item is the workspace can find their
        // parent node.
        mapModelItem(root);
    }

    /**
     * A model without a workspace node, whose nodes are made by its user.
     */
    protected SoapUITreeModel() {
        root = null;
    }

    @Override
    public SoapUITreeNode getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((SoapUITreeNode) parent).getChildNode(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((SoapUITreeNode) parent).getChildCount();
    }

    @Override
    public boolean isLeaf(Object node) {
        return ((SoapUITreeNode) node).isLeaf();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((SoapUITreeNode) parent).getIndexOfChild(child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(listener);
    }

    public void mapModelItem(SoapUITreeNode node) {
        treeNodes.put(node.getModelItem(), node);
    }

    public void mapModelItems(List<? extends SoapUITreeNode> nodes) {
        nodes.forEach(this::mapModelItem);
    }

    /**
     * Forgets the node's item, unless another node has been mapped to it since.
     */
    public void unmapModelItem(SoapUITreeNode node) {
        treeNodes.remove(node.getModelItem(), node);
    }

    public SoapUITreeNode getTreeNode(ModelItem modelItem) {
        return modelItem == null ? null : treeNodes.get(modelItem);
    }

    /**
     * Walks up through the parents, inserting each at the front, so the path runs root first. A
     * node two levels below the root gives root, parent, node. The walk stops at the first node
     * with no mapped parent.
     */
    public TreePath getPath(SoapUITreeNode node) {
        List<Object> path = new ArrayList<>();
        for (SoapUITreeNode n = node; n != null; n = n.getParentTreeNode()) {
            path.add(0, n);
        }
        return new TreePath(path.toArray());
    }

    /**
     * Maps the node, which must already be among its parent's children.
     */
    public void notifyNodeInserted(SoapUITreeNode node) {
        mapModelItem(node);
        TreeModelEvent event = childEvent(node);
        listeners.forEach(listener -> listener.treeNodesInserted(event));
    }

    public void notifyNodeChanged(SoapUITreeNode node) {
        // A node without a parent is reported by its own path with no child indices, the
        // TreeModelEvent form for a changed root.
        TreeModelEvent event = node.getParentTreeNode() == null ? new TreeModelEvent(this, getPath(node))
                : childEvent(node);
        listeners.forEach(listener -> listener.treeNodesChanged(event));
    }

    /**
     * Called while the node is still among its parent's children; the node is released.
     */
    public void notifyNodeRemoved(SoapUITreeNode node) {
        // The event is built before release, while the node is still mapped and listed; listeners
        // hear of the removal only after the subtree is released.
        TreeModelEvent event = childEvent(node);
        node.release();
        listeners.forEach(listener -> listener.treeNodesRemoved(event));
    }

    private TreeModelEvent childEvent(SoapUITreeNode node) {
        SoapUITreeNode parent = node.getParentTreeNode();
        // The parent must be mapped, or this throws NullPointerException.
        return new TreeModelEvent(this, getPath(parent), new int[] {parent.getIndexOfChild(node)},
                new Object[] {node});
    }

    public void release() {
        if (root != null) {
            root.release();
        }
        listeners.clear();
    }
}
