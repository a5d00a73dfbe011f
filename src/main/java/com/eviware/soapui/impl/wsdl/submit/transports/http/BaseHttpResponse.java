/*
 * Holds the result of one HTTP exchange, copied out of the client's response when the object is
 * built. The transport passes in the method sent, the client's response, the body bytes it has
 * read and its timings. Nothing is read back from the client afterwards, so the object stays
 * usable after the connection is released. The body text is decoded from the stored bytes on each
 * call.
 */
package com.eviware.soapui.impl.wsdl.submit.transports.http;

import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ContentType;

/**
 * An HTTP response: status, headers and body as received, with the URL and method sent.
 */
public class BaseHttpResponse implements Response {
    private final Request request;
    private final String method;
    private final String url;
    private final int statusCode;
    private final String statusLine;
    private final StringToStringsMap responseHeaders;
    private final byte[] content;
    private final long timestamp;
    private final long timeTaken;

    public BaseHttpResponse(Request request, ExtendedHttpMethod httpMethod, org.apache.http.HttpResponse httpResponse,
            byte[] content, long timestamp, long timeTaken) {
        this.request = request;
        // The method name and URL are read from the method at this point, as they were sent.
        this.method = httpMethod.getMethod();
        this.url = httpMethod.getURI().toString();
        this.statusCode = httpResponse.getStatusLine().getStatusCode();
        this.statusLine = httpResponse.getStatusLine().toString();
        this.responseHeaders = new StringToStringsMap();
        // Every header is added in the order received; the Content-Type lookup below matches the
        // name in any letter case.
        for (org.apache.http.Header header : httpResponse.getAllHeaders()) {
            responseHeaders.put(header.getName(), header.getValue());
        }
        this.content = content;
        this.timestamp = timestamp;
        this.timeTaken = timeTaken;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    public String getMethod() {
        return method;
    }

    public String getURL() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusLine() {
        return statusLine;
    }

    @Override
    public StringToStringsMap getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public String getContentType() {
        // Takes the first value of the first header named Content-Type in any letter case, or null
        // when there is none.
        return responseHeaders.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase("Content-Type"))
                .map(e -> e.getValue().get(0)).findFirst().orElse(null);
    }

    public byte[] getRawContent() {
        return content;
    }

    /**
     * The body decoded in the charset of its Content-Type, UTF-8 when none is given.
     */
    @Override
    public String getContentAsString() {
        Charset charset = StandardCharsets.UTF_8;
        try {
            // For example, text/xml; charset=ISO-8859-1 decodes as ISO-8859-1, and plain text/xml
            // stays at UTF-8. A parse failure or an unknown charset name ends in the catch below.
            if (getContentType() != null && ContentType.parse(getContentType()).getCharset() != null) {
                charset = ContentType.parse(getContentType()).getCharset();
            }
        } catch (RuntimeException e) {
            // an unreadable Content-Type leaves UTF-8
        }
        return new String(content, charset);
    }

    @Override
    public long getTimeTaken() {
        return timeTaken;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
