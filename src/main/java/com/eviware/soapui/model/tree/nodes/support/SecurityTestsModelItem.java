/*
 * A model item standing for a project's security tests. Its name and icon are fixed, its id and
 * description are derived from the project, and the project is its parent.
 */
package com.eviware.soapui.model.tree.nodes.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.UISupport;

import javax.swing.ImageIcon;

/**
 * The item behind a project's "Security Tests" node, which gathers the security tests of all its
 * test cases.
 */
public class SecurityTestsModelItem implements ModelItem {
    private final Project project;

    public SecurityTestsModelItem(Project project) {
        this.project = project;
    }

    @Override
    public String getId() {
        // For example, a project with id p1 gives p1-security-tests, so this id never equals the
        // project's own id.
        return project.getId() + "-security-tests";
    }

    @Override
    public String getName() {
        return "Security Tests";
    }

    @Override
    public String getDescription() {
        // Built on each call, so it follows any rename of the project.
        return "Security tests of " + project.getName();
    }

    @Override
    public ImageIcon getIcon() {
        return UISupport.createImageIcon("/security_test.png");
    }

    @Override
    public ModelItem getParent() {
        return project;
    }
}
