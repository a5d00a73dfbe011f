/*
 * Static helpers for the embedded browser. One probes whether a URL answers a GET with status 200.
 * One installs JVM-wide HTTPS defaults (socket factory and hostname verifier) from the internal
 * browser settings. One reports a platform check for the browser component. The only state they
 * share is the hostname verifier captured at class load, which configureSSL puts back when
 * verification is enabled.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.settings.InternalBrowserSettings;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.util.ReadyTools;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class BrowserUtils {

    /**
     * Captured once at class initialisation, before configureSSL can replace the JVM default, so
     * turning verification back on restores the original verifier rather than whatever was
     * installed later.
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static boolean verifyReturnCode(String targetUrl) {
        try {
            String urlWithoutParams = targetUrl;
            int neededIndex = targetUrl.indexOf("?");
            if (neededIndex != -1) {
                urlWithoutParams = targetUrl.substring(0, neededIndex);
            }

            URL url = new URL(urlWithoutParams);

            // Redirects are followed, so a 301 that leads to a page answering 200 still counts as
            // success; only the final status is tested.
            HttpClient httpClient = HttpClient.newBuilder()
                                              .followRedirects(HttpClient.Redirect.ALWAYS)
                                              .build();

            HttpRequest httpRequest = HttpRequest.newBuilder().GET().uri(url.toURI()).build();

            HttpResponse<String> httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
            int statusCode = httpResponse.statusCode();

            // Only exactly 200 counts; other 2xx codes such as 204 return false.
            return statusCode == 200;

        } catch (IOException | InterruptedException e) {
            // Network failures, interruption and malformed URLs are logged and fall through to
            // false instead of propagating.
            Logging.logError(e);
        } catch (URISyntaxException e) {
            Logging.logError(e);
        }

        return false;
    }

	public static void configureSSL(String targetUrl) throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        if(StringUtils.isNullOrEmpty(targetUrl)){
            return;
        }
        // Only non-empty URLs starting with https (any case) change anything; http targets leave
        // the JVM defaults untouched.
        if (!targetUrl.toLowerCase().startsWith("https:/")) {
            return;
        }

        // A null array passed to SSLContext.init makes the context use the default installed trust
        // managers, so the custom ones apply only when the setting is on.
        TrustManager[] trustAllCerts = null;

        if (ApplicationEnvironment.getSettings().getBoolean(InternalBrowserSettings.INTERNAL_BROWSER_TSSC)) {
            trustAllCerts = ReadyApiTrustManagerFactory.getTrustManagers();
        }

        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            // This replaces the default factory for every later HttpsURLConnection in the JVM, not
            // just the browser; if init fails, the error is logged and the previous factory stays.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (GeneralSecurityException e) {
            Logging.logError(e);
        }

        if (!ApplicationEnvironment.getSettings().getBoolean(InternalBrowserSettings.INTERNAL_BROWSER_HOSTNAME_VERIFICATION)) {
            HttpsURLConnection.setDefaultHostnameVerifier((s, sslSession) -> true);
        } else {
            // Restores the verifier saved at class load, undoing a replacement made by an earlier
            // call while the setting was off.
            HttpsURLConnection.setDefaultHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
        }
    }

    public static boolean canUseJxBrowser() {
        // False only when ReadyTools reports both Linux and x86; any other combination returns
        // true.
        return !ReadyTools.isLinux() || !ReadyTools.isX86Platform();
    }
}
