/*
 * Wraps one test step as a tree node whose parent item is the step's own test case, taken from the
 * step rather than from the caller.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;

public class TestStepTreeNode extends AbstractModelItemTreeNode<WsdlTestStep> {

    public TestStepTreeNode(WsdlTestStep testStep, SoapUITreeModel treeModel) {
        super(testStep, testStep.getTestCase(), treeModel);
    }
}
