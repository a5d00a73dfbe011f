/*
 * Finds the auth profile that applies by walking up the model tree from the request to the nearest
 * profile holder, following the Inherit From Parent and Inherit From Service markers. It then
 * looks up that name in the enclosing project's auth repository. Credentials are expanded and
 * written into the HTTP method or into the HTTP client context, both of which the transport keeps
 * in the submit context.
 */
package com.eviware.soapui.impl.wsdl.submit.filters;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.submit.transports.http.ExtendedHttpMethod;
import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpClientRequestTransport;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.SamplerTestStep;
import com.eviware.soapui.support.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

import org.apache.http.HttpHeaders;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * Puts the credentials of the authorization profile that applies to a request into it, expanded:
 * Basic as an Authorization header, Digest and NTLM as the credentials that answer the server's
 * challenge, an OAuth 2.0 access token as a Bearer header. Other kinds send nothing.
 */
public class AuthProfileRequestFilter extends AbstractRequestFilter {

    @Override
    public void filterAbstractHttpRequest(SubmitContext context, AbstractHttpRequest<?> request) {
        AuthEntries.BaseAuthEntry entry = getAppliedEntry(request);
        if (entry == null) {
            return;
        }
        ExtendedHttpMethod method = (ExtendedHttpMethod) context.getProperty(HttpClientRequestTransport.HTTP_METHOD);
        // A null value, before or after expansion, becomes an empty string, so a missing password
        // still gives "user:" for Basic.
        String username = Objects.toString(context.expand(entry.getValue("username")), "");
        String password = Objects.toString(context.expand(entry.getValue("password")), "");
        AuthEntryTypeConfig.Enum type = entry.getType();
        if (type == AuthEntryTypeConfig.BASIC) {
            // With username "u" and password "p", the UTF-8 bytes of "u:p" encode to "dTpw", and
            // the header becomes "Basic dTpw".
            String credentials = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
            // setHeader overwrites an Authorization header already on the method instead of adding
            // a second one.
            method.setHeader(HttpHeaders.AUTHORIZATION, "Basic " + credentials);
        } else if (type == AuthEntryTypeConfig.DIGEST || type == AuthEntryTypeConfig.NTLM) {
            // With AuthScope.ANY, the credentials answer a challenge from any host or realm.
            // Nothing is sent until the server challenges.
            BasicCredentialsProvider provider = new BasicCredentialsProvider();
            provider.setCredentials(AuthScope.ANY, type == AuthEntryTypeConfig.DIGEST ? new UsernamePasswordCredentials(username, password)
                    : new NTCredentials(username, password, null, context.expand(entry.getValue("domain"))));
            ((HttpClientContext) context.getProperty(HttpClientRequestTransport.HTTP_CONTEXT)).setCredentialsProvider(provider);
        } else if ((type == AuthEntryTypeConfig.O_AUTH_2_0 || type == AuthEntryTypeConfig.O_AUTH_2_0_AZURE)
                && StringUtils.hasContent(entry.getValue("accessToken"))) {
            // The content check looks at the raw token, and only this header uses the expanded
            // one.
            method.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + context.expand(entry.getValue("accessToken")));
        }
    }

    /**
     * The profile of the project's repository that applies to the item; null for none.
     */
    public static AuthEntries.BaseAuthEntry getAppliedEntry(ModelItem item) {
        String profile = getAppliedProfile(item);
        // Walks up from the item to the first enclosing project. Without a profile or a project,
        // the result is null.
        for (ModelItem parent = item; profile != null && parent != null; parent = parent.getParent()) {
            if (parent instanceof WsdlProject project) {
                return project.getAuthRepository().getEntry(profile);
            }
        }
        return null;
    }

    /**
     * The profile of the item, or of the nearest holder above it: Inherit From Parent takes that of
     * the next holder up, Inherit From Service that of the item's API.
     */
    private static String getAppliedProfile(ModelItem item) {
        // The item itself counts as a holder when it is one.
        while (item != null && !(item instanceof AuthProfileHolder)) {
            item = item.getParent();
        }
        if (item == null) {
            return null;
        }
        String profile = ((AuthProfileHolder) item).getAuthProfile();
        if (AuthEntryTypeConfig.INHERIT_FROM_PARENT.toString().equals(profile)) {
            // A step set to Inherit From Parent, under a test case holding "Basic1", resolves to
            // "Basic1". When no holder exists above it, the result is null.
            return getAppliedProfile(item.getParent());
        }
        // Inherit From Service starts again from the API of the holder itself. When that holder
        // has no API, the result is null.
        return AuthEntryTypeConfig.INHERIT_FROM_SERVICE.toString().equals(profile) ? getAppliedProfile(getService(item)) : profile;
    }

    private static Interface<?> getService(ModelItem item) {
        if (item instanceof MultiConfigurationTestStep step) {
            return step.getInterface();
        }
        // Sampler steps go through their test request, and a Request is used as it is. Any other
        // item has no API.
        Request request = item instanceof SamplerTestStep step ? step.getTestRequest() : item instanceof Request r ? r : null;
        Operation operation = request == null ? null : request.getOperation();
        return operation == null ? null : operation.getInterface();
    }
}
