/*
 * Keeps one trust store file in the settings folder and builds trust managers from it. Reads go
 * through loadReadyApiCacerts, which falls back to the JDK's cacerts until that file exists.
 * addCertificate and removeCertificate load, edit and rewrite the whole store through change, so
 * the first edit creates the file as a copy of the JDK store plus that edit. The cached trust
 * managers change only in reloadTrustManagers.
 */
package com.eviware.soapui.support.components;

import com.welvitro.ready.core.ApplicationEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.UUID;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The program's trust store, a file in the settings folder: the JDK's CAs plus the certificates the
 * user added, under aliases starting "user_cert_". Trust managers are built from it at each
 * reloadTrustManagers() and handed out wrapped in ReadyApiTrustManager, which follows the latest.
 */
public final class ReadyApiTrustManagerFactory {
    public static final String STORE_FILE = "cacerts";
    /**
     * One password opens either source store and writes this file, so the written file reloads
     * with the same password.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * Volatile, so a thread calling getTrustManagers sees the array that a reload published on
     * another thread.
     */
    private static volatile TrustManager[] trustManagers;

    private ReadyApiTrustManagerFactory() {
    }

    public static TrustManager[] getTrustManagers() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        // Not synchronized: two first callers may both reload, one after the other under the class
        // lock, and each returns a complete array.
        if (trustManagers == null) {
            reloadTrustManagers();
        }
        return trustManagers;
    }

    public static synchronized void reloadTrustManagers() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        loadReadyApiCacerts(trustStore);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trustStore);
        // The new array is assigned in one step, so readers see either the old set or the new one,
        // never a mix.
        trustManagers = Arrays.stream(factory.getTrustManagers())
                .map(m -> m instanceof X509TrustManager x509 ? new ReadyApiTrustManager(x509) : m).toArray(TrustManager[]::new);
    }

    /**
     * Loads the program's store into the key store; before the first certificate is added that is
     * the JDK's CAs.
     */
    public static void loadReadyApiCacerts(KeyStore trustStore) throws IOException, CertificateException, NoSuchAlgorithmException {
        // Example: before any certificate is added the settings file is missing, so
        // java.home/lib/security/cacerts is read; after the first add, the settings file is read
        // instead.
        Path store = Files.exists(storePath()) ? storePath() : Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
        try (InputStream in = Files.newInputStream(store)) {
            trustStore.load(in, PASSWORD);
        }
    }

    /**
     * Adds the certificate in the file to the store and returns its alias.
     */
    public static synchronized String addCertificate(File certificateFile) throws IOException, GeneralSecurityException {
        // A random UUID gives every addition its own alias, so adding the same file twice stores
        // two entries.
        String alias = "user_cert_" + UUID.randomUUID();
        try (InputStream in = Files.newInputStream(certificateFile.toPath())) {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            // If the file is not a parseable X.509 certificate, generateCertificate throws before
            // change runs and the store file is untouched.
            change(trustStore -> trustStore.setCertificateEntry(alias, certificate));
        }
        return alias;
    }

    public static synchronized void removeCertificate(String alias) throws IOException, GeneralSecurityException {
        change(trustStore -> trustStore.deleteEntry(alias));
    }

    /**
     * Reads, modifies and writes the whole store; its callers hold the class lock, so two edits
     * cannot interleave and lose one. Existing trust managers do not see the change until
     * reloadTrustManagers runs.
     */
    private static void change(StoreChange change) throws IOException, GeneralSecurityException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        loadReadyApiCacerts(trustStore);
        change.apply(trustStore);
        // The settings folder may not exist before the first write.
        Files.createDirectories(storePath().getParent());
        try (OutputStream out = Files.newOutputStream(storePath())) {
            trustStore.store(out, PASSWORD);
        }
    }

    private static Path storePath() {
        return ApplicationEnvironment.getSettingsFolder().resolve(STORE_FILE);
    }

    private interface StoreChange {
        void apply(KeyStore trustStore) throws KeyStoreException;
    }
}
