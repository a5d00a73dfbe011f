package com.welvitro.ready.core;

import com.eviware.soapui.model.settings.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings kept in a properties file. Every change is written to the file at once.
 */
public class FileSettings implements Settings {
    private static final Logger log = LoggerFactory.getLogger(FileSettings.class);

    private final Path file;
    private final Properties values = new Properties();

    public FileSettings(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                log.error("Failed to read settings from " + file, e);
            }
        }
    }

    @Override
    public synchronized String getString(String id, String defaultValue) {
        return values.getProperty(id, defaultValue);
    }

    @Override
    public synchronized void setString(String id, String value) {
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
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                values.store(out, null);
            }
        } catch (IOException e) {
            log.error("Failed to save settings to " + file, e);
        }
    }
}
