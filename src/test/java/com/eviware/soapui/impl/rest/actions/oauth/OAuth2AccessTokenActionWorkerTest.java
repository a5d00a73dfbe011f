/*
 * Exercises OAuth 2 access-token retrieval against an in-process mock OAuth 2 server that is
 * started once for the class and shut down after all tests. A helper builds a fresh auth profile
 * whose token URI points at that server. One test drives the resource-owner password grant through
 * the form's button and polls until the worker has stored the token. The other calls the client
 * facade directly to cover renewal of an expired token and refusal of profiles that lack a client
 * ID or a token URI.
 */
package com.eviware.soapui.impl.rest.actions.oauth;

import com.eviware.soapui.config.AccessTokenStatusConfig;
import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.OAuth20AuthEntryConfig;
import com.eviware.soapui.config.OAuth2FlowConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.support.components.ProgressDialog;
import com.eviware.soapui.support.editor.inspectors.auth.OAuthFormEx;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Window;
import java.util.List;

import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OAuth2AccessTokenActionWorkerTest {
    /**
     * Static so one running server serves both tests; baseUrl is only usable after start, so
     * profile must not be called before the BeforeAll hook.
     */
    private static final MockOAuth2Server server = new MockOAuth2Server();

    @BeforeAll
    static void start() {
        server.start();
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    private static AuthEntries.OAuth20AuthEntry profile(OAuth2FlowConfig.Enum flow) {
        // Each call creates a new workspace and project, so the tests never share profile state;
        // the cast relies on createEntry returning the OAuth 2 entry type for O_AUTH_2_0.
        AuthEntries.OAuth20AuthEntry entry = (AuthEntries.OAuth20AuthEntry) new WorkspaceImpl().createProject("Shop")
                .getAuthRepository().createEntry(AuthEntryTypeConfig.O_AUTH_2_0, "Token");
        entry.getConfig().setOAuth2Flow(flow);
        entry.getConfig().setClientID("shop-client");
        entry.getConfig().setClientSecret("secret");
        // The concatenation assumes baseUrl ends with a slash.
        entry.getConfig().setAccessTokenURI(server.baseUrl() + "default/token");
        return entry;
    }

    @Test
    void getAccessTokenButtonRunsThePasswordGrantAndStoresTheToken() throws Exception {
        AuthEntries.OAuth20AuthEntry entry = profile(OAuth2FlowConfig.RESOURCE_OWNER_PASSWORD_CREDENTIALS);
        entry.getConfig().setResourceOwnerName("alice");
        entry.getConfig().setResourceOwnerPassword("pw");
        OAuthFormEx form = new OAuthFormEx(entry);
        // The click is posted to the event dispatch thread and the test thread does not wait for
        // it, so the outcome is observed by polling below.
        SwingUtilities.invokeLater(() -> button(form.getComponent(), "Get Access Token").doClick());
        long end = System.currentTimeMillis() + 20000;
        // Exits once a token is set and no progress dialog is showing, or after 20 seconds.
        // Waiting for the dialog as well means the status and expiry checks run after the worker
        // has finished, not merely once the token is first written.
        while ((entry.getConfig().getAccessToken() == null || List.of(Window.getWindows()).stream()
                .anyMatch(w -> w instanceof ProgressDialog && w.isShowing())) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        OAuth20AuthEntryConfig config = entry.getConfig();
        assertEquals(AccessTokenStatusConfig.RETRIEVED_FROM_SERVER, config.getAccessTokenStatus());
        // A JSON Web Token has three dot-separated parts, so a split length of 3 shows the
        // server's token was stored whole.
        assertEquals(3, config.getAccessToken().split("\\.").length);
        // The expiry is compared with the current time divided by 1000, so it is expected in epoch
        // seconds.
        assertTrue(config.getAccessTokenExpirationTime() > System.currentTimeMillis() / 1000);
        form.release();
    }

    @Test
    void expiredTokenIsRenewedAndIncompleteProfilesAreRefused() throws Exception {
        AuthEntries.OAuth20AuthEntry entry = profile(OAuth2FlowConfig.CLIENT_CREDENTIALS_GRANT);
        new OAuth2ClientFacade().requestAccessToken(entry, true);
        String first = entry.getConfig().getAccessToken();
        assertNotNull(first);
        // An expired status, a refresh token and an expiry of -1 make the next request take the
        // renewal path, which the REFRESHED status then confirms.
        entry.setTokens(first, "refresh-me", -1L, AccessTokenStatusConfig.EXPIRED);
        new OAuth2ClientFacade().requestAccessToken(entry, true);
        assertEquals(AccessTokenStatusConfig.REFRESHED, entry.getConfig().getAccessTokenStatus());
        // A different token shows a new one was fetched rather than the old one kept.
        assertNotEquals(first, entry.getConfig().getAccessToken());

        entry.getConfig().setClientID("");
        assertEquals("no client ID", assertThrows(InvalidOAuthParametersException.class,
                () -> new OAuth2ClientFacade().requestAccessToken(entry, true)).getMessage());
        // The client ID is restored so the next assertion fails only on the missing token URI.
        entry.getConfig().setClientID("shop-client");
        entry.getConfig().setAccessTokenURI(null);
        assertThrows(InvalidOAuthParametersException.class, () -> new OAuth2ClientFacade().requestAccessToken(entry, true));
    }
}
