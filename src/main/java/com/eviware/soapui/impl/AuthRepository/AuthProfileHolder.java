package com.eviware.soapui.impl.AuthRepository;

/**
 * A model item that uses an authorization profile: a profile name or one of the No Authorization
 * and inherit markers of AuthEntryTypeConfig.
 */
public interface AuthProfileHolder {
    String getAuthProfile();

    void setAuthProfile(String profile);

    boolean areBuiltInProfilesSupported();

    boolean isAuthProfileSupported(String profile);
}
