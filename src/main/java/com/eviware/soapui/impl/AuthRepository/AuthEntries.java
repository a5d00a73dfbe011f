/*
 * Wraps each profile's XML config element in an entry object. The entry reads and writes straight
 * through to that element and keeps no copy of its own. BaseAuthEntry gives name, type, icon and
 * generic attribute access. The Basic family adds hasDomain. The OAuth 2.0 entry also stores token
 * responses and notifies its listeners when it does.
 */
package com.eviware.soapui.impl.AuthRepository;

import com.eviware.soapui.config.AccessTokenStatusConfig;
import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.BaseAuthEntryConfig;
import com.eviware.soapui.config.OAuth20AuthEntryConfig;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ImageIcon;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;

/**
 * The profile kinds of a repository, one per config type. A profile's values are the attributes of
 * its config element, so the project file always holds them.
 */
public final class AuthEntries {
    private AuthEntries() {
    }

    public abstract static class BaseAuthEntry {
        /**
         * Shared by every subclass; the repository uses it to remove the element from the project
         * XML when the profile is deleted.
         */
        protected final BaseAuthEntryConfig config;

        protected BaseAuthEntry(BaseAuthEntryConfig config) {
            this.config = config;
        }

        public BaseAuthEntryConfig getConfig() {
            return config;
        }

        public String getName() {
            return config.getName();
        }

        public void setName(String name) {
            config.setName(name);
        }

        public AuthEntryTypeConfig.Enum getType() {
            return config.getType();
        }

        public ImageIcon getIcon() {
            // Every kind gets the same icon, since no subclass overrides this.
            return SVGCollectionManager.getOrCreateImage("/encrypted.svg", SVGIconState.DEFAULT);
        }

        /**
         * The value of one of the config's attributes; null when it is not set.
         */
        public String getValue(String attribute) {
            // The QName has no namespace, so only an unqualified attribute of this element is
            // read; the cursor is closed on return.
            try (XmlCursor cursor = config.newCursor()) {
                return cursor.getAttributeText(new QName(attribute));
            }
        }

        public void setValue(String attribute, String value) {
            // Follows the same namespace rule as getValue; the cursor starts on the config element
            // itself.
            try (XmlCursor cursor = config.newCursor()) {
                cursor.setAttributeText(new QName(attribute), value);
            }
        }

        @Override
        public String toString() {
            // Returns the name, so wherever an entry is turned into text, its profile name shows.
            return getName();
        }
    }

    /**
     * User name, password and domain; the Digest, NTLM and Kerberos kinds share them.
     */
    public static class BasicAuthEntry extends BaseAuthEntry {
        public BasicAuthEntry(BaseAuthEntryConfig config) {
            super(config);
        }

        public boolean hasDomain() {
            // Basic, NTLM and Kerberos entries keep the domain; only Digest turns it off.
            return true;
        }
    }

    public static class DigestAuthEntry extends BasicAuthEntry {
        public DigestAuthEntry(BaseAuthEntryConfig config) {
            super(config);
        }

        @Override
        public boolean hasDomain() {
            return false;
        }
    }

    public static class NTLMAuthEntry extends BasicAuthEntry {
        public NTLMAuthEntry(BaseAuthEntryConfig config) {
            super(config);
        }
    }

    public static class KerberosAuthEntry extends BasicAuthEntry {
        public KerberosAuthEntry(BaseAuthEntryConfig config) {
            super(config);
        }
    }

    public static class AwsSignatureAuthEntry extends BaseAuthEntry {
        public AwsSignatureAuthEntry(BaseAuthEntryConfig config) {
            super(config);
        }
    }

    public static class OAuth10AuthEntry extends BaseAuthEntry {
        public OAuth10AuthEntry(BaseAuthEntryConfig config) {
            super(config);
        }
    }

    public static class OAuth20AzureAuthEntry extends BaseAuthEntry {
        public OAuth20AzureAuthEntry(BaseAuthEntryConfig config) {
            super(config);
        }
    }

    /**
     * Listeners hear {@link #TOKENS_PROPERTY} when a token request has stored its result.
     */
    public static class OAuth20AuthEntry extends BaseAuthEntry {
        public static final String TOKENS_PROPERTY = "tokens";
        /**
         * Belongs to this wrapper object, not to the config element, so a second wrapper of the
         * same element has its own listeners.
         */
        private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

        public OAuth20AuthEntry(BaseAuthEntryConfig config) {
            super(config);
        }

        @Override
        public OAuth20AuthEntryConfig getConfig() {
            // The cast holds only when the wrapped element is an OAuth 2.0 config, as
            // AuthEntryType.OAUTH2 creates it; any other config throws ClassCastException here.
            return (OAuth20AuthEntryConfig) config;
        }

        /**
         * Stores a token response: a missing refresh token keeps the old one, a missing lifetime
         * leaves the token without expiry.
         */
        public void setTokens(String accessToken, String refreshToken, Long expiresIn, AccessTokenStatusConfig.Enum status) {
            OAuth20AuthEntryConfig c = getConfig();
            c.setAccessToken(accessToken);
            c.setAccessTokenStatus(status);
            // The stored refresh token is replaced only when the response brings a new one.
            if (refreshToken != null) {
                c.setRefreshToken(refreshToken);
            }
            // Expiry is stored in seconds since the epoch. At 5,000,000 ms with expiresIn 3600, it
            // is 5,000 + 3,600 = 8,600. A null lifetime stores 0.
            c.setAccessTokenExpirationTime(expiresIn == null ? 0 : System.currentTimeMillis() / 1000 + expiresIn);
            // The old value passed is null, so the event always fires, even when the new token is
            // null or unchanged.
            changes.firePropertyChange(TOKENS_PROPERTY, null, accessToken);
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
            changes.addPropertyChangeListener(listener);
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
            changes.removePropertyChangeListener(listener);
        }
    }
}
