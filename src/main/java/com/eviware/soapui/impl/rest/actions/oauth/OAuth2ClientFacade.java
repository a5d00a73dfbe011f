/*
 * requestAccessToken first builds the parts of a token request that every flow shares, checking
 * that the client ID and token URI are present. It then either renews with the refresh token or
 * sets the grant for the profile's flow. The authorization code flow first runs the browser login
 * and its PKCE pair. fetch posts the request and stores the returned tokens in the profile, with a
 * status saying how they were obtained.
 */
package com.eviware.soapui.impl.rest.actions.oauth;

import com.eviware.soapui.config.AccessTokenStatusConfig;
import com.eviware.soapui.config.OAuth20AuthEntryConfig;
import com.eviware.soapui.config.OAuth2FlowConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.BrowserLoginDialog;
import com.welvitro.ready.util.PlatformUtils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.apache.oltu.oauth2.httpclient4.HttpClient4;

/**
 * Gets the access token of an OAuth 2.0 profile from its token endpoint by the profile's flow,
 * over the program's HTTP client. For the authorization code flow the user logs in in the system
 * browser and pastes the code, or the URL the browser was sent back to, into the login dialog. An
 * expired token that came with a refresh token is renewed instead.
 */
public class OAuth2ClientFacade {

    public void requestAccessToken(AuthEntries.OAuth20AuthEntry entry, boolean modalMode) throws Exception {
        OAuth20AuthEntryConfig config = entry.getConfig();
        OAuthClientRequest.TokenRequestBuilder request = tokenRequest(config);
        // Renewal wins over every flow when there is a refresh token and a known expiry that has
        // passed. Expiry is in epoch seconds, so with expiry 1000 and a clock of 1000500 ms, 1000
        // <= 1000 and the token is renewed. An expiry of 0 never triggers renewal.
        if (!StringUtils.isNullOrEmpty(config.getRefreshToken()) && config.getAccessTokenExpirationTime() > 0
                && config.getAccessTokenExpirationTime() <= System.currentTimeMillis() / 1000) {
            // The grant set here replaces the flow's; the client ID, secret and scope from
            // tokenRequest stay.
            request.setGrantType(GrantType.REFRESH_TOKEN).setRefreshToken(config.getRefreshToken());
            fetch(entry, request, AccessTokenStatusConfig.REFRESHED);
            return;
        }
        OAuth2FlowConfig.Enum flow = config.getOAuth2Flow();
        if (flow == OAuth2FlowConfig.CLIENT_CREDENTIALS_GRANT) {
            request.setGrantType(GrantType.CLIENT_CREDENTIALS);
        } else if (flow == OAuth2FlowConfig.RESOURCE_OWNER_PASSWORD_CREDENTIALS) {
            request.setGrantType(GrantType.PASSWORD).setUsername(config.getResourceOwnerName())
                    .setPassword(config.getResourceOwnerPassword());
        } else if (flow == OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT) {
            authorize(entry, request);
        } else {
            // Thrown before anything is sent or any status is changed.
            throw new InvalidOAuthParametersException("the " + flow + " flow is not supported");
        }
        fetch(entry, request, AccessTokenStatusConfig.RETRIEVED_FROM_SERVER);
    }

    private static OAuthClientRequest.TokenRequestBuilder tokenRequest(OAuth20AuthEntryConfig config) throws InvalidOAuthParametersException {
        // Checked in this order, so a profile missing both reports the client ID.
        if (StringUtils.isNullOrEmpty(config.getClientID())) {
            throw new InvalidOAuthParametersException("no client ID");
        }
        if (StringUtils.isNullOrEmpty(config.getAccessTokenURI())) {
            throw new InvalidOAuthParametersException("no access token URI");
        }
        OAuthClientRequest.TokenRequestBuilder request = OAuthClientRequest.tokenLocation(config.getAccessTokenURI())
                .setClientId(config.getClientID());
        // Secret and scope are sent only when non-empty.
        if (!StringUtils.isNullOrEmpty(config.getClientSecret())) {
            request.setClientSecret(config.getClientSecret());
        }
        if (!StringUtils.isNullOrEmpty(config.getScope())) {
            request.setScope(config.getScope());
        }
        return request;
    }

    private static void authorize(AuthEntries.OAuth20AuthEntry entry, OAuthClientRequest.TokenRequestBuilder request) throws Exception {
        OAuth20AuthEntryConfig config = entry.getConfig();
        if (StringUtils.isNullOrEmpty(config.getAuthorizationURI())) {
            throw new InvalidOAuthParametersException("no authorization URI");
        }
        // Uses the same redirect URI as the token request below, which the server compares against
        // this one.
        OAuthClientRequest.AuthenticationRequestBuilder login = OAuthClientRequest.authorizationLocation(config.getAuthorizationURI())
                .setClientId(config.getClientID()).setRedirectURI(config.getRedirectURI()).setResponseType("code")
                .setScope(config.getScope()).setState(config.getState());
        if (config.getEnablePKCE()) {
            // 64 letters and digits from a secure random source form the verifier. Its SHA-256
            // hash, base64url-encoded without padding, is the challenge sent with the login. The
            // verifier itself goes with the token request so the server can match the two.
            String verifier = RandomStringUtils.random(64, 0, 0, true, true, null, new SecureRandom());
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            login.setParameter("code_challenge_method", "S256")
                    .setParameter("code_challenge", Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
            request.setParameter("code_verifier", verifier);
        }
        // Set before the browser opens, and left as is if no code comes back.
        config.setAccessTokenStatus(AccessTokenStatusConfig.WAITING_FOR_AUTHORIZATION);
        PlatformUtils.openDefaultBrowser(new URI(login.buildQueryMessage().getLocationUri()));
        BrowserLoginDialog.BrowserLoginDialogRunnable dialog = new BrowserLoginDialog.BrowserLoginDialogRunnable();
        // getCode is read right after this, so the dialog must have closed by then.
        UISupport.invokeAndWaitIfNotInEDT(dialog);
        String code = codeOf(dialog.getCode());
        if (StringUtils.isNullOrEmpty(code)) {
            throw new InvalidOAuthParametersException("no authorization code was entered");
        }
        config.setAccessTokenStatus(AccessTokenStatusConfig.RECEIVED_AUTHORIZATION_CODE);
        request.setGrantType(GrantType.AUTHORIZATION_CODE).setCode(code).setRedirectURI(config.getRedirectURI());
    }

    /**
     * The code itself, or the code parameter of a pasted URL.
     */
    private static String codeOf(String pasted) {
        // Text without "code=" is taken as the code itself after trimming, and null stays null.
        if (pasted == null || !pasted.contains("code=")) {
            return pasted == null ? null : pasted.trim();
        }
        // The query is parsed and decoded: a pasted URL whose query is "state=x&code=ab%2Fc" gives
        // "ab/c". No code parameter gives null, which authorize rejects.
        String query = URI.create(pasted.trim()).getRawQuery();
        return URLEncodedUtils.parse(query, StandardCharsets.UTF_8).stream().filter(p -> p.getName().equals("code"))
                .map(NameValuePair::getValue).findFirst().orElse(null);
    }

    private static void fetch(AuthEntries.OAuth20AuthEntry entry, OAuthClientRequest.TokenRequestBuilder request,
                              AccessTokenStatusConfig.Enum status) throws Exception {
        // buildBodyMessage sends the fields form-encoded in the body, over the client that
        // HttpClientSupport gives. The JSON answer is parsed into OAuth2AccessTokenResponse.
        OAuth2AccessTokenResponse response = new OAuthClient(new HttpClient4(HttpClientSupport.getHttpClient()))
                .accessToken(request.buildBodyMessage(), OAuth2AccessTokenResponse.class);
        // Tokens are stored only after a successful answer, so a failing call leaves the profile's
        // tokens as they were.
        entry.setTokens(response.getAccessToken(), response.getRefreshToken(), response.getExpiresIn(), status);
    }
}
