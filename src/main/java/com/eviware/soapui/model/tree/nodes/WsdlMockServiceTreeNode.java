/*
 * Shows a WSDL mock service under its project, with one WsdlMockOperationTreeNode per mock
 * operation.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;

import java.util.List;

public class WsdlMockServiceTreeNode extends MockContainerTreeNode<WsdlMockService> {

    public WsdlMockServiceTreeNode(WsdlMockService mockService, SoapUITreeModel treeModel) {
        // The project is the parent item, and the mock-operations property name is handed to
        // MockContainerTreeNode with it.
        super(mockService, mockService.getProject(), treeModel, WsdlMockService.MOCK_OPERATIONS_PROPERTY);
    }

    @Override
    protected List<SoapUITreeNode> buildChildNodes() {
        // Operation nodes follow the order of getMockOperationList.
        return getModelItem().getMockOperationList().stream()
                .map(operation -> (SoapUITreeNode) new WsdlMockOperationTreeNode(operation, getTreeModel())).toList();
    }
}
