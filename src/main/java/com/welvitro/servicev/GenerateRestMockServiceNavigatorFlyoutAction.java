/*
 * Hands a REST service to a new GenerateMockServiceAction, passing on the caller's flag for adding
 * to an existing virtual service.
 */
package com.welvitro.servicev;

import com.eviware.soapui.impl.rest.AbstractRestService;

/**
 * The REST API flyout's Generate Virtual Service.
 */
public class GenerateRestMockServiceNavigatorFlyoutAction {

    public void perform(AbstractRestService service, boolean canAddToExistingVirt) {
        new GenerateMockServiceAction().generateMockService(service, canAddToExistingVirt, null);
    }
}
