/*
 * Stands for a project's functional tests as a model item of its own. Its name and icon are fixed,
 * while its id and description are derived from the project, which is also its parent. It also
 * builds the menu action that adds a test suite to that project.
 */
package com.eviware.soapui.model.tree.nodes.support;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.AddNewTestSuiteAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * The item behind a project's "Functional Tests" node, which holds the project's test suites.
 */
public class FunctionalModelItem implements ModelItem {
    /**
     * Every derived value reads this project on each call, so later changes to the project's name
     * or id show through.
     */
    private final WsdlProject project;

    public FunctionalModelItem(WsdlProject project) {
        this.project = project;
    }

    public WsdlProject getProject() {
        return project;
    }

    /**
     * Each call returns a new action labelled "Test Suite"; performing it runs
     * AddNewTestSuiteAction on this project, passing null as the second argument.
     */
    public AbstractAction buildAddTestSuiteAction() {
        return new AbstractAction("Test Suite") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new AddNewTestSuiteAction().perform(project, null);
            }
        };
    }

    /**
     * The project's id followed by "soapui", the form the tour gives the functional item's panel.
     */
    @Override
    public String getId() {
        // For example, a project with id p1 gives p1soapui, which differs from the id of the
        // security-tests item for the same project.
        return project.getId() + "soapui";
    }

    @Override
    public String getName() {
        return "Functional Tests";
    }

    @Override
    public String getDescription() {
        // Built on each call, so a renamed project shows at once; a project named Orders gives
        // "Functional Tests of Orders".
        return "Functional tests of " + project.getName();
    }

    @Override
    public ImageIcon getIcon() {
        return UISupport.createImageIcon("/functional_tests.png");
    }

    @Override
    public ModelItem getParent() {
        return project;
    }
}
