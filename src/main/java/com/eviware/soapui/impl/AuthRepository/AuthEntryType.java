/*
 * Ties each profile kind of the config schema to the functions that read, add and wrap its XML
 * elements. The repository walks values() in declaration order to load its entries, so reordering
 * the constants reorders the loaded list. addNew creates an element in the right group and wraps
 * it, and of finds the constant for a config type. The static helpers classify entries and build
 * the editing forms.
 */
package com.eviware.soapui.impl.AuthRepository;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.AuthRepositoryConfig;
import com.eviware.soapui.config.BaseAuthEntryConfig;
import com.eviware.soapui.support.editor.inspectors.auth.AwsSignatureAuthForm;
import com.eviware.soapui.support.editor.inspectors.auth.OAuthFormEx;

import java.util.function.Function;

/**
 * The profile kinds in the order of the repository's groups, each with its group and entry class.
 * Only kinds with a form are offered for new profiles.
 */
public enum AuthEntryType {
    /**
     * Each constant gives, in order: the config type, the getter for its group's elements, the
     * adder for a new element, the entry constructor, and whether new profiles of this kind can be
     * created.
     */
    BASIC(AuthEntryTypeConfig.BASIC, AuthRepositoryConfig::getBasicAuthEntryArray, AuthRepositoryConfig::addNewBasicAuthEntry, AuthEntries.BasicAuthEntry::new, true),
    DIGEST(AuthEntryTypeConfig.DIGEST, AuthRepositoryConfig::getDigestAuthEntryArray, AuthRepositoryConfig::addNewDigestAuthEntry, AuthEntries.DigestAuthEntry::new, true),
    NTLM(AuthEntryTypeConfig.NTLM, AuthRepositoryConfig::getNtlmAuthEntryArray, AuthRepositoryConfig::addNewNtlmAuthEntry, AuthEntries.NTLMAuthEntry::new, true),
    KERBEROS(AuthEntryTypeConfig.SPNEGO_KERBEROS, AuthRepositoryConfig::getKerberosAuthEntryArray, AuthRepositoryConfig::addNewKerberosAuthEntry, AuthEntries.KerberosAuthEntry::new, true),
    OAUTH2(AuthEntryTypeConfig.O_AUTH_2_0, AuthRepositoryConfig::getOAuth20AuthEntryArray, AuthRepositoryConfig::addNewOAuth20AuthEntry, AuthEntries.OAuth20AuthEntry::new, true),
    OAUTH2_AZURE(AuthEntryTypeConfig.O_AUTH_2_0_AZURE, AuthRepositoryConfig::getOAuth20AzureAuthEntryArray, AuthRepositoryConfig::addNewOAuth20AzureAuthEntry, AuthEntries.OAuth20AzureAuthEntry::new, false),
    OAUTH1(AuthEntryTypeConfig.O_AUTH_1_0, AuthRepositoryConfig::getOAuth10AuthEntryArray, AuthRepositoryConfig::addNewOAuth10AuthEntry, AuthEntries.OAuth10AuthEntry::new, false),
    AWS_SIGNATURE(AuthEntryTypeConfig.AWS_SIGNATURE, AuthRepositoryConfig::getAwsSignatureAuthEntryArray, AuthRepositoryConfig::addNewAwsSignatureAuthEntry, AuthEntries.AwsSignatureAuthEntry::new, true);

    private final AuthEntryTypeConfig.Enum type;
    private final Function<AuthRepositoryConfig, BaseAuthEntryConfig[]> group;
    private final Function<AuthRepositoryConfig, BaseAuthEntryConfig> adder;
    private final Function<BaseAuthEntryConfig, AuthEntries.BaseAuthEntry> entry;
    /**
     * False only for OAUTH2_AZURE and OAUTH1.
     */
    private final boolean offered;

    AuthEntryType(AuthEntryTypeConfig.Enum type, Function<AuthRepositoryConfig, BaseAuthEntryConfig[]> group,
                  Function<AuthRepositoryConfig, BaseAuthEntryConfig> adder,
                  Function<BaseAuthEntryConfig, AuthEntries.BaseAuthEntry> entry, boolean offered) {
        this.type = type;
        this.group = group;
        this.adder = adder;
        this.entry = entry;
        this.offered = offered;
    }

    public AuthEntryTypeConfig.Enum getType() {
        return type;
    }

    public boolean isOffered() {
        return offered;
    }

    public BaseAuthEntryConfig[] getConfigs(AuthRepositoryConfig config) {
        // Returns the elements of this kind's group only, in the config's order.
        return group.apply(config);
    }

    public AuthEntries.BaseAuthEntry wrap(BaseAuthEntryConfig config) {
        // Does not check the element's kind; wrapping another kind's element gives an entry of
        // this constant's class.
        return entry.apply(config);
    }

    /**
     * Adds an element of this kind to the repository config, with its type set.
     */
    public AuthEntries.BaseAuthEntry addNew(AuthRepositoryConfig config) {
        // The adder creates the element in this kind's group; its type attribute is then set
        // explicitly, so getType on the new entry gives this kind.
        BaseAuthEntryConfig entryConfig = adder.apply(config);
        entryConfig.setType(type);
        return wrap(entryConfig);
    }

    public static AuthEntryType of(AuthEntryTypeConfig.Enum type) {
        // A linear search comparing with ==, which works because the config enum values are shared
        // constants; an unknown or null type throws IllegalArgumentException.
        for (AuthEntryType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        throw new IllegalArgumentException("No profile kind " + type);
    }

    @Override
    public String toString() {
        // Shows the config type's text, so a list of kinds displays those names.
        return type.toString();
    }

    public static boolean isOAuthEntry(AuthEntries.BaseAuthEntry entry) {
        // True for all three OAuth kinds, though only OAuth 2.0 gets a form from buildOAuthFormEx.
        return entry instanceof AuthEntries.OAuth20AuthEntry || entry instanceof AuthEntries.OAuth20AzureAuthEntry
                || entry instanceof AuthEntries.OAuth10AuthEntry;
    }

    public static boolean isAwsSignatureEntry(AuthEntries.BaseAuthEntry entry) {
        return entry instanceof AuthEntries.AwsSignatureAuthEntry;
    }

    public static boolean isBasicEntry(AuthEntries.BaseAuthEntry entry) {
        // Also true for Digest, NTLM and Kerberos entries, which extend BasicAuthEntry.
        return entry instanceof AuthEntries.BasicAuthEntry;
    }

    /**
     * Null for the OAuth kinds that have no form.
     */
    public static OAuthFormEx buildOAuthFormEx(AuthEntries.BaseAuthEntry entry) {
        return entry instanceof AuthEntries.OAuth20AuthEntry oauth ? new OAuthFormEx(oauth) : null;
    }

    public static AwsSignatureAuthForm buildAwsSignatureAuthForm(AuthEntries.BaseAuthEntry entry) {
        // The entry must be an AwsSignatureAuthEntry, as isAwsSignatureEntry checks; any other
        // kind throws ClassCastException.
        return new AwsSignatureAuthForm((AuthEntries.AwsSignatureAuthEntry) entry);
    }
}
