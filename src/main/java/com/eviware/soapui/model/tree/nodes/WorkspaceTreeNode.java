/*
 * Roots the tree at the workspace, with one ProjectTreeNode per open project. It listens to the
 * workspace to add or remove project nodes as projects come and go, and release takes that
 * listener off. The parent item is null, because the workspace has none.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.model.workspace.WorkspaceListener;

public class WorkspaceTreeNode extends AbstractModelItemTreeNode<Workspace> implements WorkspaceListener {

    public WorkspaceTreeNode(Workspace workspace, SoapUITreeModel treeModel) {
        super(workspace, null, treeModel);
        for (Project project : workspace.getProjectList()) {
            // Every project is cast to WsdlProject, so a project of any other type stops the root
            // from being built.
            childNodes.add(new ProjectTreeNode((WsdlProject) project, treeModel));
        }
        treeModel.mapModelItems(childNodes);
        // The listener is attached only after the starting children are registered.
        workspace.addWorkspaceListener(this);
    }

    /**
     * Never a leaf, so that the tree keeps the root expanded while there are no projects.
     */
    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public void projectAdded(Project project) {
        // The position comes from the workspace's current project list; for example, a project
        // that follows two others is placed at index 2.
        addChildNode(getModelItem().getProjectList().indexOf(project), new ProjectTreeNode((WsdlProject) project, getTreeModel()));
    }

    @Override
    public void projectRemoved(Project project) {
        // Removal goes by the project item itself.
        removeChildNode(project);
    }

    @Override
    public void release() {
        getModelItem().removeWorkspaceListener(this);
        super.release();
    }
}
