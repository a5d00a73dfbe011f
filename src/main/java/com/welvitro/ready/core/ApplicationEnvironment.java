package com.welvitro.ready.core;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ui.desktop.TabbedDesktop;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Holds the application-wide services. {@link #init()} reads the settings file from
 * {@code <user.home>/.readyapi}; calling it again re-reads the file.
 */
public final class ApplicationEnvironment {
    public static final String APPLICATION_TITLE = "API Workbench";
    public static final String SETTINGS_FOLDER = ".readyapi";
    public static final String SETTINGS_FILE = "settings.properties";

    private static volatile SoapUICore soapUICore;
    private static Workspace workspace;
    private static TabbedDesktop desktop;

    private ApplicationEnvironment() {
    }

    public static synchronized void init() {
        soapUICore = new SoapUICore(new FileSettings(getSettingsFolder().resolve(SETTINGS_FILE)));
    }

    public static synchronized void shutdown() {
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

    public static synchronized TabbedDesktop getDesktop() {
        if (desktop == null) {
            desktop = new TabbedDesktop();
        }
        return desktop;
    }
}
