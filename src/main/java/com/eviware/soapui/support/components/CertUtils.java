/*
 * Validates user-chosen certificate files and keeps a per-user registry of certificates met at
 * runtime. Each discovered certificate is written in its encoded form to a randomly named .crt
 * file under ~/.readyapi/discovered. The JSON list in ~/.readyapi/discovered-certs.json indexes
 * those files by display name and path. Saving reads the list back, skips a certificate whose
 * bytes match an existing file, and then rewrites the whole list. Reading uses Jackson and writing
 * uses Gson, so DiscoveredCert must round-trip through both.
 */
package com.eviware.soapui.support.components;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.welvitro.ready.core.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CertUtils {
    /**
     * A file passes only if it exists, its name ends in .crt or .pem (any case), and the first
     * certificate in it parses as X.509; any read or parse error yields false.
     */
    public static boolean isValidCertificateFile(File file) {
        if (file != null && file.exists()) {
            String name = file.getName().toLowerCase();
            if(!(name.endsWith(".crt") || name.endsWith(".pem"))) {
                return false;
            } else {
                try (FileInputStream fis = new FileInputStream(file)) {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Certificate cert = cf.generateCertificate(fis);
                    return cert instanceof X509Certificate;
                } catch (Exception e) {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public static List<DiscoveredCert> loadDiscoveredCerts() {
        try {
            Path jsonFile = Paths.get(System.getProperty("user.home"), ".readyapi", "discovered-certs.json");
            // A missing file means nothing has been discovered yet and gives an empty list; a
            // parse failure is logged and also gives an empty list.
            if (!Files.exists(jsonFile)) {
                return new ArrayList<>();
            }

            ObjectMapper mapper = new ObjectMapper();
            DiscoveredCert [] discoveredCerts =  mapper.readValue(jsonFile.toFile(), DiscoveredCert[].class);

            // Copied into an ArrayList because Arrays.asList is fixed-size and
            // saveDiscoveredCertificate appends to the result.
            return new ArrayList<>(Arrays.asList(discoveredCerts));
        }catch (Exception e) {
            Logging.logError(e);
        }
        return new ArrayList<>();
    }

    public static void saveDiscoveredCertificate(X509Certificate cert) {
        try {
            byte[] newCertBytes = cert.getEncoded();
            String displayName = cert.getSubjectX500Principal().getName();

            // Duplicates are found by comparing encoded bytes with each listed file that still
            // exists; entries whose file is gone are skipped in the comparison but kept in the
            // list written back.
            List<DiscoveredCert> existing = loadDiscoveredCerts();
            for (DiscoveredCert existingCert : existing) {
                Path existingFile = Paths.get(existingCert.getFilePath());
                if (Files.exists(existingFile)) {
                    byte[] existingBytes = Files.readAllBytes(existingFile);
                    if (Arrays.equals(existingBytes, newCertBytes)) {
                        // Already exists, no need to add again
                        return;
                    }
                }
            }

            Path discoveredDir = Paths.get(System.getProperty("user.home"), ".readyapi", "discovered");
            // The random UUID name keeps files apart, e.g. two certificates with the same subject
            // get separate files.
            Path certFile = discoveredDir.resolve(UUID.randomUUID() + ".crt");
            // Creating the directory and its parents also makes ~/.readyapi exist before the JSON
            // file is written below.
            Files.createDirectories(certFile.getParent());
            Files.write(certFile, newCertBytes);

            existing.add(new DiscoveredCert(displayName, certFile.toString()));

            Path jsonFile = Paths.get(System.getProperty("user.home"), ".readyapi", "discovered-certs.json");

            // The whole list, old entries plus the new one, replaces the file's previous contents.
            try (Writer writer = Files.newBufferedWriter(jsonFile)) {
                new Gson().toJson(existing, writer);
            }
        } catch (Exception e) {
            // Any failure is logged and the method returns normally.
            Logging.logError(e);
        }
    }
}
