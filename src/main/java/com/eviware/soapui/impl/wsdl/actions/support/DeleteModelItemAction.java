/*
 * After a confirmation prompt, closes the desktop panels depending on the item, then asks the
 * item's owner in the model to remove it. The owner is chosen by the item's runtime type. The
 * instanceof chain is checked in order and the first matching branch wins. Panels are closed
 * before the type is checked, so an item that matches no branch ends in an
 * IllegalArgumentException with its panels already closed.
 */
package com.eviware.soapui.impl.wsdl.actions.support;

import com.eviware.soapui.impl.graphql.GraphQLOperation;
import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.multiconfiguration.grpc.GrpcRequest;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.ApplicationEnvironment;

/**
 * Removes an API, REST resource, method or request, SOAP request, a test suite, test case, test
 * step, security test, virtual service or virtual action after the user confirms, closing the
 * desktop panels that show it or its children.
 */
public class DeleteModelItemAction extends AbstractSoapUIAction<AbstractWsdlModelItem<?>> {

    public DeleteModelItemAction() {
        super("Delete", "Removes this item");
    }

    @Override
    public void perform(AbstractWsdlModelItem<?> modelItem, Object param) {
        // Declining returns before any panel or model change.
        if (!UISupport.confirm("Delete [" + modelItem.getName() + "]?", "Delete")) {
            return;
        }
        // Runs for every item type, before the model changes.
        ApplicationEnvironment.getDesktop().closeDependantPanels(modelItem);
        if (modelItem instanceof WsdlTestSuite testSuite) {
            testSuite.getProject().removeTestSuite(testSuite);
        } else if (modelItem instanceof WsdlTestCase testCase) {
            testCase.getTestSuite().removeTestCase(testCase);
        } else if (modelItem instanceof WsdlTestStep testStep) {
            testStep.getTestCase().removeTestStep(testStep);
        } else if (modelItem instanceof AbstractInterface<?, ?> iface) {
            // AbstractInterface covers any API type the project holds; the project removes it
            // directly.
            iface.getProject().removeInterface(iface);
        } else if (modelItem instanceof RestResource resource) {
            resource.getService().removeResource(resource);
        } else if (modelItem instanceof RestMethod method) {
            method.getResource().removeMethod(method);
        } else if (modelItem instanceof RestRequest request && request.getRestMethod() != null
                && request.getParent() == request.getRestMethod()) {
            request.getRestMethod().removeRequest(request);
        } else if (modelItem instanceof GrpcRequest request) {
            request.getOperation().removeRequest(request);
        } else if (modelItem instanceof GraphQLOperation operation) {
            operation.getOperationGroup().removeOperation(operation);
        } else if (modelItem instanceof GraphQLRequest request) {
            request.getOperation().removeRequest(request);
        } else if (modelItem instanceof WsdlRequest request && request.getParent() == request.getOperation()) {
            request.getOperation().removeRequest(request);
        } else if (modelItem instanceof SecurityTest securityTest) {
            securityTest.getTestCase().removeSecurityTest(securityTest);
        } else if (modelItem instanceof RestMockService mockService) {
            mockService.getProject().removeRestMockService(mockService);
        } else if (modelItem instanceof WsdlMockService mockService) {
            mockService.getProject().removeMockService(mockService);
        } else if (modelItem instanceof RestMockAction mockAction) {
            mockAction.getMockService().removeMockAction(mockAction);
        } else {
            // Reached by any other model item type, after the user already confirmed.
            throw new IllegalArgumentException("Cannot delete [" + modelItem.getName() + "]");
        }
    }
}
