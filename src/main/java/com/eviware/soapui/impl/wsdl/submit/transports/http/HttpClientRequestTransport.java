/*
 * Runs one HTTP exchange for a request: it makes the method, lets every filter shape it,
 * compresses the body if asked, sends it, reads the body up to the method's limit and wraps the
 * result. The method and client context stay in the submit context only while sendRequest runs, so
 * abortRequest from another thread can reach the method. The response is not removed and stays in
 * the context afterwards.
 */
package com.eviware.soapui.impl.wsdl.submit.transports.http;

import com.eviware.soapui.impl.support.AbstractHttpRequestInterface;
import com.eviware.soapui.impl.wsdl.submit.AbstractRequestTransport;
import com.eviware.soapui.impl.wsdl.submit.RequestFilter;
import com.eviware.soapui.impl.wsdl.support.CompressionSupport;
import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.SubmitContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Sends HTTP requests on the program's HTTP client. The method is made from the request's HTTP
 * method and put in the submit context as "httpMethod"; the filters then set its URL, headers and
 * body, and hear of the end in reverse order. The response is in the context as "httpResponse";
 * the client's context of the exchange (credentials that answer a challenge) as "httpContext".
 */
public class HttpClientRequestTransport extends AbstractRequestTransport {
    public static final String HTTP_METHOD = "httpMethod";
    public static final String RESPONSE = "httpResponse";
    public static final String HTTP_CONTEXT = "httpContext";

    @Override
    public void abortRequest(SubmitContext submitContext) {
        // The pattern test also covers a context with no method, as outside a send, where there is
        // nothing to abort.
        if (submitContext.getProperty(HTTP_METHOD) instanceof ExtendedHttpMethod method) {
            method.abort();
        }
    }

    @Override
    public Response sendRequest(SubmitContext submitContext, Request request) throws Exception {
        ExtendedHttpMethod method = ExtendedHttpMethod.create(((AbstractHttpRequestInterface<?>) request).getMethod());
        submitContext.setProperty(HTTP_METHOD, method);
        HttpClientContext httpContext = HttpClientContext.create();
        submitContext.setProperty(HTTP_CONTEXT, httpContext);
        // Counts the filters whose filterRequest returned, so the finally block undoes only those;
        // with three filters and the second one throwing, only the first hears afterRequest.
        int filtered = 0;
        try {
            for (RequestFilter filter : filters) {
                filter.filterRequest(submitContext, request);
                filtered++;
            }
            // Runs after the filters, because they set both the body and the Content-Encoding
            // header that compress reads.
            compress(method);
            // The time taken covers sending and reading the body, because the clock is read again
            // only after read returns.
            long timestamp = System.currentTimeMillis();
            HttpResponse httpResponse = HttpClientSupport.getHttpClient().execute(method, httpContext);
            byte[] content = read(httpResponse.getEntity(), method.getMaxSize());
            BaseHttpResponse response = new BaseHttpResponse(request, method, httpResponse, content, timestamp,
                    System.currentTimeMillis() - timestamp);
            submitContext.setProperty(RESPONSE, response);
            return response;
        } finally {
            // The connection is released before the filters' afterRequest runs, whether the send
            // succeeded or threw.
            method.releaseConnection();
            for (int i = filtered - 1; i >= 0; i--) {
                filters.get(i).afterRequest(submitContext, request);
            }
            submitContext.removeProperty(HTTP_METHOD);
            submitContext.removeProperty(HTTP_CONTEXT);
        }
    }

    /**
     * Compresses the body of a method whose Content-Encoding (set by the settings filter) asks for it.
     */
    private static void compress(ExtendedHttpMethod method) throws IOException {
        Header encoding = method.getFirstHeader("Content-Encoding");
        // Needs a Content-Encoding header, a method with a body and a body already set; otherwise
        // the entity is left as it is.
        if (encoding != null && method instanceof HttpEntityEnclosingRequest enclosing && enclosing.getEntity() != null) {
            HttpEntity entity = enclosing.getEntity();
            ByteArrayEntity compressed = new ByteArrayEntity(CompressionSupport.compress(encoding.getValue(),
                    EntityUtils.toByteArray(entity)));
            // The new entity keeps the old Content-Type, so the compressed bytes are labelled as
            // before.
            compressed.setContentType(entity.getContentType());
            enclosing.setEntity(compressed);
        }
    }

    private static byte[] read(HttpEntity entity, long maxSize) throws IOException {
        if (entity == null) {
            return new byte[0];
        }
        try (InputStream in = entity.getContent()) {
            // A limit of 0 or less reads everything.
            if (maxSize <= 0) {
                return in.readAllBytes();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Each read asks for no more than is left; with a limit of 10000 it reads up to 8192
            // bytes, then up to 1808, and stops once the limit is reached or the stream ends. Any
            // rest of the body is left unread when the stream is closed.
            while (out.size() < maxSize && (read = in.read(buffer, 0, (int) Math.min(buffer.length, maxSize - out.size()))) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
