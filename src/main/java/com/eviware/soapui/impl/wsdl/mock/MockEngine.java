/*
 * Runs virtual services on embedded Jetty, with all services on one port sharing a single server.
 * start creates or reuses that port's server and adds a servlet context at the service's path. The
 * context's servlet hands every request to the service's dispatcher, and start returns a Runner.
 * The Runner's stop removes its context and stops the server once no contexts remain. Both static
 * entry points are synchronized on the class, which guards the shared port-to-server map.
 */
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.model.mock.HttpMockDispatcher;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.mock.MockService;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves running virtual services from embedded Jetty: one server per port, one context per
 * service path. A service that binds to its host only listens on that host's address.
 */
public final class MockEngine {
    private static final Logger log = LoggerFactory.getLogger(MockEngine.class);
    /**
     * Servers keyed by port; an entry exists from a successful server start until the last context
     * on that server is removed.
     */
    private static final Map<Integer, Server> servers = new HashMap<>();

    private MockEngine() {
    }

    /**
     * The connector settings come from the first service started on a port, so a later service on
     * that port reuses the existing host binding.
     */
    public static synchronized MockRunner start(AbstractHttpMockService<?, ?> service) throws Exception {
        Server server = servers.get(service.getPort());
        if (server == null) {
            server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setPort(service.getPort());
            // Without host binding the connector's host stays unset, so Jetty listens on all
            // interfaces.
            if (service.getBindToHostOnly()) {
                connector.setHost(service.getHost());
            }
            server.addConnector(connector);
            server.setHandler(new ContextHandlerCollection());
            // A server that fails to start is stopped and never put in the map, so the next start
            // on this port tries again from scratch.
            try {
                server.start();
            } catch (Exception e) {
                server.stop();
                throw e;
            }
            servers.put(service.getPort(), server);
        }
        String path = service.getPath();
        // A trailing slash is dropped unless the path is only "/": "/ws/" becomes "/ws" and "/"
        // stays "/". This lets the duplicate check below compare normalized paths.
        ServletContextHandler context = new ServletContextHandler(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        context.setDisplayName(service.getName());
        // Contexts on one server must have distinct paths. A clash throws before the new context
        // is added, and the message names the service already serving that path.
        for (Handler other : ((ContextHandlerCollection) server.getHandler()).getHandlers()) {
            if (((ServletContextHandler) other).getContextPath().equals(context.getContextPath())) {
                throw new IOException("path " + path + " is served by virtual service [" + ((ServletContextHandler) other).getDisplayName() + "]");
            }
        }
        // Lets a request for the bare context path, such as "/ws" with no trailing slash, reach
        // the servlet instead of being redirected.
        context.setAllowNullPathInContext(true);
        // Each start gets a fresh run context and dispatcher, and the servlet takes every path
        // under the context.
        context.addServlet(new ServletHolder(new MockServlet(service.createDispatcher(new WsdlMockRunContext(service)))), "/*");
        ((ContextHandlerCollection) server.getHandler()).addHandler(context);
        context.start();
        Runner runner = new Runner(service, server, context);
        // Listeners are told only after the context has started, so a failure above leaves them
        // uninformed and no runner is returned.
        service.getMockRunListeners().forEach(listener -> listener.onMockRunnerStart(runner));
        log.info("Started virtual service [{}] on {}", service.getName(), service.getLocalEndpoint());
        return runner;
    }

    /**
     * Called only from Runner.stop. It removes the runner's context, and when that was the port's
     * last one, it stops the server and drops the port from the map so a later start builds a new
     * server.
     */
    private static synchronized void stop(Runner runner) throws Exception {
        ContextHandlerCollection contexts = (ContextHandlerCollection) runner.server.getHandler();
        contexts.removeHandler(runner.context);
        runner.context.stop();
        if (contexts.getHandlers().isEmpty()) {
            runner.server.stop();
            servers.remove(runner.service.getPort());
        }
    }

    private static class Runner implements MockRunner {
        private final AbstractHttpMockService<?, ?> service;
        private final Server server;
        private final ServletContextHandler context;
        /**
         * Starts true and is set false once, by the first stop; later calls to stop return at
         * once.
         */
        private volatile boolean running = true;

        Runner(AbstractHttpMockService<?, ?> service, Server server, ServletContextHandler context) {
            this.service = service;
            this.server = server;
            this.context = context;
        }

        @Override
        public MockService getMockService() {
            return service;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void stop() {
            if (!running) {
                return;
            }
            running = false;
            // A failure of the engine stop is logged, not thrown, so listeners are still told of
            // the stop and running stays false.
            try {
                MockEngine.stop(this);
            } catch (Exception e) {
                log.error("Could not stop virtual service [{}]", service.getName(), e);
            }
            service.getMockRunListeners().forEach(listener -> listener.onMockRunnerStop(this));
            log.info("Stopped virtual service [{}]", service.getName());
        }
    }

    private static class MockServlet extends HttpServlet {
        private final transient HttpMockDispatcher dispatcher;

        MockServlet(HttpMockDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            try {
                dispatcher.dispatchRequest(request, response);
            } catch (Exception e) {
                log.error("Could not answer {} {}", request.getMethod(), request.getRequestURI(), e);
                // A committed response can no longer take an error status, so in that case the
                // failure is only logged.
                if (!response.isCommitted()) {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                }
            }
        }
    }
}
