/*
 * Fetches definition documents as bytes and hands them out as fresh in-memory streams. The
 * one-argument load uses the HTTP client for http and https URLs and the file system for
 * everything else, and keeps each result in urlCache under its exact URL string. The POST form of
 * load goes through the same execute path but is never cached. Headers set on the loader are added
 * to every request before the per-call headers, which may replace them.
 */
package com.eviware.soapui.impl.wsdl.support.wsdl;

import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.model.ModelItem;
import com.eviware.x.dialogs.XProgressMonitor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Loads definition documents: http and https URLs with the program's HTTP client, anything else as
 * a file (a file: URL or a path). Documents loaded with GET are kept for the loader's lifetime.
 */
public class UrlClientLoader {
    protected final String url;
    protected final ModelItem contextModelItem;
    /**
     * Keyed by the URL string exactly as passed, so a relative path and its file: URL are fetched
     * and kept as two entries.
     */
    protected final Map<String, byte[]> urlCache = new HashMap<>();
    protected XProgressMonitor monitor;
    protected int progressIndex;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public UrlClientLoader(String url) {
        this(url, null);
    }

    public UrlClientLoader(String url, ModelItem contextModelItem) {
        this.url = url;
        this.contextModelItem = contextModelItem;
    }

    /**
     * A header sent with every HTTP request of this loader.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public String loadDefinition(String url) throws Exception {
        try (InputStream in = load(url)) {
            // The bytes are always decoded as UTF-8, whatever encoding the document declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public InputStream load(String url) throws Exception {
        byte[] content = urlCache.get(url);
        if (content == null) {
            content = isHttp(url) ? execute(new HttpGet(url), Map.of()) : Files.readAllBytes(toPath(url));
            // Only a successful fetch is kept: a failing read or request throws before this put,
            // so the next call tries again.
            urlCache.put(url, content);
        }
        // Each call gets its own stream over the shared array, so reading or closing one stream
        // does not affect later calls.
        return new ByteArrayInputStream(content);
    }

    /**
     * Posts the body to the URL with the given headers besides the loader's own.
     */
    public InputStream load(String url, byte[] body, Map<String, String> headers) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setEntity(new ByteArrayEntity(body));
        return new ByteArrayInputStream(execute(post, headers));
    }

    /**
     * A path or file URL as a file: URL; other URLs as they are.
     */
    public static String toUrl(String location) {
        return isHttp(location) || location.startsWith("file:") ? location : new File(location).toURI().toString();
    }

    private static boolean isHttp(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static Path toPath(String url) {
        // A query or fragment is cut off before a file: URL becomes a path, so
        // file:/tmp/a.wsdl?wsdl reads /tmp/a.wsdl.
        return url.startsWith("file:") ? Path.of(URI.create(url.replaceAll("[?#].*$", ""))) : Path.of(url);
    }

    private byte[] execute(HttpRequestBase request, Map<String, String> extraHeaders) throws IOException {
        this.headers.forEach(request::setHeader);
        // HttpClient's setHeader replaces an earlier header of the same name, so a per-call header
        // overrides a loader header.
        extraHeaders.forEach(request::setHeader);
        try {
            HttpResponse response = HttpClientSupport.getHttpClient().execute(request);
            byte[] content = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            int status = response.getStatusLine().getStatusCode();
            // Any status from 300 up fails; for example a 404 throws an IOException naming the URL
            // and the status line.
            if (status >= 300) {
                throw new IOException("Loading [" + request.getURI() + "] failed: " + response.getStatusLine());
            }
            return content;
        } finally {
            // Runs on success and on failure, handing the connection back to the client.
            request.releaseConnection();
        }
    }
}
