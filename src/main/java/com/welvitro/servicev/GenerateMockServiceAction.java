/*
 * Adds an action for API interfaces that generates a virtual service from them. perform hands off
 * to generateMockService, which picks a REST or SOAP generator by the interface's runtime type. It
 * passes each generator the same MachineResourceService, either injected through the constructor
 * or created by the no-argument one. It also passes the caller's choice about adding to an
 * existing virtual service and the name to suggest, which may be null.
 */
package com.welvitro.servicev;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.actions.iface.RestMockServiceGenerator;
import com.eviware.soapui.impl.wsdl.actions.iface.SoapMockServiceGenerator;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.utils.MachineResourceService;

import javax.annotation.Nullable;

@ActionConfiguration(targetType = Interface.class)
public class GenerateMockServiceAction extends AbstractSoapUIAction<Interface> {

    public static final String SOAP_UI_ACTION_ID = "GenerateMockServiceAction";

    private final MachineResourceService machineResourceService;

    public GenerateMockServiceAction() {
        this(new MachineResourceService());
    }

    public GenerateMockServiceAction(MachineResourceService machineResourceService) {
        super("Generate Virtual Service", " button. Generates a virtual service from API");
        this.machineResourceService = machineResourceService;
    }

    @Override
    public void perform( Interface target, Object param ) {
        // The action path always allows adding to an existing virtual service and suggests no
        // name.
        generateMockService(target, true, null);
    }

    public void generateMockService(Interface target, boolean canAddToExisingVirt,
                                    @Nullable String suggestedVirtName) {
        // The runtime type decides the generator, and a new generator is built on every call.
        if( target instanceof AbstractRestService ) {
            new RestMockServiceGenerator(machineResourceService).generateMockService((AbstractRestService) target, canAddToExisingVirt, suggestedVirtName);
        } else if( target instanceof WsdlInterface ) {
            new SoapMockServiceGenerator(machineResourceService).generateMockService((WsdlInterface) target, canAddToExisingVirt, suggestedVirtName);
        } else {
            // Any interface that is neither a REST service nor a WSDL interface is rejected here,
            // so callers must expect this unchecked exception.
            throw new UnsupportedOperationException("The interface " + target.getClass().getSimpleName() + " is not supported for " + "virtual service" + " generation");
        }
    }
}
