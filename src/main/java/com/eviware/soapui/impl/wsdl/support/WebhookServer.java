/*
 * Runs one embedded HTTP listener for the whole program and records the paths called on it. start
 * creates the listener on first use from the port setting and returns the same port on later
 * calls. The handler appends to the shared list that other threads read.
 */
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.settings.WebhookSettings;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listens for webhook calls on the port of the setting WebhookSettings.WEBHOOK_PORT (default
 * 9191). Every request, whatever its method, is answered 200 and its decoded path and query are
 * added to {@link #requests}, where webhook steps look for theirs.
 */
public final class WebhookServer {
    public static final int DEFAULT_PORT = 9191;
    /**
     * A copy-on-write list, so readers can iterate over it while the handler adds.
     */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private static final Logger log = LogManager.getLogger(WebhookServer.class);
    private static HttpServer server;

    private WebhookServer() {
    }

    /**
     * Starts the listener once; returns the port it listens on, or -1 when it could not start.
     */
    public static synchronized int start() {
        // Synchronized together with this null check, so two callers cannot bind the port twice;
        // after a failed bind server stays null and the next call tries again.
        if (server == null) {
            long port = ApplicationEnvironment.getSettings().getLong(WebhookSettings.WEBHOOK_PORT, DEFAULT_PORT);
            try {
                server = HttpServer.create(new InetSocketAddress((int) port), 0);
            } catch (IOException e) {
                log.error("The webhook server cannot listen on port " + port + ": " + e.getMessage());
                return -1;
            }
            server.createContext("/", exchange -> {
                URI uri = exchange.getRequestURI();
                // A call to /hook?id=7 is stored as "/hook?id=7"; a call with no query stores only
                // the path.
                requests.add(uri.getPath() + (uri.getQuery() != null ? "?" + uri.getQuery() : ""));
                // The request body is drained before answering, and the -1 below means the answer
                // has no body.
                exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
            log.info("Webhook server listening on port " + server.getAddress().getPort());
        }
        return server.getAddress().getPort();
    }
}
