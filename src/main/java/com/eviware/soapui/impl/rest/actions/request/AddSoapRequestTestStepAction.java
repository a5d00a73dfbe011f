/*
 * Adds a SOAP request test step chosen from the project's SOAP requests. The constructors pass the
 * base action its title, target, request, step type, config factory and a function that walks
 * every WSDL interface of a project and offers the first request of each operation that has one.
 */
package com.eviware.soapui.impl.rest.actions.request;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.actions.testcase.AbstractAddRequestTestStepAction;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.model.ModelItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds a SOAP request step, a copy of an API request, to a test case.
 */
public class AddSoapRequestTestStepAction extends AbstractAddRequestTestStepAction<WsdlRequest> {

    public AddSoapRequestTestStepAction() {
        this(null, null);
    }

    public AddSoapRequestTestStepAction(ModelItem target, WsdlRequest request) {
        super("New SOAP Request Step", "Adds a step that sends a SOAP request of the project", target, request,
                WsdlTestRequestStep.TYPE, WsdlTestRequestStep::createConfig, project -> {
                    Map<String, WsdlRequest> operations = new LinkedHashMap<>();
                    project.getInterfaceList().stream().filter(WsdlInterface.class::isInstance)
                            .flatMap(iface -> ((WsdlInterface) iface).getOperationList().stream())
                            .filter(operation -> !operation.getRequestList().isEmpty())
                            .forEach(operation -> operations.put(operation.getInterface().getName() + " " + operation.getName(),
                                    operation.getRequestList().get(0)));
                    return operations;
                });
    }
}
