/*
 * Models a REST virtual service stored in a RESTMockServiceConfig, holding one RestMockAction per
 * action element in the same order. The inherited HTTP handling asks hasMatchingOperation whether
 * a servlet request belongs here and builds a RestMockRequest through createMockRequest. It then
 * answers through createMockResult, which picks the first action whose method and resource path
 * match and lets that action dispatch. Actions are added to and removed from the wrapper list and
 * the config together, with a property change fired each time.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.config.ConditionalMatchConfigurationConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockServiceConfig;
import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfiguration;
import com.eviware.soapui.impl.rest.RestRequestInterface.HttpMethod;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.testsuite.TestRunnable;
import com.eviware.soapui.ready.virt.headervalidator.AbstractHeaderValidatorContainer;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.Logging;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A REST virtual service: its actions, each answering one method and resource path below the
 * service path, and how their conditional matches are checked.
 */
public class RestMockService extends AbstractHttpMockService<RestMockAction, RESTMockServiceConfig> implements TestRunnable {
    public static final String MOCK_ACTIONS_PROPERTY = RestMockService.class.getName() + "@mockActions";
    /**
     * System properties that, when set, override the signature checks of the conditional match
     * configuration.
     */
    private static final String VERIFY_SIGNATURES_VM_OPTION = "readyapi.verify.signatures";
    private static final String VERIFY_SIGNATURES_HEADERS_VM_OPTION = "readyapi.verify.signatures.headers";

    private final WsdlProject project;
    /**
     * Entry i wraps the config's action element i.
     */
    private final List<RestMockAction> mockActions = new ArrayList<>();
    private ConditionalMatchConfiguration conditionalMatchConfiguration;
    private RestMockResponse selectedRouteToLiveResponse;

    public RestMockService(WsdlProject project, RESTMockServiceConfig config) {
        super(config, project, "/rest_virt_service.png");
        this.project = project;
        for (RESTMockActionConfig actionConfig : config.getRestMockActionList()) {
            mockActions.add(new RestMockAction(this, actionConfig));
        }
    }

    public WsdlProject getProject() {
        return project;
    }

    /**
     * Starts the service; null when it cannot start.
     */
    @Override
    public MockRunner run(StringToObjectMap properties, boolean async) {
        try {
            // The properties and the async flag are not used; any failure to start is logged and
            // reported as null.
            return start();
        } catch (Exception e) {
            Logging.logError(e);
            return null;
        }
    }

    @Override
    public List<RestMockAction> getMockOperationList() {
        return Collections.unmodifiableList(mockActions);
    }

    /**
     * The config element is created and filled first, then wrapped; the HTTP method is stored by
     * its enum name.
     */
    public RestMockAction addNewMockAction(HttpMethod method, String resourcePath, String name) {
        RESTMockActionConfig actionConfig = getConfig().addNewRestMockAction();
        actionConfig.setName(name);
        actionConfig.setMethod(method.name());
        actionConfig.setResourcePath(resourcePath);
        RestMockAction action = new RestMockAction(this, actionConfig);
        mockActions.add(action);
        notifyPropertyChanged(MOCK_ACTIONS_PROPERTY, null, action);
        return action;
    }

    public void removeMockAction(RestMockAction action) {
        // The wrapper and the config element are removed at the same index; an action that is not
        // in the list is ignored.
        int index = mockActions.indexOf(action);
        if (index >= 0) {
            mockActions.remove(index);
            getConfig().removeRestMockAction(index);
            notifyPropertyChanged(MOCK_ACTIONS_PROPERTY, action, null);
        }
    }

    /**
     * The first action of the method whose resource path matches; null when none does.
     */
    public RestMockAction findMockAction(HttpMethod method, String path) {
        // List order decides overlaps: with "GET /pets/{id}" added before "GET /pets/mine", a GET
        // of "/pets/mine" goes to the first.
        return mockActions.stream()
                .filter(action -> action.getMethod() == method && action.matchesPath(path))
                .findFirst().orElse(null);
    }

    /**
     * Kept in the service's config, so it is saved with the project. The verify-signature system
     * properties fix the two flags they name.
     */
    public ConditionalMatchConfiguration getConditionalMatchConfiguration() {
        // Built once; a service saved without a configuration gets a new element in its config,
        // with signature validation on and header validation off.
        if (conditionalMatchConfiguration == null) {
            ConditionalMatchConfigurationConfig config = getConfig().getConditionalMatchConfiguration();
            if (config == null) {
                config = getConfig().addNewConditionalMatchConfiguration();
                config.setValidateSignature(true);
                config.setValidateSignatureHeaders(false);
            }
            conditionalMatchConfiguration = new ConditionalMatchConfiguration(config);
        }
        // Read on every call and written into the configuration, so the properties win over saved
        // values. The headers property counts only when the signature property is set, and any
        // value other than "true", ignoring case, reads as false.
        String validateSignature = System.getProperty(VERIFY_SIGNATURES_VM_OPTION);
        if (validateSignature != null) {
            conditionalMatchConfiguration.setValidateSignature(Boolean.parseBoolean(validateSignature));
            String validateHeaders = System.getProperty(VERIFY_SIGNATURES_HEADERS_VM_OPTION);
            if (validateHeaders != null) {
                conditionalMatchConfiguration.setValidateSignatureHeaders(Boolean.parseBoolean(validateHeaders));
            }
        }
        return conditionalMatchConfiguration;
    }

    /**
     * The last answer routed to the live service; what unmatched requests get when the live
     * service cannot be reached.
     */
    public RestMockResponse getSelectedRouteToLiveResponse() {
        return selectedRouteToLiveResponse;
    }

    public void setSelectedRouteToLiveResponse(RestMockResponse selectedRouteToLiveResponse) {
        this.selectedRouteToLiveResponse = selectedRouteToLiveResponse;
    }

    @Override
    public MockRequest createMockRequest(HttpServletRequest request, HttpServletResponse response, WsdlMockRunContext context) throws Exception {
        return new RestMockRequest(request, response, context, this);
    }

    /**
     * Answers through the action of the request's method and path; a request no action takes
     * gets 404.
     */
    @Override
    public MockResult createMockResult(MockRequest mockRequest) throws Exception {
        RestMockRequest request = (RestMockRequest) mockRequest;
        // The method and path come from the copies the request made when it was built.
        RestMockAction action = findMockAction(request.getMethod(), request.getPath());
        if (action != null) {
            return action.dispatchRequest(request);
        }
        // The 404 result has no action set.
        MockResult<RestMockRequest, RestMockResponse> result = new MockResult<>(request);
        result.setStatus(HttpServletResponse.SC_NOT_FOUND);
        request.getHttpResponse().sendError(HttpServletResponse.SC_NOT_FOUND,
                "No virtual action for " + request.getMethod() + " " + request.getPath());
        return result;
    }

    @Override
    public boolean hasMatchingOperation(HttpServletRequest request, WsdlMockRunContext context) {
        // Works on the raw servlet request with the same path rule as RestMockRequest and without
        // reading the body; an unknown method makes valueOf throw.
        return findMockAction(HttpMethod.valueOf(request.getMethod()), RestMockRequest.pathOf(request)) != null;
    }

    @Override
    public String getAnalyticsTypeString() {
        return "REST";
    }

    @Override
    public AbstractHeaderValidatorContainer getHeaderValidatorContainer() {
        return null;
    }

    @Override
    public RestMockAction addNewMockOperation(Operation operation) {
        // Always throws, because actions come from a method and a path, not from an interface
        // operation.
        throw new UnsupportedOperationException("REST virtual actions are made from a method and a resource path");
    }

    @Override
    public RestMockAction addMockOperationFromResult(MockResult mockResult) {
        RestMockRequest request = (RestMockRequest) mockResult.getMockRequest();
        // The request's literal path becomes the resource path, so it has no placeholders: GET
        // "/pets/7" makes an action named "GET /pets/7" that matches only that path, apart from
        // leading and trailing slashes.
        return addNewMockAction(request.getMethod(), request.getPath(), request.getMethod() + " " + request.getPath());
    }

    @Override
    public List<RestMockAction> addNewPopulatedMockOperation(Operation associatedOperation) {
        // Always throws, as addNewMockOperation does.
        throw new UnsupportedOperationException("REST virtual actions are made from a method and a resource path");
    }
}
