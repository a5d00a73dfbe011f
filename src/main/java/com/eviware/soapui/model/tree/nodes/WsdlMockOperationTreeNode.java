/*
 * Shows a WSDL mock operation under its mock service, with one child per mock response. The
 * mock-responses property name goes to MockContainerTreeNode with the operation and its service.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockOperation;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;

import java.util.List;

public class WsdlMockOperationTreeNode extends MockContainerTreeNode<WsdlMockOperation> {

    public WsdlMockOperationTreeNode(WsdlMockOperation operation, SoapUITreeModel treeModel) {
        super(operation, operation.getMockService(), treeModel, WsdlMockOperation.MOCK_RESPONSES_PROPERTY);
    }

    @Override
    protected List<SoapUITreeNode> buildChildNodes() {
        // Responses become anonymous AbstractModelItemTreeNode subclasses with the operation as
        // parent, in getMockResponses order; the returned list cannot be modified.
        return getModelItem().getMockResponses().stream()
                .map(response -> (SoapUITreeNode) new AbstractModelItemTreeNode<>(response, getModelItem(), getTreeModel()) {
                }).toList();
    }
}
