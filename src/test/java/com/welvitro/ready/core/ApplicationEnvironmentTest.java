/*
 * Checks that settings written through ApplicationEnvironment survive a shutdown and the start
 * that follows it. Each test points user.home at a temp folder before init and restores it after
 * shutdown.
 */
package com.welvitro.ready.core;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApplicationEnvironmentTest {
    @TempDir
    Path home;
    private String oldHome;

    @BeforeEach
    void useTempHome() {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        ApplicationEnvironment.init();
    }

    @AfterEach
    void restoreHome() {
        ApplicationEnvironment.shutdown();
        System.setProperty("user.home", oldHome);
    }

    @Test
    void settingsSurviveARestart() {
        ApplicationEnvironment.getSettings().setString("Test@name", "kept");
        ApplicationEnvironment.getSettings().setBoolean("Test@flag", true);
        ApplicationEnvironment.getSettings().setString("Test@gone", "x");
        // Setting a key to null removes it, as the isSet check below shows.
        ApplicationEnvironment.getSettings().setString("Test@gone", null);
        ApplicationEnvironment.shutdown();
        // Shutdown drops the core.
        assertNull(ApplicationEnvironment.getSoapUICore());

        // Reading settings after shutdown brings the core back, as the next assertion checks, and
        // the values are read from the saved file.
        assertEquals("kept", ApplicationEnvironment.getSettings().getString("Test@name", null));
        assertNotNull(ApplicationEnvironment.getSoapUICore());
        assertTrue(ApplicationEnvironment.getSettings().getBoolean("Test@flag"));
        assertFalse(ApplicationEnvironment.getSettings().isSet("Test@gone"));
        // The settings file is written under the temp home.
        assertTrue(home.resolve(".readyapi/settings.properties").toFile().isFile());
    }
}
