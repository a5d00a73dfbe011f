package com.eviware.soapui.impl.rest.actions.oauth;

import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;

/**
 * A JSON token response; getBody() gives the body as the server sent it.
 */
public class OAuth2AccessTokenResponse extends OAuthJSONAccessTokenResponse {
}
