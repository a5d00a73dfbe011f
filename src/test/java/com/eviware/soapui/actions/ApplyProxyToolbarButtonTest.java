/*
 * Drives the proxy toolbar button end to end. Two local HTTP servers stand in for a proxy and a
 * target, and each answers with its own name and the requested URI, so the response body shows
 * which server the shared HTTP client reached. The test changes proxy settings and the button's
 * state. After each change it checks the body of a GET sent through HttpClientSupport and the icon
 * on the button's drop-down menu. Setup points user.home at a temporary folder before starting the
 * environment, and teardown stops both servers before shutting it down.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.impl.wsdl.support.http.ProxyUtils;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.settings.ProxySettings;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.soapui.ui.components.dropdownmenu.DropDownMenu;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class ApplyProxyToolbarButtonTest {
    @TempDir
    Path home;
    private String userHome;
    private HttpServer proxy;
    private HttpServer target;

    @BeforeEach
    void start() throws IOException {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        ApplicationEnvironment.init();
        proxy = server("proxy");
        target = server("target");
    }

    @AfterEach
    void stop() {
        proxy.stop(0);
        target.stop(0);
        ApplicationEnvironment.shutdown();
        System.setProperty("user.home", userHome);
    }

    private static HttpServer server(String name) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (name + " " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private String get() throws IOException {
        String url = "http://127.0.0.1:" + target.getAddress().getPort() + "/x";
        return HttpClientSupport.getHttpClient().execute(new HttpGet(url), r -> EntityUtils.toString(r.getEntity()));
    }

    /**
     * Swing components are built and changed only on the event thread; invokeAndWait blocks until
     * the runnable has finished there.
     */
    private static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    private static void assertIcon(DropDownMenu menu, String icon) throws Exception {
        // An identity check, so it passes only if getOrCreateImage returns the same image instance
        // the menu already holds for that name and state.
        onEdt(() -> assertSame(SVGCollectionManager.getOrCreateImage(icon, SVGIconState.DEFAULT), menu.getIcon()));
    }

    @Test
    void dropDownSwitchesTheClientsProxyAndTheButtonFollows() throws Exception {
        Settings settings = ApplicationEnvironment.getSettings();
        // The body expected whenever the client is routed through the proxy, which receives the
        // full target URL.
        String viaProxy = "proxy http://127.0.0.1:" + target.getAddress().getPort() + "/x";
        settings.setBoolean(ProxySettings.AUTO_PROXY, false);
        settings.setString(ProxySettings.HOST, "127.0.0.1");
        settings.setString(ProxySettings.PORT, String.valueOf(proxy.getAddress().getPort()));
        AtomicReference<ApplyProxyToolbarButton> button = new AtomicReference<>();
        onEdt(() -> button.set(new ApplyProxyToolbarButton()));
        DropDownMenu menu = find(button.get().getComponent(), DropDownMenu.class);
        assertEquals(viaProxy, get());
        assertIcon(menu, "/proxy_on_toolbar.svg");

        // The "Proxy OFF" state must send requests straight to the target and switch the icon off.
        onEdt(() -> button.get().setProxyState("Proxy OFF"));
        assertEquals("target /x", get());
        assertIcon(menu, "/proxy_off_toolbar.svg");

        // With HOST empty and an empty state string, the client is expected to follow the JVM-wide
        // ProxySelector, which here is pointed at the local proxy. The finally block restores the
        // system selector so it does not stay set for later code.
        ProxySelector systemSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(proxy.getAddress()));
        try {
            settings.setString(ProxySettings.HOST, "");
            onEdt(() -> button.get().setProxyState(""));
            assertEquals(viaProxy, get());
            assertIcon(menu, "/proxy_on_toolbar.svg");
        } finally {
            ProxySelector.setDefault(systemSelector);
        }

        settings.setBoolean(ProxySettings.AUTO_PROXY, false);
        settings.setString(ProxySettings.HOST, "127.0.0.1");
        // A port that is not a number: after updateProxyFromSettings the client is expected to go
        // straight to the target.
        settings.setString(ProxySettings.PORT, "none");
        ProxyUtils.updateProxyFromSettings();
        assertEquals("target /x", get());

        // Changing only the settings, without touching the button, is expected to turn the menu
        // icon off.
        settings.setBoolean(ProxySettings.ENABLE_PROXY, false);
        ProxyUtils.updateProxyFromSettings();
        assertIcon(menu, "/proxy_off_toolbar.svg");
    }
}
