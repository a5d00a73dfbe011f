/*
 * Makes the request object that a transport sends and lets it carry a limit on how much of the
 * response body is read. create picks one of two final classes by the uppercased method name:
 * POST, PUT, PATCH and DELETE get the one that can hold a body, and every other name gets the one
 * that cannot. Code that sets a body must therefore check for or cast to
 * HttpEntityEnclosingRequest. Both classes keep the uppercased name, so create("get") reports GET.
 */
package com.eviware.soapui.impl.wsdl.submit.transports.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The HTTP request a transport sends, with a limit on how much of the response body is read. The
 * methods that carry a body (POST, PUT, PATCH, DELETE) are entity enclosing requests.
 */
public interface ExtendedHttpMethod extends HttpUriRequest {

    void setURI(URI uri);

    void releaseConnection();

    /**
     * Bytes of the response body to read at most; 0 for no limit.
     */
    long getMaxSize();

    void setMaxSize(long maxSize);

    static ExtendedHttpMethod create(String method) {
        return switch (method.toUpperCase()) {
            case "POST", "PUT", "PATCH", "DELETE" -> new WithBody(method.toUpperCase());
            default -> new WithoutBody(method.toUpperCase());
        };
    }

    final class WithoutBody extends HttpRequestBase implements ExtendedHttpMethod {
        private final String method;
        /**
         * Starts at 0, so a new method reads the whole body.
         */
        private long maxSize;

        WithoutBody(String method) {
            this.method = method;
        }

        /**
         * Returns the uppercased name from create, so any name, standard or not, is sent as it is.
         */
        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public long getMaxSize() {
            return maxSize;
        }

        @Override
        public void setMaxSize(long maxSize) {
            this.maxSize = maxSize;
        }
    }

    final class WithBody extends HttpEntityEnclosingRequestBase implements ExtendedHttpMethod {
        private final String method;
        private long maxSize;

        WithBody(String method) {
            this.method = method;
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public long getMaxSize() {
            return maxSize;
        }

        @Override
        public void setMaxSize(long maxSize) {
            this.maxSize = maxSize;
        }
    }
}
