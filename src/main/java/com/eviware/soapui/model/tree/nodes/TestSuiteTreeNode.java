/*
 * Builds a test suite's node with one TestCaseTreeNode per case and listens to the suite to add or
 * remove case nodes as cases change. release takes that listener off the suite.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuiteListener;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;

public class TestSuiteTreeNode extends AbstractModelItemTreeNode<WsdlTestSuite> implements TestSuiteListener {

    public TestSuiteTreeNode(WsdlTestSuite testSuite, SoapUITreeModel treeModel) {
        // The parent item is the project's functional model item rather than the project itself.
        super(testSuite, testSuite.getProject().getFunctionalModelItem(), treeModel);
        for (WsdlTestCase testCase : testSuite.getTestCaseList()) {
            childNodes.add(new TestCaseTreeNode(testCase, treeModel));
        }
        // The starting children are registered before the listener is attached, so no case event
        // comes before them.
        treeModel.mapModelItems(childNodes);
        testSuite.addTestSuiteListener(this);
    }

    @Override
    public void testCaseAdded(TestCase testCase) {
        // The child index is the case's position in the suite's current list; for example, a case
        // that now stands third gives index 2.
        addChildNode(getModelItem().getTestCaseList().indexOf(testCase),
                new TestCaseTreeNode((WsdlTestCase) testCase, getTreeModel()));
    }

    @Override
    public void testCaseRemoved(TestCase testCase) {
        // Removal goes by the case item, not by a position.
        removeChildNode(testCase);
    }

    @Override
    public void release() {
        getModelItem().removeTestSuiteListener(this);
        super.release();
    }
}
