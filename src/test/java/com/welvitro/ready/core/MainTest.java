/*
 * Starts the application through Main.main with an empty temp home, checks first-start behaviour
 * and the main window's content, and then closes the window without letting it end the JVM. After
 * the tour offer is seen, the tour is exited and the frame is inspected on the event thread.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.OnBoarding;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Window;
import java.awt.event.WindowListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {
    @TempDir
    Path home;

    @Test
    void mainShowsTheMainWindow() throws Exception {
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            Main.main(new String[0]);
            assertNotNull(ApplicationEnvironment.getSoapUICore());
            // the first start offers the tour
            for (long end = System.currentTimeMillis() + 30_000; List.of(Window.getWindows()).stream()
                    .noneMatch(w -> w instanceof JDialog && w.isShowing()) && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertTrue(OnBoarding.isTutorialMode());
            assertTrue(ApplicationEnvironment.getSettings().getBoolean(UISettings.STARTUP_TOUR_OFFERED));
            // Tutorial mode is left before the frame is inspected.
            OnBoarding.exit();
            SwingUtilities.invokeAndWait(() -> {
                JFrame frame = UISupport.getMainFrame();
                assertNotNull(frame);
                try {
                    assertTrue(frame.isVisible());
                    JMenuBar bar = frame.getJMenuBar();
                    List<String> menus = new ArrayList<>();
                    for (int i = 0; i < bar.getMenuCount(); i++) {
                        menus.add(bar.getMenu(i).getText());
                    }
                    // Only the File and Help menus are expected.
                    assertEquals(List.of("File", "Help"), menus);
                    MainWindow window = (MainWindow) frame;
                    assertTrue(window.getNavigatorTree().isShowing());
                    assertTrue(window.getDesktop().isShowing());
                } finally {
                    // Main exits the JVM when its window closes; detach that before disposing.
                    for (WindowListener l : frame.getWindowListeners()) {
                        // Matches listeners whose class is declared inside Main.
                        if (l.getClass().getEnclosingClass() == Main.class) {
                            frame.removeWindowListener(l);
                        }
                    }
                    frame.dispose();
                    // Clears the frame held by UISupport after disposing it.
                    UISupport.setMainFrame(null);
                }
            });
        } finally {
            // Runs even when startup or an assertion fails, so the home property is always
            // restored.
            ApplicationEnvironment.shutdown();
            System.setProperty("user.home", oldHome);
        }
    }
}
