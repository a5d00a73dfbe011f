/*
 * Wraps a security test as a tree node with no children of its own. Unlike the step and case
 * nodes, it takes its parent item from the caller rather than from the test.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.security.SecurityTest;

public class SecurityTestTreeNode extends AbstractModelItemTreeNode<SecurityTest> {

    public SecurityTestTreeNode(SecurityTest securityTest, ModelItem parentItem, SoapUITreeModel treeModel) {
        super(securityTest, parentItem, treeModel);
    }
}
