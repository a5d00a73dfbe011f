/*
 * Shows a REST mock action in the tree with one child per mock response. The action's mock service
 * is the parent item, and the mock-responses property name goes to MockContainerTreeNode along
 * with it.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;

import java.util.List;

public class RestMockActionTreeNode extends MockContainerTreeNode<RestMockAction> {

    public RestMockActionTreeNode(RestMockAction action, SoapUITreeModel treeModel) {
        super(action, action.getMockService(), treeModel, RestMockAction.MOCK_RESPONSES_PROPERTY);
    }

    @Override
    protected List<SoapUITreeNode> buildChildNodes() {
        // Each response gets an anonymous AbstractModelItemTreeNode subclass with the action as
        // parent, in getMockResponses order; toList gives a list that cannot be modified.
        return getModelItem().getMockResponses().stream()
                .map(response -> (SoapUITreeNode) new AbstractModelItemTreeNode<>(response, getModelItem(), getTreeModel()) {
                }).toList();
    }
}
