/*
 * JUnit extension that gives each test a fresh temporary user.home with a started application
 * environment, then undoes both. afterEach shuts the environment down while user.home still points
 * at the temporary folder, and only then restores the old value and deletes the folder.
 */
package com.eviware.soapui;

import com.welvitro.ready.core.ApplicationEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * For each test, points user.home at a new temporary folder and reads the settings from there.
 */
public class TempHome implements BeforeEachCallback, AfterEachCallback {
    private String oldHome;
    private Path home;

    @Override
    public void beforeEach(ExtensionContext context) throws Exception {
        oldHome = System.getProperty("user.home");
        home = Files.createTempDirectory("home");
        System.setProperty("user.home", home.toString());
        // Runs after the property is set, so the environment reads its settings from the new
        // folder.
        ApplicationEnvironment.init();
    }

    @Override
    public void afterEach(ExtensionContext context) {
        ApplicationEnvironment.shutdown();
        System.setProperty("user.home", oldHome);
        FileUtils.deleteQuietly(home.toFile());
    }
}
