/*
 * Static helpers over the model. They find the selected item's project by walking up parents, make
 * a random id, and search a workspace's projects for an item with a given id.
 */
package com.eviware.soapui.model.support;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.ready.ui.SelectedModelItemProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ModelSupport {
    private ModelSupport() {
    }

    /**
     * The project of the item selected in the navigator; null when nothing in a project is selected.
     */
    public static Project getSelectedProject() {
        // A selected project is returned itself. If no Project is found above the selection, item
        // ends as null and the cast gives null.
        ModelItem item = SelectedModelItemProvider.getInstance().getSelectedModelItem();
        while (item != null && !(item instanceof Project)) {
            item = item.getParent();
        }
        return (Project) item;
    }

    public static String generateModelItemID() {
        // A random UUID in its 36-character text form; it is not checked against existing ids.
        return UUID.randomUUID().toString();
    }

    /**
     * The open project, or API, virtual service, test suite, test case or test step in one, with
     * the id; null when there is none.
     */
    public static ModelItem findModelItemById(String id, Workspace workspace) {
        // Each project is cast to WsdlProject, so a project of another implementation throws
        // ClassCastException.
        for (Project project : workspace.getProjectList()) {
            WsdlProject wsdlProject = (WsdlProject) project;
            // List.of gives an immutable one-element list, so it is copied into an ArrayList
            // before more items are added.
            List<ModelItem> items = new ArrayList<>(List.of(wsdlProject));
            items.addAll(wsdlProject.getInterfaceList());
            items.addAll(wsdlProject.getRestMockServiceList());
            items.addAll(wsdlProject.getMockServiceList());
            // Suites, cases and steps are added depth first, so a suite comes before its cases and
            // a case before its steps.
            for (WsdlTestSuite testSuite : wsdlProject.getTestSuiteList()) {
                items.add(testSuite);
                for (WsdlTestCase testCase : testSuite.getTestCaseList()) {
                    items.add(testCase);
                    items.addAll(testCase.getTestStepList());
                }
            }
            for (ModelItem item : items) {
                // All of a project's items are collected before any are compared. id.equals means
                // a null id throws. The first match wins: the project, then its APIs, then its
                // virtual services, then the test tree.
                if (id.equals(item.getId())) {
                    return item;
                }
            }
        }
        return null;
    }
}
