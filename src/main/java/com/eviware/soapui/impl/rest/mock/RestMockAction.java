/*
 * Models one REST virtual action stored in its RESTMockActionConfig. The constructor fills in a
 * missing dispatch style and wraps each response element. Requests arrive through dispatchRequest,
 * which asks the lazily built dispatcher for a response and lets that response write the answer.
 * The response wrappers and the config's response elements are kept in the same order, and every
 * add, clone, remove or move updates both and fires a property change; matchesPath decides whether
 * a request path belongs to this action.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.config.MockOperationDispatchStyleConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface.HttpMethod;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatcher;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.util.XmlBeansUtils;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A virtual action: the method and resource path it answers, its responses, its default response
 * and the dispatcher of its dispatch style. Resource path segments in braces match any segment.
 */
public class RestMockAction extends AbstractWsdlModelItem<RESTMockActionConfig> implements MockOperation<RestMockRequest, RestMockResponse> {
    /**
     * Property-change names, prefixed with the class name.
     */
    public static final String MOCK_RESPONSES_PROPERTY = RestMockAction.class.getName() + "@mockResponses";
    public static final String DISPATCH_STYLE_PROPERTY = RestMockAction.class.getName() + "@dispatchStyle";
    public static final String DEFAULT_RESPONSE_PROPERTY = RestMockAction.class.getName() + "@defaultResponse";

    private final RestMockService mockService;
    /**
     * Entry i always wraps the config's response element i; the add, remove and move methods
     * change both together.
     */
    private final List<RestMockResponse> mockResponses = new ArrayList<>();
    private MockOperationDispatcher dispatcher;

    public static String getDefaultIcon() {
        return "/rest_virt_action.png";
    }

    public RestMockAction(RestMockService mockService, RESTMockActionConfig config) {
        super(config, mockService, getDefaultIcon());
        this.mockService = mockService;
        // Actions saved without a dispatch style get the application's default strategy setting,
        // or SEQUENCE when that setting is absent, written into the config.
        if (!config.isSetDispatchStyle()) {
            config.setDispatchStyle(MockOperationDispatchStyleConfig.Enum.forString(ApplicationEnvironment.getSettings()
                    .getString(VirtTransactionLogPrefs.DEFAULT_DISPATCH_STRATEGY, MockOperationDispatchStyleConfig.SEQUENCE.toString())));
        }
        for (RESTMockResponseConfig responseConfig : config.getResponseList()) {
            mockResponses.add(new RestMockResponse(this, responseConfig));
        }
    }

    @Override
    public RestMockService getMockService() {
        return mockService;
    }

    public WsdlProject getProject() {
        return mockService.getProject();
    }

    public HttpMethod getMethod() {
        // A missing method reads as GET; a name outside HttpMethod makes valueOf throw
        // IllegalArgumentException.
        return getConfig().getMethod() == null ? HttpMethod.GET : HttpMethod.valueOf(getConfig().getMethod());
    }

    public String getResourcePath() {
        return getConfig().getResourcePath() == null ? "/" : getConfig().getResourcePath();
    }

    /**
     * Builds a regex from the resource path: literal pieces are quoted, and each brace placeholder
     * becomes one or more non-slash characters. For "/pets/{id}/toys" the pieces are "/pets/" and
     * "/toys", giving quoted "/pets/", then [^/]+, then quoted "/toys"; "pets/7/toys/" normalizes
     * to "/pets/7/toys" and matches, while "/pets/7/8/toys" does not.
     */
    public boolean matchesPath(String path) {
        StringBuilder regex = new StringBuilder();
        // The limit -1 keeps a trailing empty piece, so a placeholder at the end, as in
        // "/pets/{id}", still adds its [^/]+.
        for (String part : normalize(getResourcePath()).split("\\{[^/}]*}", -1)) {
            // Pattern.quote never returns an empty string, so every piece after the first is
            // preceded by a placeholder pattern.
            regex.append(regex.isEmpty() ? "" : "[^/]+").append(Pattern.quote(part));
        }
        return normalize(path).matches(regex.toString());
    }

    /**
     * Adds a leading slash and drops one trailing slash but keeps "/" itself: "pets/" becomes
     * "/pets", "" becomes "/", and "/pets//" becomes "/pets/".
     */
    private static String normalize(String path) {
        String withSlash = path.startsWith("/") ? path : "/" + path;
        return withSlash.length() > 1 && withSlash.endsWith("/") ? withSlash.substring(0, withSlash.length() - 1) : withSlash;
    }

    @Override
    public Operation getOperation() {
        // Always null for a REST virtual action.
        return null;
    }

    @Override
    public String getDefaultResponse() {
        return getConfig().getDefaultResponse();
    }

    public void setDefaultResponse(String defaultResponse) {
        String old = getDefaultResponse();
        getConfig().setDefaultResponse(defaultResponse);
        notifyPropertyChanged(DEFAULT_RESPONSE_PROPERTY, old, defaultResponse);
    }

    public String getDispatchStyle() {
        return getConfig().getDispatchStyle().toString();
    }

    public void setDispatchStyle(String dispatchStyle) {
        String old = getDispatchStyle();
        getConfig().setDispatchStyle(MockOperationDispatchStyleConfig.Enum.forString(dispatchStyle));
        // Clearing the dispatcher makes the next getDispatcher build one for the new style.
        dispatcher = null;
        notifyPropertyChanged(DISPATCH_STYLE_PROPERTY, old, dispatchStyle);
    }

    /**
     * Built for the dispatch style on first use and kept until the style changes.
     */
    public synchronized MockOperationDispatcher getDispatcher() {
        // Synchronized so that concurrent requests build and share a single dispatcher.
        if (dispatcher == null) {
            dispatcher = MockOperationDispatchRegistry.buildDispatcher(getDispatchStyle(), this);
        }
        return dispatcher;
    }

    @Override
    public List<RestMockResponse> getMockResponses() {
        // A read-only view; changes go through this class so the config and the wrappers stay
        // aligned.
        return Collections.unmodifiableList(mockResponses);
    }

    public RestMockResponse getMockResponseAt(int index) {
        return mockResponses.get(index);
    }

    @Override
    public RestMockResponse getMockResponseByName(String name) {
        return mockResponses.stream().filter(response -> response.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The first response of an action also becomes its default.
     */
    public RestMockResponse addNewMockResponse(String name) {
        RESTMockResponseConfig responseConfig = getConfig().addNewResponse();
        responseConfig.setName(name);
        responseConfig.setHttpResponseStatus("200");
        return addResponse(responseConfig);
    }

    public RestMockResponse cloneMockResponse(RestMockResponse response, String name) {
        RESTMockResponseConfig responseConfig = getConfig().addNewResponse();
        // The copy replaces the new element's content; then the name is overwritten and the copied
        // id cleared, so the clone does not carry the original's id.
        responseConfig.set(response.getConfig().copy());
        responseConfig.setName(name);
        responseConfig.unsetId();
        return addResponse(responseConfig);
    }

    private RestMockResponse addResponse(RESTMockResponseConfig responseConfig) {
        RestMockResponse response = new RestMockResponse(this, responseConfig);
        mockResponses.add(response);
        // A size of 1 means this is the only response, so it becomes the default.
        if (mockResponses.size() == 1) {
            setDefaultResponse(response.getName());
        }
        notifyPropertyChanged(MOCK_RESPONSES_PROPERTY, null, response);
        return response;
    }

    public void removeMockResponse(int index) {
        // The wrapper and the config element are removed at the same index to keep them aligned.
        RestMockResponse response = mockResponses.remove(index);
        getConfig().removeResponse(index);
        notifyPropertyChanged(MOCK_RESPONSES_PROPERTY, response, null);
    }

    @Override
    public void removeMockResponse(GenericMockResponse response) {
        int index = mockResponses.indexOf(response);
        if (index >= 0) {
            removeMockResponse(index);
        }
    }

    public void swapMockResponses(int index, int otherIndex) {
        XmlBeansUtils.swapListElements(getConfig().getResponseList(), index, otherIndex);
        Collections.swap(mockResponses, index, otherIndex);
        mockResponsesMoved();
    }

    public void moveTopMockResponse(int index) {
        XmlBeansUtils.moveToTop(getConfig().getResponseList(), index);
        // Moving index 2 of [A, B, C] to the top gives [C, A, B]; the same reordering is applied
        // to the config list first.
        mockResponses.add(0, mockResponses.remove(index));
        mockResponsesMoved();
    }

    public void moveBottomMockResponse(int index) {
        XmlBeansUtils.moveToBottom(getConfig().getResponseList(), index);
        // Moving index 0 of [A, B, C] to the bottom gives [B, C, A].
        mockResponses.add(mockResponses.remove(index));
        mockResponsesMoved();
    }

    /**
     * The moves trade contents between the response elements, so each response follows its
     * content to its new element.
     */
    private void mockResponsesMoved() {
        // Rebinds wrapper i to element i; the change that follows carries no old or new value,
        // only the fact that the order changed.
        for (int i = 0; i < mockResponses.size(); i++) {
            mockResponses.get(i).setConfig(getConfig().getResponseArray(i));
        }
        notifyPropertyChanged(MOCK_RESPONSES_PROPERTY, null, null);
    }

    /**
     * Answers the request with the response the dispatcher selects; without one the answer is an
     * HTTP error.
     */
    public MockResult<RestMockRequest, RestMockResponse> dispatchRequest(RestMockRequest request) throws Exception {
        // The result gets the request and this action before selection, so the dispatcher can read
        // and fill it.
        MockResult<RestMockRequest, RestMockResponse> result = new MockResult<>(request);
        result.setMockOperation(this);
        GenericMockResponse response = getDispatcher().selectMockResponse(request, result);
        // Without a response, the client gets a 500 naming this action, and the result records the
        // same status.
        if (response == null) {
            result.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            request.getHttpResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "No response selected by virtual action [" + getName() + "]");
        } else {
            response.execute(request, result);
        }
        return result;
    }
}
