/*
 * Shows a REST mock service under its project, with one RestMockActionTreeNode per mock action.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;

import java.util.List;

public class RestMockServiceTreeNode extends MockContainerTreeNode<RestMockService> {

    public RestMockServiceTreeNode(RestMockService mockService, SoapUITreeModel treeModel) {
        // The project is the parent item, and the mock-actions property name is handed to
        // MockContainerTreeNode with it.
        super(mockService, mockService.getProject(), treeModel, RestMockService.MOCK_ACTIONS_PROPERTY);
    }

    @Override
    protected List<SoapUITreeNode> buildChildNodes() {
        // Action nodes follow the order of getMockOperationList, and the returned list cannot be
        // modified.
        return getModelItem().getMockOperationList().stream()
                .map(action -> (SoapUITreeNode) new RestMockActionTreeNode(action, getTreeModel())).toList();
    }
}
