/*
 * Tests a PKCE-style browser login against an in-process mock OAuth2 server. The service builds an
 * authorize address from a SHA-256 challenge, and browse reads the callback that the server
 * redirects to. A Swing dialog runnable receives that callback as a notification and closes. The
 * code is then exchanged together with the verifier that matches the challenge, and the returned
 * refresh token is used to renew the access token.
 */
package com.welvitro.ready.core.services;

import com.welvitro.ready.core.model.BrowserLoginModel;
import com.welvitro.ready.ui.BrowserLoginDialog;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.awt.Window;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BrowserLoginServiceTest {
    private static final String CALLBACK = "readyapi://oauth/callback";

    @Test
    void codeFromTheBrowserCallbackIsExchangedWithItsVerifierAndTheRefreshTokenRenews() throws Exception {
        MockOAuth2Server server = new MockOAuth2Server();
        server.start();
        try {
            BrowserLoginService service = new BrowserLoginService(new BrowserLoginModel(server.baseUrl().toString(), "desktop",
                    Optional.of("s1"), "openid offline_access", "default/token", "default/authorize", null, CALLBACK, null));
            // A fixed 50-character verifier, so the challenge below is the same every time it is
            // computed.
            String verifier = "v".repeat(50);
            // The challenge is the unpadded base64url form of the SHA-256 of the verifier's ASCII
            // bytes, which lets the server check the verifier later during the exchange.
            String challenge = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));

            String callback = browse(service.getBrowserLocationUri(challenge));
            assertTrue(callback.startsWith(CALLBACK + "?code="), callback);
            BrowserLoginDialog.BrowserLoginDialogRunnable dialog = new BrowserLoginDialog.BrowserLoginDialogRunnable();
            SwingUtilities.invokeLater(dialog);
            // invokeLater returns before the dialog appears, so this polls every 20 ms until some
            // JDialog is showing; only then is the callback delivered to it.
            while (List.of(Window.getWindows()).stream().noneMatch(w -> w instanceof JDialog && w.isShowing())) {
                Thread.sleep(20);
            }
            // invokeAndWait makes the following assertions see the dialog's state after it has
            // handled the callback.
            SwingUtilities.invokeAndWait(() -> dialog.onNotification(callback));
            assertEquals(callback, dialog.getCode());
            // No dialog is showing any more, so handling the callback is what closes the dialog.
            assertTrue(List.of(Window.getWindows()).stream().noneMatch(w -> w instanceof JDialog && w.isShowing()));
            // getCode holds the whole callback address, and processAuthCode accepts it as is; a
            // verifier that does not match the challenge makes the exchange fail with IOException.
            assertThrows(IOException.class, () -> service.processAuthCode(dialog.getCode(), "w".repeat(50)));

            // A fresh authorize round trip supplies a new code for the real exchange, rather than
            // reusing the one the failed exchange was given.
            JSONObject tokens = new JSONObject(service.processAuthCode(browse(service.getBrowserLocationUri(challenge)), verifier));
            // Three dot-separated parts is the header.payload.signature shape of a JWT.
            assertEquals(3, tokens.getString("access_token").split("\\.").length);
            JSONObject renewed = new JSONObject(service.getAccessTokenFromRefreshToken(tokens.getString("refresh_token")));
            assertTrue(renewed.getString("access_token").length() > 0);
        } finally {
            // Shutdown sits in finally so the mock server stops even when an assertion fails.
            server.shutdown();
        }
    }

    /**
     * Opens the address as a browser would and gives where the server sends it back.
     */
    private static String browse(String location) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
