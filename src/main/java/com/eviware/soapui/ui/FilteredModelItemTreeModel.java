/*
 * Overrides the four child queries of SoapUITreeModel so they all go through children(), which
 * rebuilds the filtered child list of a node on each call. Indexes passed in and out refer to that
 * filtered list, not to the node's own child positions, so they stay consistent only while the
 * filter's answers do not change.
 */
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A project's tree as the filter allows: a node's children are the nodes whose items the filter
 * accepts or cannot exclude. The project node is made on this model by whoever shows the tree.
 */
public class FilteredModelItemTreeModel extends SoapUITreeModel {
    private final NavigatorModelItemFilter filter;

    public FilteredModelItemTreeModel(Project project, NavigatorModelItemFilter filter) {
        this.filter = filter;
    }

    private List<SoapUITreeNode> children(Object parent) {
        SoapUITreeNode node = (SoapUITreeNode) parent;
        List<SoapUITreeNode> children = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            ModelItem item = node.getChildNode(i).getModelItem();
            // A child shows when the filter accepts its item or cannot exclude its class at all,
            // so a rejected item still shows if its class is never excludable.
            if (filter.accepts(item) || !filter.canExclude(item.getClass())) {
                children.add(node.getChildNode(i));
            }
        }
        return children;
    }

    @Override
    public Object getChild(Object parent, int index) {
        return children(parent).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return children(parent).size();
    }

    @Override
    public boolean isLeaf(Object node) {
        // A node whose children are all filtered out is reported as a leaf.
        return children(node).isEmpty();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // A hidden or foreign child gives -1, the value TreeModel uses for "not a child".
        return children(parent).indexOf(child);
    }
}
