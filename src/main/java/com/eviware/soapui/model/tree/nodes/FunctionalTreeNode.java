/*
 * Gives the project's FunctionalModelItem a node with one test suite node per suite. It keeps that
 * list in step with suites the project adds or removes, placing each at the suite's position in
 * the project's list.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;

/**
 * A project's "Functional Tests": its test suites.
 */
public class FunctionalTreeNode extends AbstractModelItemTreeNode<FunctionalModelItem> implements ProjectListener {
    public static final String FUNCTIONAL_TREE_NODE_ACTIONS = "FunctionalModelItemActions";

    FunctionalTreeNode(WsdlProject project, SoapUITreeModel treeModel) {
        // The parent item is the project, so this node's parent is the project's node.
        super(project.getFunctionalModelItem(), project, treeModel);
        for (WsdlTestSuite testSuite : project.getTestSuiteList()) {
            childNodes.add(new TestSuiteTreeNode(testSuite, treeModel));
        }
        treeModel.mapModelItems(childNodes);
        project.addProjectListener(this);
    }

    @Override
    public void testSuiteAdded(TestSuite testSuite) {
        // The position is the suite's index in the project's list, so the suite must already be in
        // that list.
        addChildNode(getModelItem().getProject().getTestSuiteList().indexOf(testSuite),
                new TestSuiteTreeNode((WsdlTestSuite) testSuite, getTreeModel()));
    }

    @Override
    public void testSuiteRemoved(TestSuite testSuite) {
        removeChildNode(testSuite);
    }

    @Override
    public ActionList getActions() {
        // Actions come from the named group and are built for the project, not for the functional
        // item.
        return ActionListBuilder.buildActions(FUNCTIONAL_TREE_NODE_ACTIONS, getModelItem().getProject(), true);
    }

    @Override
    public void release() {
        getModelItem().getProject().removeProjectListener(this);
        super.release();
    }
}
