package com.welvitro.ready.core;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
        ApplicationEnvironment.getSettings().setString("Test@gone", null);
        ApplicationEnvironment.shutdown();
        assertFalse(ApplicationEnvironment.isInitialized());

        assertEquals("kept", ApplicationEnvironment.getSettings().getString("Test@name", null));
        assertTrue(ApplicationEnvironment.isInitialized());
        assertTrue(ApplicationEnvironment.getSettings().getBoolean("Test@flag"));
        assertFalse(ApplicationEnvironment.getSettings().isSet("Test@gone"));
        assertTrue(home.resolve(".readyapi/settings.properties").toFile().isFile());
    }

    @Test
    void mainWindowLayoutIsRestoredAfterARestart() throws Exception {
        Rectangle bounds = new Rectangle(30, 40, 700, 500);
        AtomicReference<Rectangle> restored = new AtomicReference<>();
        AtomicReference<Integer> divider = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            MainWindow window = new MainWindow();
            window.setBounds(bounds);
            window.getSplitPane().setDividerLocation(210);
            window.exit();
        });
        ApplicationEnvironment.init();
        SwingUtilities.invokeAndWait(() -> {
            MainWindow window = new MainWindow();
            restored.set(window.getBounds());
            divider.set(window.getSplitPane().getDividerLocation());
            window.dispose();
        });
        assertEquals(bounds, restored.get());
        assertEquals(210, divider.get());

        ApplicationEnvironment.getSettings().setString(MainWindow.BOUNDS_SETTING, "1,2,x,4");
        SwingUtilities.invokeAndWait(() -> {
            MainWindow window = new MainWindow();
            restored.set(window.getBounds());
            window.dispose();
        });
        assertEquals(1200, restored.get().width);
    }
}
