/*
 * Adds two request headers before a request is sent and removes them after the response, for HTTP,
 * WSDL and REST requests, holding the user name and the host name read from the submit context
 * properties "SystemUserName" and "SystemHostName". The header names come from a SystemInfoConfig
 * looked up per test case in a map stored in the context under "SystemInfoConfigIndex". Each
 * filter hook adds the headers and then delegates to the superclass. Each after hook removes them
 * and then delegates. Requests that do not belong to a test case, or whose test case has no
 * config, are left unchanged.
 */
package com.eviware.soapui.impl.wsdl.submit.filters;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.support.AbstractHttpRequestInterface;
import com.eviware.soapui.impl.support.http.HttpRequestInterface;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestInterface;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequest;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.SystemInfoConfig;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddSystemHeadersFilter extends AbstractRequestFilter {
    private static final Logger log = LogManager.getLogger(AddSystemHeadersFilter.class);

    @Override
    public void filterHttpRequest(SubmitContext context, HttpRequestInterface<?> request) {
        // The test case is resolved from the request itself, so the add and remove steps look up
        // the same config entry and strip exactly the keys they added.
        addSystemHeadersToHttpRequest(context, request, getTestCase(request));
        super.filterHttpRequest(context, request);
    }

    @Override
    public void afterHttpRequest(SubmitContext context, HttpRequestInterface<?> request) {
        removeSystemHeadersFromHttpRequest(context, request, getTestCase(request));
        super.afterHttpRequest(context, request);
    }

    @Override
    public void filterWsdlRequest(SubmitContext context, WsdlRequest request) {
        addSystemHeadersToHttpRequest(context, request, getTestCase(request));
        super.filterWsdlRequest(context, request);
    }

    @Override
    public void afterWsdlRequest(SubmitContext context, WsdlRequest request) {
        removeSystemHeadersFromHttpRequest(context, request, getTestCase(request));
        super.afterWsdlRequest(context, request);
    }

    @Override
    public void filterRestRequest(SubmitContext context, RestRequestInterface request) {
        addSystemHeadersToHttpRequest(context, request, getTestCase(request));
        super.filterRestRequest(context, request);
    }

    @Override
    public void afterRestRequest(SubmitContext context, RestRequestInterface request) {
        removeSystemHeadersFromHttpRequest(context, request, getTestCase(request));
        super.afterRestRequest(context, request);
    }

    private void addSystemHeadersToHttpRequest(SubmitContext submitContext, AbstractHttpRequestInterface<?> httpRequest, WsdlTestCase testCase) {
        // Unchecked cast of a context property; if nothing is stored under this key the result is
        // null and the method returns early.
        Map<TestCase, SystemInfoConfig> systemInfoConfig = (Map<TestCase, SystemInfoConfig>) submitContext.getProperty("SystemInfoConfigIndex");
        // A null test case comes from getTestCase for request types other than test requests, so
        // plain requests never get the system headers.
        if (Objects.isNull(systemInfoConfig) || Objects.isNull(testCase)){
            return;
        }
        SystemInfoConfig config= systemInfoConfig.get(testCase);
        if(config!=null){
            String userName = (String) submitContext.getProperty("SystemUserName");
            String hostName = (String) submitContext.getProperty("SystemHostName");
            // The headers are edited on the map returned by getRequestHeaders and then handed back
            // through setRequestHeaders, so the request records the change.
            StringToStringsMap map=httpRequest.getRequestHeaders();
            map.put(config.userNameHeaderKey(),userName);
            map.put(config.hostNameHeaderKey(),hostName);
            httpRequest.setRequestHeaders(map);
        }
    }

    /**
     * Mirrors the add step with the same lookup, so removal only happens where adding did, and
     * deletes whatever values are stored under the two configured keys.
     */
    private void removeSystemHeadersFromHttpRequest(SubmitContext submitContext, AbstractHttpRequestInterface<?> httpRequest,  WsdlTestCase testCase) {
        Map<TestCase, SystemInfoConfig> systemInfoConfig = (Map<TestCase, SystemInfoConfig>) submitContext.getProperty("SystemInfoConfigIndex");
        if (Objects.isNull(systemInfoConfig)|| Objects.isNull(testCase)){
            return;
        }
        SystemInfoConfig config= systemInfoConfig.get(testCase);
        if(config!=null){
            StringToStringsMap requestHeaders = httpRequest.getRequestHeaders();
            requestHeaders.remove(config.userNameHeaderKey());
            requestHeaders.remove(config.hostNameHeaderKey());
            httpRequest.setRequestHeaders(requestHeaders);
        }
    }

    /**
     * The HttpTestRequestInterface check runs first and WsdlTestRequest second; any other request
     * type yields null, which turns both add and remove into no-ops.
     */
    private static WsdlTestCase getTestCase(Request request) {
        Request requestToCheck = request;
        if(requestToCheck instanceof HttpTestRequestInterface<?>){
            HttpTestRequestInterface httpTestRequest=(HttpTestRequestInterface)requestToCheck;
            return httpTestRequest.getTestCase();
        }
        else if (requestToCheck instanceof WsdlTestRequest){
            WsdlTestRequest wsdlTestRequest=(WsdlTestRequest)requestToCheck;
            return wsdlTestRequest.getTestCase();
        }
        return null;
    }

}
