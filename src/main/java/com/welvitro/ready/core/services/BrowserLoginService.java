/*
 * Runs a browser-based OAuth 2 authorization-code login with PKCE, plus a refresh-token exchange,
 * against URLs built from a BrowserLoginModel. openBrowser creates a random verifier, opens the
 * URL from getBrowserLocationUri carrying the verifier's SHA-256 challenge, and returns the
 * verifier. The caller must keep that verifier and pass it, with the code the browser hands back,
 * to processAuthCode, which builds the token request through getRequestBuilder. Both token calls
 * return the raw response body and rethrow OAuth and URI failures as IOException.
 */
package com.welvitro.ready.core.services;

import com.eviware.soapui.impl.rest.actions.oauth.OAuth2AccessTokenResponse;
import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.welvitro.ready.core.model.BrowserLoginModel;
import com.welvitro.ready.util.PlatformUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.apache.oltu.oauth2.httpclient4.HttpClient4;

public class BrowserLoginService {
    /**
     * A code starting with this prefix is treated as a whole callback URI rather than a bare code;
     * see getRequestBuilder.
     */
    private final static String READYAPI_OAUTH_CALLBACK = "readyapi://oauth/callback";
    private final static String CODE = "code";
    private final static String CODE_CHALLENGE_METHOD = "code_challenge_method";
    private final static String S_256 = "S256";
    private final static String CODE_CHALLENGE = "code_challenge";
    private final static String CODE_VERIFIER = "code_verifier";

    private final String endpoint;
    private final String clientId;
    /**
     * When empty, no state parameter is added to the authorization request.
     */
    private final Optional<String> state;
    private final String scope;
    private final String tokenLocationUrl;
    private final String authorizationLocationUrl;
    private final String audience;
    private final String redirectUri;
    private final String screenHint;

    public BrowserLoginService(BrowserLoginModel browserLoginModel) {
        this.endpoint = browserLoginModel.endpoint();
        this.clientId = browserLoginModel.clientId();
        this.state = browserLoginModel.state();
        this.scope = browserLoginModel.scope();
        // Plain concatenation with no separator handling: endpoint "E" and tokenUri "/oauth/token"
        // give "E/oauth/token", so the model's values must carry the slash themselves.
        this.tokenLocationUrl = endpoint + browserLoginModel.tokenUri();
        this.authorizationLocationUrl = endpoint + browserLoginModel.authorizeUri();
        this.audience = browserLoginModel.audience();
        this.redirectUri = browserLoginModel.redirectUri();
        this.screenHint = browserLoginModel.screenHint();
    }

    /**
     * Returns the PKCE verifier that processAuthCode needs later; only the challenge derived from
     * it goes into the browser URL.
     */
    public String openBrowser() throws NoSuchAlgorithmException, IOException {
        // 64 characters drawn only from ASCII letters and digits, so the US-ASCII encoding below
        // loses nothing.
        String codeVerifier = RandomStringUtils.random(64, 0, 0, true, true, null, new SecureRandom());
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
        // URL-safe Base64 without padding of the 32-byte digest, always 43 characters (256 bits /
        // 6 bits per character, rounded up).
        String codeChallenge = Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        try {
            final String locationUri = getBrowserLocationUri(codeChallenge);
            PlatformUtils.openDefaultBrowser(new URI(locationUri));
            return codeVerifier;
        } catch (IOException | URISyntaxException | OAuthSystemException e) {
            // Any failure, including a URI that cannot be parsed, reaches the caller as one
            // IOException.
            throw new IOException("Could not open browser", e);
        }
    }

    public String getBrowserLocationUri(String codeChallenge) throws OAuthSystemException {
        OAuthClientRequest.AuthenticationRequestBuilder authenticationRequestBuilder = OAuthClientRequest.authorizationLocation(authorizationLocationUrl)
                .setClientId(clientId)
                .setRedirectURI(redirectUri)
                .setResponseType(CODE)
                .setParameter(CODE_CHALLENGE_METHOD, S_256)
                .setParameter(CODE_CHALLENGE, codeChallenge)
                .setScope(scope);

        // These extras are added only when non-blank, so null, empty or whitespace values leave
        // them out of the query.
        if(StringUtils.isNotBlank(screenHint)) {
            authenticationRequestBuilder.setParameter("screen_hint", screenHint);
        }
        if(StringUtils.isNotBlank(audience)) {
            authenticationRequestBuilder.setParameter("audience", audience);
        }
        state.ifPresent(authenticationRequestBuilder::setState);
        // buildQueryMessage puts every parameter into the query string of the authorization URL,
        // which is what the browser opens.
        return authenticationRequestBuilder.buildQueryMessage().getLocationUri();
    }


    /**
     * codeVerifier must be the value openBrowser returned for the same login, or it will not match
     * the challenge sent earlier.
     */
    public String processAuthCode(String code, String codeVerifier) throws IOException {
        try {
            OAuthClientRequest.TokenRequestBuilder builder = getRequestBuilder(code, codeVerifier);
            OAuth2AccessTokenResponse oAuth2AccessTokenResponse = new OAuthClient(new HttpClient4(HttpClientSupport.getHttpClient()))
                    .accessToken(builder.buildBodyMessage(), OAuth2AccessTokenResponse.class);
            return oAuth2AccessTokenResponse.getBody();
        } catch (OAuthSystemException | OAuthProblemException | URISyntaxException e) {
            throw new IOException("Could not obtain access token", e);
        }
    }

    public OAuthClientRequest.TokenRequestBuilder getRequestBuilder(String code, String codeVerifier) throws IOException, URISyntaxException {
        // Accepts a bare code or the callback constant followed by a query such as
        // ?code=abc&state=x, from which only the first code value, abc, is taken; a callback
        // without a code parameter fails with IOException.
        if (code.startsWith(READYAPI_OAUTH_CALLBACK)) {
            URI uri = new URI(code);
            code = URLEncodedUtils.parse(uri.getQuery(), StandardCharsets.UTF_8).stream()
                    .filter(pair -> pair.getName().equals(CODE))
                    .findFirst()
                    .map(NameValuePair::getValue)
                    .orElseThrow(() -> new IOException("Could not read code"));
        }

        return getTokenRequestBuilder(code, codeVerifier);
    }

    /**
     * The redirect URI repeats the one sent in the authorization request, and the verifier lets
     * the server check it against the earlier challenge.
     */
    private OAuthClientRequest.TokenRequestBuilder getTokenRequestBuilder(String code, String codeVerifier) {
        return OAuthClientRequest.tokenLocation(tokenLocationUrl)
                .setGrantType(GrantType.AUTHORIZATION_CODE)
                .setClientId(clientId)
                .setRedirectURI(redirectUri)
                .setParameter(CODE_VERIFIER, codeVerifier)
                .setCode(code);
    }

    /**
     * Same exchange as processAuthCode but with the refresh_token grant, so no PKCE verifier is
     * sent.
     */
    public String getAccessTokenFromRefreshToken(String refreshToken) throws IOException {
        try {
            OAuthClientRequest.TokenRequestBuilder builder = getTokenRequestBuilderForRefreshToken(refreshToken);
            OAuth2AccessTokenResponse oAuth2AccessTokenResponse = new OAuthClient(new HttpClient4(HttpClientSupport.getHttpClient()))
                    .accessToken(builder.buildBodyMessage(), OAuth2AccessTokenResponse.class);

            return oAuth2AccessTokenResponse.getBody();
        } catch (OAuthSystemException | OAuthProblemException e) {
            throw new IOException("Could not obtain access token", e);
        }
    }

    /**
     * Unlike the authorization-code token request, this one also sends scope.
     */
    public OAuthClientRequest.TokenRequestBuilder getTokenRequestBuilderForRefreshToken(String refreshToken) {
        return OAuthClientRequest.tokenLocation(tokenLocationUrl)
            .setGrantType(GrantType.REFRESH_TOKEN)
            .setClientId(clientId)
            .setRedirectURI(redirectUri)
            .setRefreshToken(refreshToken)
            .setScope(scope);
    }
}
