/*
 * Keeps settings in a properties file, held in memory and written back after every change. The
 * constructor reads the file: content that starts with the MAGIC header is kept as encrypted bytes
 * and the object stays locked, while any other content is loaded as properties. unlock decrypts
 * the content with a key that cipher derives from the password, then clears the locked state; from
 * then on save encrypts with the same password and a fresh salt and IV. While locked, all getters
 * return defaults and save writes nothing.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.model.settings.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings kept in a properties file. Every change is written to the file at once. A file saved
 * with a password is encrypted (AES-GCM, the key derived from the password by PBKDF2); it stays
 * locked, with no values and no saves, until it is unlocked with that password.
 */
public class FileSettings implements Settings {
    private static final Logger log = LoggerFactory.getLogger(FileSettings.class);
    /**
     * An encrypted file is laid out as this header, then 16 salt bytes, then 12 IV bytes, then the
     * AES-GCM ciphertext with its 128-bit tag.
     */
    private static final byte[] MAGIC = "#encrypted settings\n".getBytes(StandardCharsets.US_ASCII);
    private static final int SALT = 16;
    private static final int IV = 12;

    private final Path file;
    private final Properties values = new Properties();
    private byte[] encrypted;
    private char[] password;

    public FileSettings(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try {
                byte[] content = Files.readAllBytes(file);
                // Only the first MAGIC.length bytes are compared; a file shorter than the header
                // has a range of a different length, compares unequal, and is read as plain
                // properties.
                if (Arrays.equals(content, 0, Math.min(content.length, MAGIC.length), MAGIC, 0, MAGIC.length)) {
                    encrypted = content;
                } else {
                    values.load(new ByteArrayInputStream(content));
                }
            } catch (IOException e) {
                // A read failure leaves the settings empty and unlocked, so the next change
                // overwrites the file.
                log.error("Failed to read settings from " + file, e);
            }
        }
    }

    /**
     * Whether the file is encrypted and not yet unlocked.
     */
    public synchronized boolean isLocked() {
        return encrypted != null;
    }

    /**
     * Reads the encrypted file with the password, which later saves then use; false when it is not
     * the file's password.
     */
    public synchronized boolean unlock(char[] password) {
        try {
            // The ciphertext starts right after the header, the salt and the IV.
            int start = MAGIC.length + SALT + IV;
            // With a wrong password the GCM tag check fails inside doFinal, before anything is
            // loaded, so the values stay empty and the object stays locked.
            values.load(new ByteArrayInputStream(cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOfRange(encrypted, MAGIC.length, start))
                    .doFinal(encrypted, start, encrypted.length - start)));
            encrypted = null;
            // The array passed in is stored as it is, not copied; clearing it afterwards would
            // break later saves.
            this.password = password;
            return true;
        } catch (GeneralSecurityException | IOException e) {
            return false;
        }
    }

    /**
     * Saves the settings encrypted with the password from now on; null saves them in plain text.
     */
    public synchronized void setPassword(char[] password) {
        // While the file is still locked, save returns at once, so the new password takes effect
        // only after an unlock.
        this.password = password;
        save();
    }

    private static Cipher cipher(int mode, char[] password, byte[] saltAndIv) throws GeneralSecurityException {
        // The first 16 bytes are the PBKDF2 salt; 65536 iterations give a 256-bit AES key.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password, Arrays.copyOf(saltAndIv, SALT), 65536, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is the 12 bytes after the salt, and the GCM tag is 128 bits long.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, saltAndIv, SALT, IV));
        return cipher;
    }

    @Override
    public synchronized String getString(String id, String defaultValue) {
        return values.getProperty(id, defaultValue);
    }

    @Override
    public synchronized void setString(String id, String value) {
        // A null value removes the key, so getString then returns the caller's default.
        if (value == null) {
            values.remove(id);
        } else {
            values.setProperty(id, value);
        }
        save();
    }

    @Override
    public boolean getBoolean(String id) {
        return getBoolean(id, false);
    }

    @Override
    public synchronized boolean getBoolean(String id, boolean defaultValue) {
        String value = values.getProperty(id);
        // parseBoolean gives true only for "true" in any letter case; "yes" or "1" read as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    @Override
    public void setBoolean(String id, boolean value) {
        setString(id, String.valueOf(value));
    }

    @Override
    public synchronized long getLong(String id, long defaultValue) {
        String value = values.getProperty(id);
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                // A value that is not a number is logged and the default is returned; the stored
                // text is left unchanged.
                log.warn("Setting " + id + " is not a number: " + value);
            }
        }
        return defaultValue;
    }

    @Override
    public synchronized boolean isSet(String id) {
        return values.containsKey(id);
    }

    private void save() {
        // A locked object holds no values, so writing here would replace the encrypted file with
        // empty settings.
        if (encrypted != null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            values.store(out, null);
            byte[] content = out.toByteArray();
            if (password != null) {
                byte[] saltAndIv = new byte[SALT + IV];
                // A new random salt and IV for each save, because reusing an IV under the same GCM
                // key breaks its secrecy.
                new SecureRandom().nextBytes(saltAndIv);
                out.reset();
                out.write(MAGIC);
                out.write(saltAndIv);
                out.write(cipher(Cipher.ENCRYPT_MODE, password, saltAndIv).doFinal(content));
                content = out.toByteArray();
            }
            // Creates the settings folder on the first save.
            Files.createDirectories(file.getParent());
            Files.write(file, content);
        } catch (IOException | GeneralSecurityException e) {
            log.error("Failed to save settings to " + file, e);
        }
    }
}
