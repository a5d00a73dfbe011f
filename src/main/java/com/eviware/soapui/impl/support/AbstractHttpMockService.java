/*
 * Base class for HTTP virtual services. The constructor fills in missing config defaults: port
 * 8080 when unset or below 1, path "/", a generated id and host "localhost". It then registers run
 * listeners. Most accessors read and write the shared BaseMockServiceConfig, and the port, path
 * and route-mode setters fire property-change events. start passes the service to MockEngine and
 * keeps the returned MockRunner, which isRunning and stop consult under the same lock. The
 * dispatcher turns each servlet request into a MockRequest and then a MockResult through the two
 * abstract methods and records the result, and recorded results feed the assertable content and
 * metadata.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.BaseMockServiceConfig;
import com.eviware.soapui.impl.wsdl.mock.MockEngine;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.BeanPathPropertySupport;
import com.eviware.soapui.impl.wsdl.teststeps.common.MetadataUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.HttpMockDispatcher;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunListener;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.mock.MockServer;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.resolver.ResolveContext;
import com.google.common.collect.Sets;
import com.welvitro.ready.core.Registries;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Set;

import javax.annotation.Nullable;

public abstract class AbstractHttpMockService<MockOperationType extends MockOperation<? extends MockRequest, ? extends MockResponse>,
        MockServiceConfigType extends BaseMockServiceConfig> extends AbstractMockService<MockOperationType, MockServiceConfigType, HttpMockDispatcher>
        implements MockServer<HttpMockDispatcher>, MockService<MockOperationType, HttpMockDispatcher>, TcpMockService {
    public static final String START_SCRIPT_PROPERTY = AbstractHttpMockService.class.getName() + "@startScript";
    public static final String STOP_SCRIPT_PROPERTY = AbstractHttpMockService.class.getName() + "@stopScript";
    public static final String ROUTE_MODE_ENABLED_PROPERTY = AbstractHttpMockService.class.getName() + "@routeModeEnabled";
    public static final int DEFAULT_PORT = 8080;
    private BeanPathPropertySupport docrootProperty;
    private MockRunner mockRunner;

    protected AbstractHttpMockService(MockServiceConfigType config, ModelItem parent, String icon) {
        super(config, parent, icon);
        // A port of 0 or a negative port is replaced by 8080 as well as a missing one.
        if (!config.isSetPort() || config.getPort() < 1) {
            config.setPort(DEFAULT_PORT);
        }
        if (!config.isSetPath()) {
            config.setPath("/");
        }

        if (!config.isSetId()) {
            config.setId(ModelSupport.generateModelItemID());
        }

        // initHost is protected and called from this constructor, so a subclass override runs
        // before the subclass's own constructor body.
        initHost(config);
        initAssertions(config);
        docrootProperty = new BeanPathPropertySupport(this, "docroot");

        // The icon animator is only added when a UI is present; registry listeners below are added
        // in every mode.
        if (!UISupport.isHeadless()) {
            addMockRunListener(new MockServiceIconAnimator());
        }

        for (MockRunListener listener : Registries.getListenerRegistry().getListeners(MockRunListener.class)) {
            addMockRunListener(listener);
        }
    }

    protected String getProtocol() {
        boolean httpSecure = isHttpSecure();
        return httpSecure ? "https://" : "http://";
    }

    protected void initHost(MockServiceConfigType config) {
        if (!config.isSetHost()) {
            config.setHost("localhost");
        }
    }

    public String getAssertableContent() {
        MockResult<MockRequest, MockResponse> mockResult = getLastMockResult();
        // Returns null until a request has been recorded; otherwise it returns the raw content of
        // the last request.
        return mockResult == null ? null : mockResult.getMockRequest().getRequestContent();
    }

    @Nullable
    public String getAssertableMetadata() {
        MockResult<MockRequest, MockResponse> mockResult = getLastMockResult();
        // The metadata is built from the last request's headers, and is null when no request has
        // been recorded.
        return mockResult == null ? null : MetadataUtils.createAssertableMetadata(mockResult.getMockRequest().getRequestHeaders());
    }

    public String getHost() {
        return ((BaseMockServiceConfig) getConfig()).getHost();
    }

    public void setHost(String host) {
        ((BaseMockServiceConfig) getConfig()).setHost(host);
    }

    public boolean isHttpSecure() {
        return ((BaseMockServiceConfig) getConfig()).getHttpSecure();
    }

    public void setHttpSecure(boolean isHttpSecure) {
        ((BaseMockServiceConfig) getConfig()).setHttpSecure(isHttpSecure);
    }

    public boolean isRouteModeEnabled() {
        return ((BaseMockServiceConfig) getConfig()).getRouteModeEnabled();
    }

    public String getRouteEndpoint() {
        return ((BaseMockServiceConfig) getConfig()).getRouteEndpoint();
    }

    public boolean isRouteUnmatchedOperation() {
        return ((BaseMockServiceConfig) getConfig()).getRouteUnmatchedOperation();
    }

    public void setRouteUnmatchedOperation(boolean routeUnmatchedOperation) {
        ((BaseMockServiceConfig) getConfig()).setRouteUnmatchedOperation(routeUnmatchedOperation);
    }

    public void setRouteToLiveOperation(boolean routeToLiveOperation) {
        ((BaseMockServiceConfig) getConfig()).setRouteToLive(routeToLiveOperation);
    }

    public boolean isRouteToLiveOperation() {
        return ((BaseMockServiceConfig) getConfig()).getRouteToLive();
    }

    public boolean isRecordedForConditionalMatch() {
        return ((BaseMockServiceConfig) getConfig()).getRecordedForConditionalMatch();
    }

    public void setRecordedForConditionalMatch(boolean recordedForConditionalMatch) {
        ((BaseMockServiceConfig) getConfig()).setRecordedForConditionalMatch(recordedForConditionalMatch);
    }

    public void setRouteModeEnabled(boolean routeModeEnabled) {
        // The old value is read before the write so the change event carries both the old and new
        // states.
        boolean oldValue = isRouteModeEnabled();
        ((BaseMockServiceConfig) getConfig()).setRouteModeEnabled(routeModeEnabled);
        notifyPropertyChanged(ROUTE_MODE_ENABLED_PROPERTY, oldValue, routeModeEnabled);
    }

    public boolean isAddUnmatchedOperation() {
        return ((BaseMockServiceConfig) getConfig()).getAddUnmatchedOperation();
    }

    public void setAddUnmatchedOperation(boolean addUnmatchedOperation) {
        ((BaseMockServiceConfig) getConfig()).setAddUnmatchedOperation(addUnmatchedOperation);
    }

    public void setRouteEndpoint(String tunnelEndpoint) {
        ((BaseMockServiceConfig) getConfig()).setRouteEndpoint(tunnelEndpoint);
    }

    public int getMaxNumberOfRoutedResponse() {
        return ((BaseMockServiceConfig) getConfig()).getMaxNumberOfRoutedResponse();
    }

    public void setMaxNumberOfRoutedResponse(int maxNumberOfRoutedResponse) {
        ((BaseMockServiceConfig) getConfig()).setMaxNumberOfRoutedResponse(maxNumberOfRoutedResponse);
    }

    public void resolve(ResolveContext<?> context) {
        super.resolve(context);
        // Besides the base resolution, the docroot path is checked as a file, and a missing one is
        // reported with the given message.
        docrootProperty.resolveFile(context, "Missing virtual service docroot");
    }

    public String getLocalEndpoint() {
        String host = getHost();
        if (StringUtils.isNullOrEmpty(host)) {
            host = "127.0.0.1";
        }
        return getProtocol() + host + ":" + getPort() + getPath();
    }

    
    public String getAssertablePath(){
    	return getPath();
    }

    public int getPort() {
        return ((BaseMockServiceConfig) getConfig()).getPort();
    }

    public String getPath() {
        return ((BaseMockServiceConfig) getConfig()).getPath();
    }


    public void setPort(int port) {
        // The old port is captured before the config changes so listeners receive the previous
        // value.
        int oldPort = getPort();
        ((BaseMockServiceConfig) getConfig()).setPort(port);
        notifyPropertyChanged(PORT_PROPERTY, oldPort, port);
    }

    public void setPath(String path) {
        String oldPath = getPath();
        ((BaseMockServiceConfig) getConfig()).setPath(path);
        notifyPropertyChanged(PATH_PROPERTY, oldPath, path);
    }

    public boolean getBindToHostOnly() {
        return ((BaseMockServiceConfig) getConfig()).getBindToHostOnly();
    }

    public void setBindToHostOnly(boolean bindToHostOnly) {
        ((BaseMockServiceConfig) getConfig()).setBindToHostOnly(bindToHostOnly);
    }

    public void setDocroot(String docroot) {
        docrootProperty.set(docroot, true);
    }

    public String getDocroot() {
        return docrootProperty.get();
    }

    /**
     * Serves the service on its port and path; an already running service keeps its runner.
     */
    public synchronized MockRunner start() throws Exception {
        // A new runner is only created when none is running; a repeated call returns the existing
        // runner unchanged.
        if (!isRunning()) {
            mockRunner = MockEngine.start(this);
        }
        return mockRunner;
    }

    public synchronized void stop() {
        if (isRunning()) {
            // The runner field is kept after stopping, so isRunning then depends on the runner's
            // own state.
            mockRunner.stop();
        }
    }

    public synchronized boolean isRunning() {
        // False before the first start, since no runner exists yet.
        return mockRunner != null && mockRunner.isRunning();
    }

    /**
     * Answers each request with the service's result for it, logged with its exchange.
     */
    @Override
    public HttpMockDispatcher createDispatcher(WsdlMockRunContext context) {
        // Each incoming request gets a new WsdlMockRunContext bound to this service. Any exception
        // from the abstract factory methods propagates out of the dispatcher, and then no result
        // is recorded.
        return (request, response) -> {
            MockResult result = createMockResult(createMockRequest(request, response, new WsdlMockRunContext(this)));
            addMockResult(result);
            return result;
        };
    }

    public abstract MockRequest createMockRequest(final HttpServletRequest request, final HttpServletResponse response, WsdlMockRunContext context) throws Exception;

    public abstract MockResult createMockResult(final MockRequest mockRequest) throws Exception;

    public String[] getCompleteAnalyticsStrings() {
        // Alternating key/value pairs; "Type" and "CurrentVirtType" both carry the same analytics
        // type string.
        return new String[]{"Type", getAnalyticsTypeString(), "CurrentVirtType", getAnalyticsTypeString(), "RouteMode",
                String.valueOf(isRouteModeEnabled())};
    }

    @Override
    public TestStep getTestStep() {
        // An HTTP virtual service has no owning test step here, so this always returns null.
        return null;
    }

    @Override
    public Set<Interface> getUsedInterfaces() {
        // A hash set keeps each interface once even when several mock operations belong to it.
        // Mock operations with no backing operation are skipped.
        Set<Interface> results = Sets.newHashSet();
        getMockOperationList();
        for (MockOperation mockOperation : getMockOperationList()) {
            Operation operation = mockOperation.getOperation();
            if (operation != null) {
                results.add(operation.getInterface());
            }
        }
        return results;
    }

}
