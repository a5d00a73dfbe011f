package com.eviware.soapui.config;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlLong;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.schema.DocumentFactory;
import org.apache.xmlbeans.metadata.system.soapui.TypeSystemHolder;

/**
 * An XML oauth20authentry183btype.
 *
 * This is a complex type.
 */
public interface OAuth20AuthEntryConfig extends OAuthCommonAuthEntryConfig
{
    DocumentFactory<OAuth20AuthEntryConfig> Factory =
            new DocumentFactory<OAuth20AuthEntryConfig>(TypeSystemHolder.typeSystem, "oauth20authentry183btype");
    /**
     * This initializer reads Factory, so it must stay below Factory. Java rejects a reference to
     * Factory by simple name inside an initializer that comes before Factory's declaration.
     * Keeping the two in this order means the schema type is resolved once, when the interface is
     * initialized, and every caller sees the same SchemaType object.
     */
    SchemaType type = Factory.getType();

    /**
     * Gets the value of the "clientID" attribute
     */
    String getClientID();

    /**
     * Gets (as xml) the "clientID" attribute
     */
    XmlString xgetClientID();

    /**
     * Sets the value of the "clientID" attribute
     */
    void setClientID(String clientID);

    /**
     * Sets (as xml) the "clientID" attribute
     */
    void xsetClientID(XmlString clientID);

    /**
     * Gets the value of the "resourceOwnerName" attribute
     */
    String getResourceOwnerName();

    /**
     * Gets (as xml) the "resourceOwnerName" attribute
     */
    XmlString xgetResourceOwnerName();

    /**
     * Sets the value of the "resourceOwnerName" attribute
     */
    void setResourceOwnerName(String resourceOwnerName);

    /**
     * Sets (as xml) the "resourceOwnerName" attribute
     */
    void xsetResourceOwnerName(XmlString resourceOwnerName);

    /**
     * Gets the value of the "resourceOwnerPassword" attribute
     */
    String getResourceOwnerPassword();

    /**
     * Gets (as xml) the "resourceOwnerPassword" attribute
     */
    XmlString xgetResourceOwnerPassword();

    /**
     * Sets the value of the "resourceOwnerPassword" attribute
     */
    void setResourceOwnerPassword(String resourceOwnerPassword);

    /**
     * Sets (as xml) the "resourceOwnerPassword" attribute
     */
    void xsetResourceOwnerPassword(XmlString resourceOwnerPassword);

    /**
     * Gets the value of the "clientSecret" attribute
     */
    String getClientSecret();

    /**
     * Gets (as xml) the "clientSecret" attribute
     */
    XmlString xgetClientSecret();

    /**
     * Sets the value of the "clientSecret" attribute
     */
    void setClientSecret(String clientSecret);

    /**
     * Sets (as xml) the "clientSecret" attribute
     */
    void xsetClientSecret(XmlString clientSecret);

    /**
     * Gets the value of the "OAuth2Flow" attribute
     */
    OAuth2FlowConfig.Enum getOAuth2Flow();

    /**
     * Gets (as xml) the "OAuth2Flow" attribute
     */
    OAuth2FlowConfig xgetOAuth2Flow();

    /**
     * Sets the value of the "OAuth2Flow" attribute
     */
    void setOAuth2Flow(OAuth2FlowConfig.Enum oAuth2Flow);

    /**
     * Sets (as xml) the "OAuth2Flow" attribute
     */
    void xsetOAuth2Flow(OAuth2FlowConfig oAuth2Flow);

    /**
     * Gets the value of the "refreshAccessTokenMethod" attribute
     */
    RefreshAccessTokenMethodConfig.Enum getRefreshAccessTokenMethod();

    /**
     * Gets (as xml) the "refreshAccessTokenMethod" attribute
     */
    RefreshAccessTokenMethodConfig xgetRefreshAccessTokenMethod();

    /**
     * Sets the value of the "refreshAccessTokenMethod" attribute
     */
    void setRefreshAccessTokenMethod(RefreshAccessTokenMethodConfig.Enum refreshAccessTokenMethod);

    /**
     * Sets (as xml) the "refreshAccessTokenMethod" attribute
     */
    void xsetRefreshAccessTokenMethod(RefreshAccessTokenMethodConfig refreshAccessTokenMethod);

    /**
     * Gets the value of the "refreshToken" attribute
     */
    String getRefreshToken();

    /**
     * Gets (as xml) the "refreshToken" attribute
     */
    XmlString xgetRefreshToken();

    /**
     * Sets the value of the "refreshToken" attribute
     */
    void setRefreshToken(String refreshToken);

    /**
     * Sets (as xml) the "refreshToken" attribute
     */
    void xsetRefreshToken(XmlString refreshToken);

    /**
     * Gets the value of the "scope" attribute
     */
    String getScope();

    /**
     * Gets (as xml) the "scope" attribute
     */
    XmlString xgetScope();

    /**
     * Sets the value of the "scope" attribute
     */
    void setScope(String scope);

    /**
     * Sets (as xml) the "scope" attribute
     */
    void xsetScope(XmlString scope);

    /**
     * Gets the value of the "accessTokenExpirationTime" attribute
     */
    long getAccessTokenExpirationTime();

    /**
     * Gets (as xml) the "accessTokenExpirationTime" attribute
     */
    XmlLong xgetAccessTokenExpirationTime();

    /**
     * Sets the value of the "accessTokenExpirationTime" attribute
     */
    void setAccessTokenExpirationTime(long accessTokenExpirationTime);

    /**
     * Sets (as xml) the "accessTokenExpirationTime" attribute
     */
    void xsetAccessTokenExpirationTime(XmlLong accessTokenExpirationTime);

    /**
     * Gets the "javaScripts" element
     */
    StringListConfig getJavaScripts();

    /**
     * Sets the "javaScripts" element
     */
    void setJavaScripts(StringListConfig javaScripts);

    /**
     * Appends and returns a new empty "javaScripts" element
     */
    StringListConfig addNewJavaScripts();

    /**
     * Gets the value of the "idToken" attribute
     */
    String getIdToken();

    /**
     * Gets (as xml) the "idToken" attribute
     */
    XmlString xgetIdToken();

    /**
     * Sets the value of the "idToken" attribute
     */
    void setIdToken(String idToken);

    /**
     * Sets (as xml) the "idToken" attribute
     */
    void xsetIdToken(XmlString idToken);

    /**
     * Gets the value of the "idTokenStatus" attribute
     */
    AccessTokenStatusConfig.Enum getIdTokenStatus();

    /**
     * Gets (as xml) the "idTokenStatus" attribute
     */
    AccessTokenStatusConfig xgetIdTokenStatus();

    /**
     * True if has "idTokenStatus" attribute
     */
    boolean isSetIdTokenStatus();

    /**
     * Sets the value of the "idTokenStatus" attribute
     */
    void setIdTokenStatus(AccessTokenStatusConfig.Enum idTokenStatus);

    /**
     * Sets (as xml) the "idTokenStatus" attribute
     */
    void xsetIdTokenStatus(AccessTokenStatusConfig idTokenStatus);

    /**
     * Unsets the "idTokenStatus" attribute
     */
    void unsetIdTokenStatus();

    /**
     * Gets the value of the "idTokenStartingStatus" attribute
     */
    AccessTokenStatusConfig.Enum getIdTokenStartingStatus();

    /**
     * Gets (as xml) the "idTokenStartingStatus" attribute
     */
    AccessTokenStatusConfig xgetIdTokenStartingStatus();

    /**
     * Sets the value of the "idTokenStartingStatus" attribute
     */
    void setIdTokenStartingStatus(AccessTokenStatusConfig.Enum idTokenStartingStatus);

    /**
     * Sets (as xml) the "idTokenStartingStatus" attribute
     */
    void xsetIdTokenStartingStatus(AccessTokenStatusConfig idTokenStartingStatus);

    /**
     * Gets the value of the "useNonce" attribute
     */
    boolean getUseNonce();

    /**
     * Gets (as xml) the "useNonce" attribute
     */
    XmlBoolean xgetUseNonce();

    /**
     * Sets the value of the "useNonce" attribute
     */
    void setUseNonce(boolean useNonce);

    /**
     * Sets (as xml) the "useNonce" attribute
     */
    void xsetUseNonce(XmlBoolean useNonce);

    /**
     * Gets the value of the "state" attribute
     */
    String getState();

    /**
     * Gets (as xml) the "state" attribute
     */
    XmlString xgetState();

    /**
     * Sets the value of the "state" attribute
     */
    void setState(String state);

    /**
     * Sets (as xml) the "state" attribute
     */
    void xsetState(XmlString state);

    /**
     * Gets the value of the "useAuthHeader" attribute
     */
    boolean getUseAuthHeader();

    /**
     * Gets (as xml) the "useAuthHeader" attribute
     */
    XmlBoolean xgetUseAuthHeader();

    /**
     * Sets the value of the "useAuthHeader" attribute
     */
    void setUseAuthHeader(boolean useAuthHeader);

    /**
     * Sets (as xml) the "useAuthHeader" attribute
     */
    void xsetUseAuthHeader(XmlBoolean useAuthHeader);

    /**
     * Gets the value of the "audience" attribute
     */
    String getAudience();

    /**
     * Gets (as xml) the "audience" attribute
     */
    XmlString xgetAudience();

    /**
     * Sets the value of the "audience" attribute
     */
    void setAudience(String audience);

    /**
     * Sets (as xml) the "audience" attribute
     */
    void xsetAudience(XmlString audience);

    /**
     * Gets the value of the "applyJwtAssertion" attribute
     */
    boolean getApplyJwtAssertion();

    /**
     * Gets (as xml) the "applyJwtAssertion" attribute
     */
    XmlBoolean xgetApplyJwtAssertion();

    /**
     * Sets the value of the "applyJwtAssertion" attribute
     */
    void setApplyJwtAssertion(boolean applyJwtAssertion);

    /**
     * Sets (as xml) the "applyJwtAssertion" attribute
     */
    void xsetApplyJwtAssertion(XmlBoolean applyJwtAssertion);

    /**
     * Gets the value of the "jwtAssertion" attribute
     */
    String getJwtAssertion();

    /**
     * Gets (as xml) the "jwtAssertion" attribute
     */
    XmlString xgetJwtAssertion();

    /**
     * Sets the value of the "jwtAssertion" attribute
     */
    void setJwtAssertion(String jwtAssertion);

    /**
     * Sets (as xml) the "jwtAssertion" attribute
     */
    void xsetJwtAssertion(XmlString jwtAssertion);

    /**
     * Gets the "jwtConfiguration" element
     */
    JwtConfigurationConfig getJwtConfiguration();

    /**
     * Sets the "jwtConfiguration" element
     */
    void setJwtConfiguration(JwtConfigurationConfig jwtConfiguration);

    /**
     * Appends and returns a new empty "jwtConfiguration" element
     */
    JwtConfigurationConfig addNewJwtConfiguration();

    /**
     * Gets the value of the "enablePKCE" attribute
     */
    boolean getEnablePKCE();

    /**
     * Gets (as xml) the "enablePKCE" attribute
     */
    XmlBoolean xgetEnablePKCE();

    /**
     * Sets the value of the "enablePKCE" attribute
     */
    void setEnablePKCE(boolean enablePKCE);

    /**
     * Sets (as xml) the "enablePKCE" attribute
     */
    void xsetEnablePKCE(XmlBoolean enablePKCE);

    /**
     * Gets the value of the "PKCECodeChallengeMethod" attribute
     */
    String getPKCECodeChallengeMethod();

    /**
     * Gets (as xml) the "PKCECodeChallengeMethod" attribute
     */
    XmlString xgetPKCECodeChallengeMethod();

    /**
     * Sets the value of the "PKCECodeChallengeMethod" attribute
     */
    void setPKCECodeChallengeMethod(String pkceCodeChallengeMethod);

    /**
     * Sets (as xml) the "PKCECodeChallengeMethod" attribute
     */
    void xsetPKCECodeChallengeMethod(XmlString pkceCodeChallengeMethod);

    /**
     * Gets the value of the "responseType" attribute
     */
    OpenIDConnectResponseTypesConfig.Enum getResponseType();

    /**
     * Gets (as xml) the "responseType" attribute
     */
    OpenIDConnectResponseTypesConfig xgetResponseType();

    /**
     * Sets the value of the "responseType" attribute
     */
    void setResponseType(OpenIDConnectResponseTypesConfig.Enum responseType);

    /**
     * Sets (as xml) the "responseType" attribute
     */
    void xsetResponseType(OpenIDConnectResponseTypesConfig responseType);
}
