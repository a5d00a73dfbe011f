/*
 * The repository finds holders by profile name when it resets or renames a profile. The two
 * default methods let an implementer widen or narrow its choices without touching the repository.
 */
package com.eviware.soapui.impl.AuthRepository;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.AuthProfileHolderEnvironmentSpecConfig;

/**
 * A model item that uses an authorization profile: a profile name or one of the No Authorization
 * and inherit markers of AuthEntryTypeConfig. Unless it says otherwise it takes every profile of
 * its repository and no built-in one.
 */
public interface AuthProfileHolder {
    String getAuthProfile();

    void setAuthProfile(String profile);

    default boolean areBuiltInProfilesSupported() {
        return false;
    }

    /**
     * The repository calls this for each profile name when it lists an item's choices; returning
     * false hides that profile from the item.
     */
    default boolean isAuthProfileSupported(String profile) {
        return true;
    }

    /**
     * The profile kept in an item's environment spec; No Authorization when none is.
     */
    static String profileOf(AuthProfileHolderEnvironmentSpecConfig spec) {
        // A missing spec and a spec without a profile both give the No Authorization marker, so
        // callers never get null.
        return spec == null || spec.getAuthProfile() == null ? AuthEntryTypeConfig.NO_AUTHORIZATION.toString() : spec.getAuthProfile();
    }
}
