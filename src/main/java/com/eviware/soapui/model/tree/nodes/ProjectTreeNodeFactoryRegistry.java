/*
 * Holds a single shared factory that makes a project's tree node from a project and the tree
 * model. getFactory always returns that same instance, and its lambda casts the project to
 * WsdlProject.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.tree.SoapUITreeModel;

/**
 * Makes the tree node of a project.
 */
public final class ProjectTreeNodeFactoryRegistry {
    /**
     * A project that is not a WsdlProject fails here with a ClassCastException when a node is
     * made, not when the factory is fetched.
     */
    private static final ProjectTreeNodeFactory FACTORY = (project, treeModel) -> new ProjectTreeNode((WsdlProject) project, treeModel);

    /**
     * Private so that the class has no instances and is reached only through getFactory.
     */
    private ProjectTreeNodeFactoryRegistry() {
    }

    public static ProjectTreeNodeFactory getFactory() {
        return FACTORY;
    }

    public interface ProjectTreeNodeFactory {
        ProjectTreeNode createProjectTreeNode(Project project, SoapUITreeModel treeModel);
    }
}
