/*
 * Reads the client keystore file named in the SSL settings and unlocks it with the password from
 * the same settings; both values are read anew on every call.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.settings.SSLSettings;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * The program's client keystore, named by the SSL settings.
 */
public final class SSLUtils {

    private SSLUtils() {
    }

    /**
     * Null when no keystore is set.
     */
    public static KeyStore getReadyApiKeystore() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        String path = ApplicationEnvironment.getSettings().getString(SSLSettings.KEYSTORE, null);
        // KeyStore.getInstance(File, char[]) detects the keystore type from the file and loads it,
        // so a missing file, an unknown type or a wrong password ends in one of the declared
        // exceptions.
        return StringUtils.isNullOrEmpty(path) ? null : KeyStore.getInstance(new File(path), getKeyStorePassword().toCharArray());
    }

    public static String getKeyStorePassword() {
        return ApplicationEnvironment.getSettings().getString(SSLSettings.KEYSTORE_PASSWORD, "");
    }
}
