/*
 * Keeps the application-wide singletons: the SoapUICore built from the settings file, the
 * workspace, the desktop and the test monitor. init builds the core, unlocking an encrypted
 * settings file first. getSettings creates the core lazily when it is missing, and shutdown drops
 * it so that the next access reads the file again. The workspace and the desktop are created on
 * first use under the class lock.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.monitor.TestMonitor;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.desktop.TabbedDesktop;
import com.eviware.soapui.ui.support.dialogs.SettingsPasswordPrompt;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the application-wide services. {@link #init()} reads the settings file from
 * {@code <user.home>/.readyapi}; calling it again re-reads the file.
 */
public final class ApplicationEnvironment {
    public static final String APPLICATION_TITLE = "API Workbench";
    public static final String SETTINGS_FOLDER = ".readyapi";
    public static final String SETTINGS_FILE = "settings.properties";

    /**
     * volatile makes the unlocked first read in getSettings see a fully built core.
     */
    private static volatile SoapUICore soapUICore;
    private static Workspace workspace;
    private static TabbedDesktop desktop;
    private static final TestMonitor testMonitor = new TestMonitor();

    private ApplicationEnvironment() {
    }

    /**
     * An encrypted settings file is unlocked with the command line's settings password, or in the
     * desktop with the one the user gives; Cancel, like a missing password, starts with defaults and
     * leaves the file as it is.
     */
    public static synchronized void init() {
        FileSettings settings = new FileSettings(getSettingsFolder().resolve(SETTINGS_FILE));
        // A registered command-line runner means a run without a window, where no prompt can be
        // shown.
        CmdLineRunner runner = RuntimeEnvironment.getCmdLineRunner();
        if (runner != null) {
            // There is exactly one attempt here; a wrong password leaves the settings locked, and
            // a locked FileSettings returns only defaults.
            if (settings.isLocked() && runner.getSoapUISettingsPassword() != null) {
                settings.unlock(runner.getSoapUISettingsPassword().toCharArray());
            }
        } else {
            char[] password;
            // Asks again after every wrong password, and stops once the file is unlocked or the
            // prompt returns null.
            while (settings.isLocked() && (password = askPassword()) != null) {
                settings.unlock(password);
            }
        }
        soapUICore = new SoapUICore(settings);
    }

    private static char[] askPassword() {
        AtomicReference<char[]> password = new AtomicReference<>();
        // The prompt must run on the event dispatch thread; this blocks until it closes, and the
        // AtomicReference carries the password out of the lambda.
        UISupport.invokeAndWaitIfNotInEDT(() -> {
            SettingsPasswordPrompt prompt = new SettingsPasswordPrompt();
            prompt.setVisible(true);
            password.set(prompt.getPassword());
        });
        return password.get();
    }

    public static synchronized void shutdown() {
        // After this, getSettings runs init again on its next call.
        soapUICore = null;
    }

    public static Path getSettingsFolder() {
        return Paths.get(System.getProperty("user.home"), SETTINGS_FOLDER);
    }

    public static SoapUICore getSoapUICore() {
        return soapUICore;
    }

    public static Settings getSettings() {
        SoapUICore core = soapUICore;
        // Double-checked: the common path takes no lock, and only a missing core enters the
        // synchronized block, which checks again so that two threads do not both call init.
        if (core == null) {
            synchronized (ApplicationEnvironment.class) {
                if (soapUICore == null) {
                    init();
                }
                core = soapUICore;
            }
        }
        return core.getSettings();
    }

    public static synchronized Workspace getWorkspace() {
        if (workspace == null) {
            workspace = new WorkspaceImpl();
        }
        return workspace;
    }

    public static TestMonitor getTestMonitor() {
        return testMonitor;
    }

    public static synchronized TabbedDesktop getDesktop() {
        if (desktop == null) {
            desktop = new TabbedDesktop();
        }
        return desktop;
    }
}
