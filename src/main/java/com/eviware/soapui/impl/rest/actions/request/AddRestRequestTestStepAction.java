/*
 * Adds a REST request test step chosen from the project's REST requests. Both constructors pass
 * the base action a title, a description, the target and request (null in the no-argument form),
 * the step type, the step config factory and a function from project to choices. That function
 * walks every REST service, its resources and their methods, and offers the first request of each
 * method that has one, keyed by a label.
 */
package com.eviware.soapui.impl.rest.actions.request;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.actions.testcase.AbstractAddRequestTestStepAction;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.model.ModelItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds a REST request step, a copy of an API request, to a test case.
 */
public class AddRestRequestTestStepAction extends AbstractAddRequestTestStepAction<RestRequest> {

    public AddRestRequestTestStepAction() {
        this(null, null);
    }

    public AddRestRequestTestStepAction(ModelItem target, RestRequest request) {
        super("New REST Request Step", "Adds a step that sends a REST request of the project", target, request,
                RestTestRequestStep.TYPE, RestTestRequestStep::createConfig, project -> {
                    // Insertion order keeps the order of the walk; a later method with the same
                    // label replaces the earlier one's request in the same position.
                    Map<String, RestRequest> methods = new LinkedHashMap<>();
                    project.getInterfaceList().stream().filter(AbstractRestService.class::isInstance)
                            .flatMap(service -> ((AbstractRestService) service).getOperationList().stream())
                            .flatMap(resource -> resource.getRestMethodList().stream())
                            .filter(method -> !method.getRequestList().isEmpty())
                            .forEach(method -> methods.put(label(method), method.getRequestList().get(0)));
                    return methods;
                });
    }

    private static String label(RestMethod method) {
        return method.getInterface().getName() + " " + method.getMethod() + " " + method.getResource().getFullPath();
    }
}
