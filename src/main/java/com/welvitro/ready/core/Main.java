/*
 * Starts the desktop application. The settings and the webhook server are set up on the main
 * thread, and then the window is built and shown on the event dispatch thread. The window's close
 * event ends the process, and the project files named on the command line are opened once the
 * window is visible.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.impl.wsdl.support.WebhookServer;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.OnBoarding;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Starts the desktop application and opens the project files named on the command line; the first
 * start offers the tour.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) {
        // Settings are loaded before the window exists, so a password prompt appears before the
        // main window.
        ApplicationEnvironment.init();
        WebhookServer.start();
        SwingUtilities.invokeLater(() -> {
            MainWindow window = createMainWindow();
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    ApplicationEnvironment.shutdown();
                    System.exit(0);
                }
            });
            window.setVisible(true);
            // Each argument is opened in turn; a file that fails is reported and the rest still
            // open.
            for (String arg : args) {
                window.openProject(new File(arg));
            }
            if (OnBoarding.isOnboardingEnabled()
                    && !ApplicationEnvironment.getSettings().getBoolean(UISettings.STARTUP_TOUR_OFFERED)) {
                // The flag is saved before the tour runs, so the tour is offered only once even if
                // it is closed early.
                ApplicationEnvironment.getSettings().setBoolean(UISettings.STARTUP_TOUR_OFFERED, true);
                OnBoarding.runTutorial(OnBoarding.STARTUP_TUTORIAL);
            }
        });
    }

    /**
     * Builds the main window and registers it as the parent of the application's dialogs. Must be
     * called on the event dispatch thread.
     */
    public static MainWindow createMainWindow() {
        MainWindow window = new MainWindow();
        UISupport.setMainFrame(window);
        OnBoarding.init(window, new ReadyApiDisplayDispatcher(), OnBoarding.MAIN_TUTORIAL, OnBoarding.STARTUP_TUTORIAL);
        return window;
    }
}
