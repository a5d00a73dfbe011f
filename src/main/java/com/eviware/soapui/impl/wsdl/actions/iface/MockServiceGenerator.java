/*
 * Holds the generation flow shared by both kinds of virtual service. generate picks a target
 * service, lets the subclass's filler populate it, then opens it on the desktop. The target is
 * either an existing service picked from a list, or a new one made through the subclass's creator.
 * A new service needs a name prompt, a uniqueness check and a free port. A null from any step
 * stops the whole flow before any filling.
 */
package com.eviware.soapui.impl.wsdl.actions.iface;

import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.utils.MachineResourceService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * What the generators of virtual services share: asking for the service to fill, a new one or one
 * of the project's, and opening it when filled.
 */
abstract class MockServiceGenerator<S extends AbstractHttpMockService<?, ?>> {
    static final String TITLE = "Generate Virtual Service";
    static final String NEW_SERVICE = "New virtual service";

    /**
     * Finds ports for new services; the subclass constructor supplies it.
     */
    private final MachineResourceService machineResourceService;

    MockServiceGenerator(MachineResourceService machineResourceService) {
        this.machineResourceService = machineResourceService;
    }

    /**
     * Fills the chosen service and opens it; null when the user cancels.
     */
    S generate(Interface<?> api, WsdlProject project, List<S> services, boolean canAddToExisting, String suggestedName,
               Function<String, S> creator, Consumer<S> filler) {
        S mockService = chooseMockService(api, project, services, canAddToExisting, suggestedName, creator);
        if (mockService != null) {
            // The same filler runs whether the service is new or already existed. Filling happens
            // before the panel is opened.
            filler.accept(mockService);
            ApplicationEnvironment.getDesktop().showDesktopPanel(mockService);
        }
        return mockService;
    }

    /**
     * Offers the existing services when allowed, else or on "New virtual service" asks for a name
     * and makes a service of that name on a free port. Null when the user cancels.
     */
    private S chooseMockService(Interface<?> api, WsdlProject project, List<S> services, boolean canAddToExisting,
                                String suggestedName, Function<String, S> creator) {
        if (canAddToExisting && !services.isEmpty()) {
            // Option 0 is always NEW_SERVICE, followed by the services in list order, so option i
            // maps to services.get(i - 1). For example, options [New, A, B] with B chosen give
            // index 2, which selects services.get(1).
            List<String> options = new ArrayList<>(List.of(NEW_SERVICE));
            services.forEach(service -> options.add(service.getName()));
            Object choice = UISupport.prompt("Add to virtual service", TITLE, options.toArray());
            if (choice == null) {
                return null;
            }
            if (!NEW_SERVICE.equals(choice)) {
                return services.get(options.indexOf(choice) - 1);
            }
        }
        // Reached when adding to an existing service is not allowed, when there are no services,
        // or when the user chose the new-service option. Without a suggested name, the default is
        // the API name plus " Virtual Service".
        String name = ModelItemNames.prompt("Specify name of the virtual service", TITLE,
                suggestedName != null ? suggestedName : api.getName() + " Virtual Service");
        if (name == null) {
            return null;
        }
        // Uniqueness is checked only against the services of this kind that were passed in.
        if (!ModelItemNamer.isUnique(name, services)) {
            UISupport.showErrorMessage("A virtual service named [" + name + "] already exists");
            return null;
        }
        // Ports of both REST and SOAP services in the project count as taken. A new service of
        // either kind therefore avoids ports already held by the other kind. The search starts at
        // DEFAULT_PORT.
        List<Integer> takenPorts = Stream.concat(project.getRestMockServiceList().stream(), project.getMockServiceList().stream())
                .map(AbstractHttpMockService::getPort).toList();
        S service = creator.apply(name);
        // The creator makes the service first; the port is assigned afterwards.
        service.setPort(machineResourceService.findFreePort(AbstractHttpMockService.DEFAULT_PORT, takenPorts));
        return service;
    }
}
