/*
 * Hands a SOAP interface to a new GenerateMockServiceAction, passing on the caller's flag for
 * adding to an existing virtual service.
 */
package com.welvitro.servicev;

import com.eviware.soapui.impl.wsdl.WsdlInterface;

/**
 * The SOAP API flyout's Generate Virtual Service.
 */
public class GenerateSoapMockServiceNavigatorFlyoutAction {

    public void perform(WsdlInterface iface, boolean canAddToExistingVirt) {
        new GenerateMockServiceAction().generateMockService(iface, canAddToExistingVirt, null);
    }
}
