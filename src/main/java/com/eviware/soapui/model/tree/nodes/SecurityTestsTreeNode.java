/*
 * Shows a project's security tests as one flat tree level under the project node. The constructor
 * collects every security test from each test case of each test suite and registers the child
 * nodes with the tree model. The insert and remove handlers keep the child list in step with the
 * model and fire tree notifications. Release tears down the children before the base node. The
 * node also supplies its context actions and a single hover action that starts creating a new
 * security test.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.tree.nodes.support.SecurityTestsModelItem;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.action.NavigatorActionDescription;
import com.eviware.soapui.support.action.NavigatorActionProvider;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.tree.nodes.action.QuickAddNavigatorAction;
import com.welvitro.ready.core.Registries;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class SecurityTestsTreeNode extends AbstractModelItemTreeNode<SecurityTestsModelItem>
		implements NavigatorActionProvider {
	public static final String SECURITY_TESTS_TREE_NODE_ACTIONS = "SecurityTestsModelItemActions";
	private final ProjectTreeNode projectTreeNode;
	private List<SecurityTestTreeNode> securityTestNodes = new ArrayList<>();

	SecurityTestsTreeNode( ProjectTreeNode projectTreeNode )
	{
		super( projectTreeNode.getProject().getSecurityTestsModelItem(), projectTreeNode.getProject(),
				projectTreeNode.getTreeModel() );
		this.projectTreeNode = projectTreeNode;

		for( TestSuite testSuite : projectTreeNode.getProject().getTestSuiteList() )
		{
			for( TestCase testCase : testSuite.getTestCaseList() )
			{
				for( SecurityTest securityTest : testCase.getSecurityTestList() )
				{
					// Each child gets this node's model item as its parent, not its test case, so
					// tests from all suites sit side by side under this one grouping node.
					securityTestNodes.add( new SecurityTestTreeNode( securityTest, getModelItem(), getTreeModel() ) );
				}
			}
		}

		// Mapping the nodes lets treeModel.getTreeNode(securityTest) find them later, which
		// securityTestRemoved relies on.
		getTreeModel().mapModelItems( securityTestNodes );
	}

	@Override
	public int getChildCount()
	{
		return securityTestNodes.size();
	}

	@Override
	public int getIndexOfChild( Object child )
	{
		return securityTestNodes.indexOf( child );
	}

	@Override
	public SoapUITreeNode getChildNode( int index )
	{
		return securityTestNodes.get( index );
	}

	@Override
	public SoapUITreeNode getParentTreeNode()
	{
		return projectTreeNode;
	}

	public void securityTestInserted( SecurityTest securityTest )
	{
		SoapUITreeModel treeModel = getTreeModel();

		SecurityTestTreeNode securityTestTreeNode = new SecurityTestTreeNode( securityTest, getModelItem(), treeModel );
		securityTestNodes.add( securityTestTreeNode );
		// The node is added to the list before listeners are told, so getChildCount and
		// getIndexOfChild already include it.
		treeModel.notifyNodeInserted( securityTestTreeNode );
		treeModel.notifyNodeChanged( this );
	}

	public void securityTestRemoved( SecurityTest securityTest )
	{
		SoapUITreeModel treeModel = getTreeModel();

		SoapUITreeNode treeNode = treeModel.getTreeNode( securityTest );
		// If the test has no mapped node (null), nothing happens. Only a mapped node that is not
		// one of these children throws.
		if( securityTestNodes.contains( treeNode ) )
		{
			// Listeners are notified while the node is still in the list, so its index can still
			// be found.
			treeModel.notifyNodeRemoved( treeNode );
			securityTestNodes.remove( treeNode );
		}
		else if( treeNode != null )
		{
			throw new RuntimeException( "Removing an unknown security test." );
		}
	}

	@Override
	public void release()
	{
		for( SecurityTestTreeNode securityTestNode : securityTestNodes )
		{
			securityTestNode.release();
		}

		// The children are released first, while the list still holds them, and the list is
		// emptied only after the base release.
		super.release();
		securityTestNodes.clear();
	}

	@Override
	public ActionList getActions()
	{
		return ActionListBuilder.buildActions( SECURITY_TESTS_TREE_NODE_ACTIONS, projectTreeNode.getProject(), true );
	}

	@Override
	public int getNodeHoverActionCount()
	{
		return 1;
	}

	@Nullable
	@Override
	public NavigatorActionDescription getNodeHoverActionDescription( int actionIdx )
	{
		// Only index 0 is valid, which matches the count of 1 above. Any other index gets null.
		if( actionIdx == 0 )
		{
			return new QuickAddNavigatorAction();
		}
		return null;
	}

	@Override
	public boolean performHoverAction( int actionIdx, int x, int y )
	{
		if( actionIdx == 0 )
		{
			Registries.getActionRegistry().getAction( "ProjectOverviewNewSecurityTestAction" )
					.perform( projectTreeNode.getProject(), null );
		}
		// Returns true for every index, even when no action ran.
		return true;
	}
}
