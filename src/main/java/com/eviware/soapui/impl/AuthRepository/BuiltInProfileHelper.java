/*
 * Maps between stored and shown profile names by adding or removing the suffix, but only for the
 * three built-in names.
 */
package com.eviware.soapui.impl.AuthRepository;

import com.eviware.soapui.config.AuthEntryTypeConfig;

import java.util.List;

/**
 * The built-in profiles (Basic, NTLM, SPNEGO/Kerberos) are stored under their type name and shown
 * as "name (Built-in)".
 */
public final class BuiltInProfileHelper {
    private static final String SUFFIX = " (Built-in)";
    private static final List<String> BUILT_INS = List.of(AuthEntryTypeConfig.BASIC.toString(),
            AuthEntryTypeConfig.NTLM.toString(), AuthEntryTypeConfig.SPNEGO_KERBEROS.toString());

    private BuiltInProfileHelper() {
    }

    /**
     * Any other name comes back unchanged, so the shown names of ordinary profiles need no
     * mapping.
     */
    public static String getBuiltInProfileDisplayName(String profile) {
        return BUILT_INS.contains(profile) ? profile + SUFFIX : profile;
    }

    public static String getBuiltInProfileName(String displayName) {
        // The suffix is cut, then the cut is kept only if the rest is a built-in name. A user
        // profile shown as Foo (Built-in) keeps its full name, while a built-in name with the
        // suffix loses it. A name without the suffix is returned as given.
        String name = displayName.endsWith(SUFFIX) ? displayName.substring(0, displayName.length() - SUFFIX.length()) : displayName;
        return BUILT_INS.contains(name) ? name : displayName;
    }
}
