/*
 * Builds a test case's node with one TestStepTreeNode per step, registers those in the tree model,
 * and then keeps the children matched to the case by listening to the case's test suite. That
 * listener hears about steps in every case of the suite, so each callback first checks which case
 * the step belongs to. release must be called to take the listener off the suite again.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuiteListener;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;

/**
 * A test case and its steps; step changes come through the listener of its test suite.
 */
public class TestCaseTreeNode extends AbstractModelItemTreeNode<WsdlTestCase> implements TestSuiteListener {

    public TestCaseTreeNode(WsdlTestCase testCase, SoapUITreeModel treeModel) {
        super(testCase, testCase.getTestSuite(), treeModel);
        for (WsdlTestStep testStep : testCase.getTestStepList()) {
            childNodes.add(new TestStepTreeNode(testStep, treeModel));
        }
        // The starting children are put straight into childNodes, so they are registered with the
        // tree model here, in one call.
        treeModel.mapModelItems(childNodes);
        // The listener is attached last, so no step event reaches the node before its starting
        // children exist and are registered.
        testCase.getTestSuite().addTestSuiteListener(this);
    }

    @Override
    public void testStepAdded(TestStep testStep, int index) {
        // This is an identity check, because the suite reports steps of all its cases. The index
        // is the step's position within this case and is used as the child index.
        if (testStep.getTestCase() == getModelItem()) {
            addChildNode(index, new TestStepTreeNode((WsdlTestStep) testStep, getTreeModel()));
        }
    }

    @Override
    public void testStepRemoved(TestStep testStep, int index) {
        if (testStep.getTestCase() == getModelItem()) {
            // Removal goes by the step item itself; the index passed in is not used.
            removeChildNode(testStep);
        }
    }

    @Override
    public void release() {
        // The node leaves the suite before the base release, so no later step event reaches a
        // released node.
        getModelItem().getTestSuite().removeTestSuiteListener(this);
        super.release();
    }
}
