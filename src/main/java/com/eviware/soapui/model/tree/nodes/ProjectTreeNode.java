/*
 * Builds a project's node with its children in a fixed order, and registers one internal listener
 * on the project and on each test suite. Project events insert or remove interface and virtual
 * service nodes at indexes computed from that order. Suite and test case events are forwarded as
 * security test changes to the Security Tests node.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteListener;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.security.SecurityTest;

/**
 * A project: its APIs, its Functional Tests node with the test suites, its virtual services, then
 * its Security Tests node, which this node keeps up to date with the security tests of every suite.
 */
public class ProjectTreeNode extends AbstractModelItemTreeNode<WsdlProject> {
    /**
     * One instance serves the project and every suite, so the same object can be unsubscribed from
     * each.
     */
    private final InternalListener listener = new InternalListener();
    private final SecurityTestsTreeNode securityTestsTreeNode;

    public ProjectTreeNode(WsdlProject project, SoapUITreeModel treeModel) {
        super(project, project.getWorkspace(), treeModel);
        for (AbstractInterface<?, ?> iface : project.getInterfaceList()) {
            childNodes.add(new ApiTreeNode(iface, treeModel));
        }
        // The child order is interfaces, this one Functional Tests node, REST virtual services,
        // SOAP virtual services, then Security Tests; mockServiceAdded counts on it.
        childNodes.add(new FunctionalTreeNode(project, treeModel));
        // Suites are listened to so that their security test changes reach the Security Tests
        // node.
        project.getTestSuiteList().forEach(testSuite -> testSuite.addTestSuiteListener(listener));
        for (RestMockService mockService : project.getRestMockServiceList()) {
            childNodes.add(new RestMockServiceTreeNode(mockService, treeModel));
        }
        for (WsdlMockService mockService : project.getMockServiceList()) {
            childNodes.add(new WsdlMockServiceTreeNode(mockService, treeModel));
        }
        securityTestsTreeNode = new SecurityTestsTreeNode(this);
        childNodes.add(securityTestsTreeNode);
        // The project node itself is mapped by whoever creates it.
        treeModel.mapModelItems(childNodes);
        project.addProjectListener(listener);
    }

    public WsdlProject getProject() {
        return getModelItem();
    }

    @Override
    public void release() {
        getProject().removeProjectListener(listener);
        // Only suites in the project's list at release time are unsubscribed.
        getProject().getTestSuiteList().forEach(testSuite -> testSuite.removeTestSuiteListener(listener));
        super.release();
    }

    private class InternalListener implements ProjectListener, TestSuiteListener {
        @Override
        public void testSuiteAdded(TestSuite testSuite) {
            testSuite.addTestSuiteListener(this);
            // A new suite's existing security tests are reported as added, one by one.
            testSuite.getTestCaseList().forEach(testCase -> testCase.getSecurityTestList().forEach(this::securityTestAdded));
        }

        @Override
        public void interfaceAdded(Interface<?> iface) {
            // Interfaces come first, so an interface's index in the project's list is its child
            // index.
            addChildNode(getProject().getInterfaceList().indexOf(iface), new ApiTreeNode(iface, getTreeModel()));
        }

        @Override
        public void interfaceRemoved(Interface<?> iface) {
            removeChildNode(iface);
        }

        @Override
        public void testSuiteRemoved(TestSuite testSuite) {
            testSuite.removeTestSuiteListener(this);
            // Each test case of the suite is treated as removed, which removes its security tests.
            testSuite.getTestCaseList().forEach(this::testCaseRemoved);
        }

        @Override
        public void mockServiceAdded(MockService mockService) {
            WsdlProject project = getProject();
            // This is the index of the first virtual service: all interfaces plus the Functional
            // Tests node. With two interfaces and one REST service, a SOAP service first in its
            // list goes at 2 + 1 + 1 + 0 = 4.
            int index = project.getInterfaceList().size() + 1;
            if (mockService instanceof WsdlMockService soapService) {
                addChildNode(index + project.getRestMockServiceList().size() + project.getMockServiceList().indexOf(soapService),
                        new WsdlMockServiceTreeNode(soapService, getTreeModel()));
            } else {
                // Any other mock service is cast to RestMockService and placed by its index among
                // the REST services.
                addChildNode(index + project.getRestMockServiceList().indexOf(mockService),
                        new RestMockServiceTreeNode((RestMockService) mockService, getTreeModel()));
            }
        }

        @Override
        public void mockServiceRemoved(MockService mockService) {
            removeChildNode(mockService);
        }

        @Override
        public void testCaseRemoved(TestCase testCase) {
            testCase.getSecurityTestList().forEach(this::securityTestRemoved);
        }

        @Override
        public void securityTestAdded(SecurityTest securityTest) {
            securityTestsTreeNode.securityTestInserted(securityTest);
        }

        @Override
        public void securityTestRemoved(SecurityTest securityTest) {
            securityTestsTreeNode.securityTestRemoved(securityTest);
        }
    }
}
