/*
 * Generates SOAP virtual operations for an interface through the shared generator. The creator
 * adds a new SOAP virtual service to the project. The filler adds one virtual operation, with a
 * single response "Response 1", for each interface operation that the chosen service does not
 * answer yet.
 */
package com.eviware.soapui.impl.wsdl.actions.iface;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.welvitro.ready.core.utils.MachineResourceService;

import javax.annotation.Nullable;

/**
 * Makes a SOAP virtual service of an interface, or adds to one: a virtual operation per operation
 * of the interface, answering with a sample of its response message.
 */
public class SoapMockServiceGenerator extends MockServiceGenerator<WsdlMockService> {

    public SoapMockServiceGenerator(MachineResourceService machineResourceService) {
        super(machineResourceService);
    }

    /**
     * Null when the user cancels. Operations that the service already answers are left as they
     * are.
     */
    public WsdlMockService generateMockService(WsdlInterface iface, boolean canAddToExisingVirt,
                                               @Nullable String suggestedVirtName) {
        WsdlProject project = iface.getProject();
        return generate(iface, project, project.getMockServiceList(), canAddToExisingVirt, suggestedVirtName,
                project::addNewMockService, mockService -> {
                    for (WsdlOperation operation : iface.getOperationList()) {
                        // An operation counts as answered only when a virtual operation refers to
                        // the same operation object (compared with ==). Repeated generation leaves
                        // existing virtual operations and their responses as they are.
                        if (mockService.getMockOperationList().stream().noneMatch(mockOperation -> mockOperation.getOperation() == operation)) {
                            // The response's content is whatever operation.createResponse(true)
                            // returns.
                            mockService.addNewMockOperation(operation).addNewMockResponse("Response 1", operation.createResponse(true));
                        }
                    }
                });
    }
}
