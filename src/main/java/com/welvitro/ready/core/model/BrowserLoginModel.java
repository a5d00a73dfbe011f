package com.welvitro.ready.core.model;

import java.util.Optional;

/**
 * An identity server's browser login: the endpoint, to which the token and authorize paths are
 * appended, and the client's parameters. Blank audience and screen hint are not sent.
 */
public record BrowserLoginModel(String endpoint, String clientId, Optional<String> state, String scope, String tokenUri,
                                String authorizeUri, String audience, String redirectUri, String screenHint) {
}
