/*
 * Turns the proxy settings into a route planner for the shared HTTP client and keeps a short text
 * that names the proxy last applied. updateProxyFromSettings builds that text from the current
 * settings and installs a new planner only when it differs. It then refreshes the toolbar button
 * on the Swing event thread.
 */
package com.eviware.soapui.impl.wsdl.support.http;

import com.eviware.soapui.actions.ApplyProxyToolbarButton;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.settings.ProxySettings;
import com.welvitro.ready.core.ApplicationEnvironment;

import javax.swing.SwingUtilities;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.DefaultRoutePlanner;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the proxy settings to the program's HTTP client. The proxy is on unless switched off;
 * when on it is automatic (the system proxy selector) unless manual mode is chosen, and manual mode
 * needs a host and a numeric port, else requests go direct.
 */
public class ProxyUtils {
    private static final Logger log = LoggerFactory.getLogger(ProxyUtils.class);
    private static final String OFF = "off";
    private static final String AUTOMATIC = "automatic";
    private static final String INCOMPLETE = "none, manual settings incomplete";

    /**
     * Null until the first apply, so the first call always installs a planner.
     */
    private static String appliedProxy;

    public static boolean isProxyEnabled() {
        // Both switches default to true when unset, so a fresh setup uses the system proxy
        // selector.
        return ApplicationEnvironment.getSettings().getBoolean(ProxySettings.ENABLE_PROXY, true);
    }

    public static boolean isAutoProxy() {
        return ApplicationEnvironment.getSettings().getBoolean(ProxySettings.AUTO_PROXY, true);
    }

    /**
     * Applies the current settings; when they differ from the ones applied before, the toolbar
     * button is refreshed on the event dispatch thread.
     */
    public static void updateProxyFromSettings() {
        if (!applyProxySettings()) {
            return;
        }
        // Swing components must be touched on the event dispatch thread; a caller already on that
        // thread refreshes at once.
        if (SwingUtilities.isEventDispatchThread()) {
            ApplyProxyToolbarButton.updateProxyButtonAndTooltip();
        } else {
            SwingUtilities.invokeLater(ApplyProxyToolbarButton::updateProxyButtonAndTooltip);
        }
    }

    /**
     * Synchronized so that two callers cannot interleave the compare with appliedProxy and its
     * update.
     */
    private static synchronized boolean applyProxySettings() {
        HttpHost manualProxy = null;
        String proxy = OFF;
        if (isProxyEnabled()) {
            manualProxy = isAutoProxy() ? null : getManualProxy(ApplicationEnvironment.getSettings());
            // The text stands for the choice: off, automatic, host:port such as H:8080, or the
            // incomplete note.
            proxy = isAutoProxy() ? AUTOMATIC : manualProxy == null ? INCOMPLETE : manualProxy.toHostString();
        }
        // The same text as last time means the same planner, so nothing is replaced or logged.
        if (proxy.equals(appliedProxy)) {
            return false;
        }
        HttpRoutePlanner routePlanner;
        if (manualProxy != null) {
            routePlanner = new DefaultProxyRoutePlanner(manualProxy);
        } else if (proxy.equals(AUTOMATIC)) {
            routePlanner = new SystemDefaultRoutePlanner(null);
        } else {
            // Both off and incomplete manual settings route direct.
            routePlanner = new DefaultRoutePlanner(null);
        }
        HttpClientSupport.setRoutePlanner(routePlanner);
        appliedProxy = proxy;
        log.info("Proxy for HTTP requests: {}", proxy);
        return true;
    }

    private static HttpHost getManualProxy(Settings settings) {
        String host = settings.getString(ProxySettings.HOST, "").trim();
        String port = settings.getString(ProxySettings.PORT, "").trim();
        try {
            // An empty host gives null without reading the port. A host with port "" or "80a"
            // fails to parse and also gives null, so requests go direct.
            return host.isEmpty() ? null : new HttpHost(host, Integer.parseInt(port));
        } catch (NumberFormatException e) {
            log.warn("Proxy port is not a number: {}", port);
            return null;
        }
    }
}
