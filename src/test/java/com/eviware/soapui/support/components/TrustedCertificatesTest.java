/*
 * Starts one HTTPS mock server for all tests and reads its certificate chain with a handshake that
 * accepts anything. The tests then follow that chain through the program's trust store. A refused
 * connection records the certificate, and whitelisting it on the certificate page makes it
 * trusted. A PEM upload appears as an available certificate, and deleting or removing certificates
 * takes trust away again. A separate test covers the internal browser setting that decides whether
 * HTTPS connections use the store. The store file is deleted and the trust managers are reloaded
 * after each test, so every test starts with nothing trusted.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.settings.InternalBrowserSettings;
import com.welvitro.ready.core.ApplicationEnvironment;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import no.nav.security.mock.oauth2.OAuth2Config;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.click;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * An HTTPS server with its own self-signed localhost certificate, which nothing trusts at first.
 */
@ExtendWith(TempHome.class)
class TrustedCertificatesTest {
    /**
     * The JSON turns on TLS for the Netty server so it serves its own certificate.
     */
    private static final MockOAuth2Server server = new MockOAuth2Server(
            OAuth2Config.Companion.fromJson("{\"httpServer\":{\"type\":\"NettyWrapper\",\"ssl\":{}}}"));
    private static X509Certificate[] chain;
    private static String url;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        server.start();
        // The server's OpenID discovery document is the target, since it answers a plain GET with
        // status 200.
        url = server.baseUrl() + "default/.well-known/openid-configuration";
        // This manager accepts any chain and is used only for the one handshake below, to read the
        // server's certificates.
        X509TrustManager anything = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) {
            }

            public void checkServerTrusted(X509Certificate[] c, String a) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {anything}, null);
        // Asking for the session forces the handshake, so the peer chain is available before the
        // socket closes.
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost", server.baseUrl().port())) {
            chain = (X509Certificate[]) socket.getSession().getPeerCertificates();
        }
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    @AfterEach
    void forgetTheStore() throws Exception {
        Files.deleteIfExists(ApplicationEnvironment.getSettingsFolder().resolve(ReadyApiTrustManagerFactory.STORE_FILE));
        ReadyApiTrustManagerFactory.reloadTrustManagers();
    }

    @Test
    void refusedServerIsRecordedThenTrustedAfterAddUntilRemoved() throws Exception {
        // The first call is refused. The refused certificate must then show up as the single
        // available entry on the page.
        assertThrows(SSLException.class, this::call);
        CertificateListFormComponent page = onEdt(CertificateListFormComponent::new);
        JList<?> available = find(page, JList.class);
        assertEquals(1, available.getModel().getSize());

        // onEdt takes a task that returns a value, so null is returned when there is nothing to
        // hand back.
        onEdt(() -> {
            available.setSelectedIndex(0);
            button(page, "Add >").doClick();
            return null;
        });
        // The same client now succeeds, so whitelisting takes effect without restarting anything.
        assertEquals(200, call());

        // The whitelist is the other list on the page, found by excluding the available one.
        JList<?> whitelisted = find(page, JList.class, l -> l != available);
        onEdt(() -> {
            whitelisted.setSelectedIndex(0);
            button(page, "< Remove").doClick();
            return null;
        });
        // After removal the certificate is back under available, the whitelist is empty and the
        // chain is refused again.
        assertEquals(List.of(1, 0), List.of(available.getModel().getSize(), whitelisted.getModel().getSize()));
        assertThrows(CertificateException.class, this::checkServer);
    }

    @Test
    void uploadedCertificateIsTrustedWhenWhitelistedUntilDeleted() throws Exception {
        File pem = dir.resolve("server.pem").toFile();
        // The file holds PEM text with the certificate base64-encoded in MIME line lengths between
        // the standard markers.
        Files.writeString(pem.toPath(), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(chain[0].getEncoded()) + "\n-----END CERTIFICATE-----\n");
        CertificateListFormComponent page = onEdt(CertificateListFormComponent::new);
        Consumer<JDialog> choosePem = d -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFiles(new File[] {pem});
            chooser.approveSelection();
        };
        // The answers are queued before the click: first the file chooser picks the PEM, then a
        // dialog is confirmed with OK.
        var answered = answer(choosePem, click("OK"));
        // The click is queued with invokeLater because it opens modal dialogs, which are answered
        // by the handlers queued above.
        SwingUtilities.invokeLater(() -> button(page, "Browse...").doClick());
        answered.get(20, TimeUnit.SECONDS);
        JList<?> available = find(page, JList.class);
        assertEquals(1, onEdt(() -> available.getModel().getSize()));
        // An uploaded certificate is listed but not trusted until it is whitelisted.
        assertThrows(CertificateException.class, this::checkServer);

        onEdt(() -> {
            available.setSelectedIndex(0);
            button(page, "Add >").doClick();
            return null;
        });
        assertDoesNotThrow(this::checkServer);

        JList<?> whitelisted = find(page, JList.class, l -> l != available);
        // Uploading the same file again lists it under the whitelisted name; deleting that copy
        // leaves the whitelisted certificate trusted.
        answered = answer(choosePem, click("OK"));
        SwingUtilities.invokeLater(() -> button(page, "Browse...").doClick());
        answered.get(20, TimeUnit.SECONDS);
        // The row names are compared, and the re-uploaded entry must match the whitelisted one.
        assertEquals(whitelisted.getModel().getElementAt(0), onEdt(() -> available.getModel().getElementAt(0)));
        deleteFirstAnsweringYes(page, available);
        // Deleting the available copy leaves the whitelisted entry in place, and the chain is
        // still trusted.
        assertEquals(List.of(0, 1), List.of(available.getModel().getSize(), whitelisted.getModel().getSize()));
        assertDoesNotThrow(this::checkServer);

        deleteFirstAnsweringYes(page, whitelisted);
        assertEquals(0, whitelisted.getModel().getSize());
        // Deleting the whitelisted entry empties the list and ends trust.
        assertThrows(CertificateException.class, this::checkServer);
    }

    /**
     * Selects the list's first row, presses Delete and answers Yes, then waits for the event
     * thread to finish.
     */
    private static void deleteFirstAnsweringYes(CertificateListFormComponent page, JList<?> list) throws Exception {
        // The Yes answer is registered before Delete is clicked, so the confirmation dialog is
        // answered as soon as it opens.
        var answered = answer(click("Yes"));
        SwingUtilities.invokeLater(() -> {
            list.setSelectedIndex(0);
            button(page, "Delete").doClick();
        });
        answered.get(10, TimeUnit.SECONDS);
        onEdt(() -> null);
    }

    @Test
    void browserTrustsTheProgramsStoreOnlyWithTrustSelfSignedOn() throws Exception {
        // The certificate goes into the store in DER form through the factory, and is then
        // reloaded so the trust managers pick it up.
        File crt = dir.resolve("server.crt").toFile();
        Files.write(crt.toPath(), chain[0].getEncoded());
        ReadyApiTrustManagerFactory.addCertificate(crt);
        ReadyApiTrustManagerFactory.reloadTrustManagers();
        // configureSSL changes the process-wide HTTPS defaults, so they are saved here and put
        // back in the finally block for later tests.
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            ApplicationEnvironment.getSettings().setBoolean(InternalBrowserSettings.INTERNAL_BROWSER_TSSC, true);
            ApplicationEnvironment.getSettings().setBoolean(InternalBrowserSettings.INTERNAL_BROWSER_HOSTNAME_VERIFICATION, true);
            BrowserUtils.configureSSL(url);
            // With the setting on, the connection trusts the program's store and passes hostname
            // checks, since the certificate is for localhost.
            assertEquals(200, ((HttpsURLConnection) new URL(url).openConnection()).getResponseCode());

            ApplicationEnvironment.getSettings().setBoolean(InternalBrowserSettings.INTERNAL_BROWSER_TSSC, false);
            BrowserUtils.configureSSL(url);
            // With the setting off the store is not used, so the untrusted certificate fails the
            // handshake.
            assertThrows(SSLException.class, () -> ((HttpsURLConnection) new URL(url).openConnection()).getResponseCode());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
        }
    }

    /**
     * The body is consumed so the connection is released, and only the status code is returned.
     */
    private int call() throws Exception {
        return HttpClientSupport.getHttpClient().execute(new HttpGet(url), response -> {
            EntityUtils.consume(response.getEntity());
            return response.getStatusLine().getStatusCode();
        });
    }

    /**
     * The chain is checked against the first trust manager, which throws CertificateException when
     * the chain is not trusted.
     */
    private void checkServer() throws Exception {
        ((X509TrustManager) ReadyApiTrustManagerFactory.getTrustManagers()[0]).checkServerTrusted(chain, "RSA");
    }
}
