/*
 * Wraps an X509TrustManager and, before each client or server certificate check, swaps its
 * delegate for the one that ReadyApiTrustManagerFactory currently returns, so checks follow
 * whatever trust managers the factory supplies at that moment. When a server chain is rejected,
 * its first certificate goes to CertUtils.saveDiscoveredCertificate and the original
 * CertificateException is rethrown. Helpers read Linux proc files to tell whether the process runs
 * inside a Docker container.
 */
package com.eviware.soapui.support.components;

import com.welvitro.ready.core.Logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.stream.Stream;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ReadyApiTrustManager implements X509TrustManager {

    /**
     * Linux proc files and the substrings whose presence marks a Docker container; on systems
     * without these files the checks return false.
     */
    public static final String CGROUP_FILE_PATH = "/proc/1/cgroup";
    public static final String CGROUP_DOCKER_KEYWORD = "docker";
    public static final String MOUNTINFO_FILE_PATH = "/proc/self/mountinfo";
    public static final String MOUNTINFO_DOCKER_KEYWORD = "/docker/containers/";
    /**
     * Not fixed after construction: reload replaces it with the factory's current manager.
     */
    private X509TrustManager delegate;

    /**
     * Wraps the given trust manager.
     *
     * @param delegate the trust manager to delegate to
     */
    public ReadyApiTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    public X509TrustManager getDelegate() {
        return delegate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (isTrustManagerAllowed()) {
            reload();
            delegate.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (isTrustManagerAllowed()) {
            reload();
            try {
                // On rejection the first certificate of the chain is saved; any failure while
                // saving, including an empty chain, is only logged, so the caller always receives
                // the original exception.
                delegate.checkServerTrusted(chain, authType);
            } catch (CertificateException ex) {
                try {
                    CertUtils.saveDiscoveredCertificate(chain[0]);
                } catch (Exception e) {
                    Logging.logError(e);
                }
                throw ex;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (isTrustManagerAllowed()) {
            return delegate.getAcceptedIssuers();
        }
        return null;
    }

    private boolean isTrustManagerAllowed() {
        return true;
    }

    private boolean isDockerEnvironment() {
        return isDockerInCgroup() || isDockerInMountinfo();
    }

    private boolean isDockerInCgroup() {
        try {
            // Any line of process 1's cgroup file that contains "docker" counts as a match; a
            // missing or unreadable file yields false.
            try (Stream<String> cgroups = Files.lines(Paths.get(CGROUP_FILE_PATH))) {
                return cgroups.anyMatch(line -> line.contains(CGROUP_DOCKER_KEYWORD));
            }
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isDockerInMountinfo() {
        // Checks this process's mount table for a Docker containers path, with the same false
        // result when the file cannot be read.
        try (Stream<String> mountinfo = Files.lines(Paths.get(MOUNTINFO_FILE_PATH))) {
            return mountinfo.anyMatch(line -> line.contains(MOUNTINFO_DOCKER_KEYWORD));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronized, so two reloads never run at once. If the factory throws, the current delegate
     * stays in use and the error is only logged. Only the first X509TrustManager in the array is
     * used: a ReadyApiTrustManager is unwrapped to its delegate so this wrapper never wraps
     * another one, the same instance leaves the delegate unchanged, and a different one replaces
     * it.
     */
    private synchronized void reload() {
        TrustManager[] trustManagers;
        try {
            trustManagers = ReadyApiTrustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            Logging.log("Failed to get trust managers due to " + e);
            return;
        }
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                X509TrustManager manager = (X509TrustManager) trustManager;
                manager = manager instanceof ReadyApiTrustManager ? ((ReadyApiTrustManager) manager).getDelegate()
                        : manager;
                if (manager == delegate) {
                    break;
                }
                manager.toString();
                delegate = manager;
                break;
            }
        }
    }
}
