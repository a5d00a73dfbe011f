/*
 * Base for the responses of a virtual operation, storing content and HTTP status in the config and
 * firing a change event for each edit. expandContent resolves property expansions in the content
 * against a run context that then holds the current request and this response, so the content can
 * refer to both. The static block registers the mock-request resolver with PropertyExpander once,
 * when the class loads. The script and data source members do nothing and return null or empty
 * values, and the last MockResult is kept for subclasses to set.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.BaseMockResponseConfig;
import com.eviware.soapui.impl.rest.mock.RestMockRequest;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.resolvers.MockRequestPropertyResolver;
import com.eviware.soapui.support.types.StringToStringMap;

import jakarta.servlet.http.HttpServletResponse;

/**
 * A response of a virtual operation: its content and HTTP status, and the last exchange it
 * answered. Responses run no scripts and read no data sources.
 */
public abstract class AbstractMockResponse<C extends BaseMockResponseConfig> extends AbstractWsdlModelItem<C> implements MockResponse {
    public static final String RESPONSE_HTTP_STATUS_PROPERTY = "Response HTTP-Status";

    static {
        PropertyExpander.addResolver(new MockRequestPropertyResolver());
    }

    private MockResult mockResult;

    protected AbstractMockResponse(C config, ModelItem parent, String icon) {
        super(config, parent, icon);
    }

    @Override
    public String getResponseContent() {
        // Null content reads as an empty string, so callers and expansion never receive null.
        return getConfig().getResponseContent() == null ? "" : getConfig().getResponseContent();
    }

    @Override
    public void setResponseContent(String content) {
        String old = getResponseContent();
        getConfig().setResponseContent(content);
        notifyPropertyChanged(RESPONSE_CONTENT_PROPERTY, old, content);
    }

    public int getResponseHttpStatus() {
        String status = getConfig().getHttpResponseStatus();
        // An unset or blank status means 200; a stored value such as " 404 " parses after
        // trimming, while text that is not a number throws NumberFormatException.
        return status == null || status.isBlank() ? HttpServletResponse.SC_OK : Integer.parseInt(status.trim());
    }

    public void setResponseHttpStatus(int status) {
        int old = getResponseHttpStatus();
        getConfig().setHttpResponseStatus(String.valueOf(status));
        notifyPropertyChanged(RESPONSE_HTTP_STATUS_PROPERTY, old, status);
    }

    /**
     * The content with its property expansions expanded against the request, which the run
     * context holds as "mockRequest" with this response as "mockResponse".
     */
    protected String expandContent(MockRequest request) {
        // The cast requires the request to be a RestMockRequest; any other MockRequest throws
        // ClassCastException.
        WsdlMockRunContext context = ((RestMockRequest) request).getContext();
        // Both entries are set before expanding, so expansions that name mockRequest or
        // mockResponse resolve; they stay in the context afterwards.
        context.setProperty("mockRequest", request);
        context.setProperty("mockResponse", this);
        return PropertyExpander.expandProperties(context, getResponseContent());
    }

    @Override
    public MockResult getMockResult() {
        return mockResult;
    }

    protected void setMockResult(MockResult mockResult) {
        this.mockResult = mockResult;
    }

    @Override
    public void evaluateScript(MockRequest request) {
    }

    @Override
    public String getScript() {
        return null;
    }

    @Override
    public void setScript(String script) {
    }

    @Override
    public String getDataSourceName() {
        return null;
    }

    @Override
    public void setDataSourceName(String dataSourceName) {
    }

    @Override
    public StringToStringMap getAdditionalContextProperties(MockRunContext context) {
        return new StringToStringMap();
    }

    @Override
    public String getScriptHelpUrl() {
        return null;
    }

    @Override
    public void release() {
    }
}
