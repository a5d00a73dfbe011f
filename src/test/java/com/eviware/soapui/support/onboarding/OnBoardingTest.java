/*
 * Runs the onboarding tour end to end in a visible main window that is created before each test
 * and torn down afterwards, together with any open tour and every project. The tour pages run in a
 * WebView inside a dialog. script() finds that dialog's JFXPanel, runs JavaScript on the JavaFX
 * thread and returns the result as text, and waitForPage polls the page text through it. Tests
 * move the tour on by calling CALLBACK functions in the page. They check the effects in Swing
 * state: selection, settings, the project list, and whether a component is painted dimmed, which
 * lit() measures by rendering the content pane to an image.
 */
package com.eviware.soapui.support.onboarding;

import com.eviware.soapui.SoapUIProSettings;
import com.eviware.soapui.TempHome;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Main;
import com.welvitro.ready.core.MainWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebView;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(120)
@ExtendWith(TempHome.class)
class OnBoardingTest {
    /**
     * Prefix of the registry key for the login step's request editor; "_RequestEditor" is appended
     * at lookup.
     */
    private static final String LOGIN_STEP = "a25567e2-cf41-495c-aaad-04a9513059a6";

    private MainWindow window;

    @BeforeEach
    void openWindow() throws Exception {
        // Kept in a field so teardown can exit this window.
        window = onEdt(() -> {
            MainWindow w = Main.createMainWindow();
            w.setVisible(true);
            return w;
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        // A tour left open would keep tutorial mode on into the next test, so it is closed through
        // its page and waited out before the window exits.
        if (OnBoarding.isTutorialMode()) {
            script("CALLBACK.close()");
            waitUntil(() -> !OnBoarding.isTutorialMode());
        }
        onEdt(() -> {
            // Iterates over a copy because closeProject removes entries from the workspace list.
            for (Project project : List.copyOf(ApplicationEnvironment.getWorkspace().getProjectList())) {
                ApplicationEnvironment.getDesktop().closeDependantPanels(project);
                ApplicationEnvironment.getWorkspace().closeProject(project);
            }
            window.exit();
            // Clears the main frame so no later code is handed this exited window.
            UISupport.setMainFrame(null);
            return null;
        });
    }

    @Test
    void tourOpensTheProjectHighlightsItsPartsAndGivesTheWindowBack() throws Exception {
        // Set to "Raw" first, so that both the tour's switch to "Outline" and the restore after
        // closing can be seen.
        ApplicationEnvironment.getSettings().setString(SoapUIProSettings.DEFAULT_RESPONSE_EDITOR, "Raw");
        onEdt(() -> {
            // The tour is started through the second menu's first item, so this depends on the
            // menu order.
            window.getJMenuBar().getMenu(1).getItem(0).doClick();
            return null;
        });
        waitForPage("Let's take a quick tour");
        assertEquals("Outline", ApplicationEnvironment.getSettings().getString(SoapUIProSettings.DEFAULT_RESPONSE_EDITOR, null));

        script("CALLBACK.next()");
        waitForPage("The Navigator window");
        JTree tree = window.getNavigatorTree();
        // The tour must have opened and selected the sample project, and the navigator must be
        // painted undimmed.
        assertEquals("Sample Project", onEdt(() -> ((SoapUITreeNode) tree.getSelectionPath().getLastPathComponent()).getModelItem().getName()));
        assertTrue(lit(tree));

        script("CALLBACK.next()");
        waitForPage("In the Request editor");
        // In the Request editor step the editor is lit and the navigator is dimmed.
        assertTrue(lit(EntryRegistry.waitForComponent(EntryType.PANEL, LOGIN_STEP + "_RequestEditor", null)));
        assertFalse(lit(tree));

        script("CALLBACK.close()");
        waitUntil(() -> !OnBoarding.isTutorialMode());
        // Closing the tour is expected to bring the desktop back to its "Projects" tab.
        waitUntil(() -> "Projects".equals(selectedDesktopTab()));
        assertTrue(lit(tree));
        onEdt(() -> {
            // Clicks the middle of row 1, the second visible row; the selection of row 1 shows
            // that mouse input reaches the tree again after the tour.
            Rectangle row = tree.getRowBounds(1);
            // Dispatched directly, so it is handled at once on the event thread before the
            // selection is read.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    row.x + row.width / 2, row.y + row.height / 2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals(1, (int) onEdt(() -> tree.getSelectionRows()[0]));
        assertEquals("Raw", ApplicationEnvironment.getSettings().getString(SoapUIProSettings.DEFAULT_RESPONSE_EDITOR, null));
    }

    @Test
    void stepsWithoutRegisteredComponentsTimeOutAndTheTourGoesOnToItsEnd() throws Exception {
        // No sample project is opened first, so steps whose components never get registered must
        // time out, and each page must still appear in order.
        OnBoarding.runTutorial(OnBoarding.MAIN_TUTORIAL);
        waitForPage("Let's take a quick tour");
        for (String page : new String[] {"The Navigator window", "In the Request editor", "look at the response",
                "Explore Assertion types", "ready to execute your tests", "generate a report", "Happy Testing"}) {
            script("CALLBACK.next()");
            waitForPage(page);
        }
        // One more next() after the last page ends the tour.
        script("CALLBACK.next()");
        waitUntil(() -> !OnBoarding.isTutorialMode());
    }

    @Test
    void startupNotNowShowsTheExitNoteAndOkEndsWithoutProject() throws Exception {
        OnBoarding.runTutorial(OnBoarding.STARTUP_TUTORIAL);
        waitForPage("Would you like to take a tour");
        // notNow must show the note about relaunching from the Help menu, and its next() ends the
        // tour without opening any project.
        script("CALLBACK.notNow()");
        waitForPage("relaunch the tour from the Help menu");
        script("CALLBACK.next()");
        waitUntil(() -> !OnBoarding.isTutorialMode());
        assertTrue(ApplicationEnvironment.getWorkspace().getProjectList().isEmpty());
    }

    @Test
    void secondTourOpensNoSecondProject() throws Exception {
        // The tour runs twice, and the single project afterwards shows that the second run reused
        // the first run's project.
        for (int i = 0; i < 2; i++) {
            OnBoarding.runTutorial(OnBoarding.MAIN_TUTORIAL);
            waitForPage("Let's take a quick tour");
            script("CALLBACK.next()");
            waitForPage("The Navigator window");
            script("CALLBACK.close()");
            waitUntil(() -> !OnBoarding.isTutorialMode());
        }
        assertEquals(1, ApplicationEnvironment.getWorkspace().getProjectList().size());
    }

    @Test
    void clicksOnTheDimmedWindowAreDroppedSilently() throws Exception {
        // Exceptions thrown on the event thread reach the default handler, so collecting them
        // shows whether clicks on the dimmed window throw.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            OnBoarding.runTutorial(OnBoarding.MAIN_TUTORIAL);
            waitForPage("Let's take a quick tour");
            JTree tree = window.getNavigatorTree();
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                // Posted to the system event queue rather than dispatched, so they pass through
                // normal event dispatch like real input.
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(tree, id,
                        System.currentTimeMillis(), 0, 20, 5, 1, false, MouseEvent.BUTTON1));
            }
            // An empty task queued behind the mouse events returns only after they have been
            // handled.
            onEdt(() -> null);
            assertEquals(List.of(), uncaught);
        } finally {
            // Restored in finally so a failed assertion doesn't leave the collecting handler
            // installed.
            Thread.setDefaultUncaughtExceptionHandler(oldHandler);
        }
        // No selection means the clicks were dropped, not passed to the tree.
        assertNull(onEdt(() -> window.getNavigatorTree().getSelectionPath()));
    }

    /**
     * Whether the middle of the component is painted undimmed.
     */
    private boolean lit(Component component) throws Exception {
        return onEdt(() -> {
            // The whole content pane is painted, so any dimming drawn over the component ends up
            // in the image.
            JComponent layer = (JComponent) window.getContentPane();
            BufferedImage image = new BufferedImage(layer.getWidth(), layer.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            layer.paint(g);
            g.dispose();
            // Converts the component's centre into content-pane coordinates, the space of the
            // image.
            Point p = SwingUtilities.convertPoint(component, component.getWidth() / 2, component.getHeight() / 2, layer);
            Color color = new Color(image.getRGB(p.x, p.y));
            // Lit means the channel sum is above 570, an average above 190: white (765) passes and
            // mid grey at 128 per channel (384) fails.
            return color.getRed() + color.getGreen() + color.getBlue() > 3 * 190;
        });
    }

    private String selectedDesktopTab() {
        JTabbedPane tabs = (JTabbedPane) ApplicationEnvironment.getDesktop().getDesktopComponent();
        // Gives null when no tab is selected, so the wait keeps polling.
        return tabs.getSelectedIndex() < 0 ? null : tabs.getTitleAt(tabs.getSelectedIndex());
    }

    /**
     * Runs the script in the shown tour page and gives its result as text.
     */
    private static String script(String script) throws Exception {
        // Takes the first showing dialog that holds a JFXPanel; dialogs without one map to null
        // and are filtered out.
        JFXPanel panel = onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                .map(w -> find((Container) w, JFXPanel.class)).filter(Objects::nonNull).findFirst().orElse(null));
        // With no tour dialog the result is empty, so waitForPage keeps polling and close calls do
        // nothing.
        if (panel == null) {
            return "";
        }
        CompletableFuture<String> result = new CompletableFuture<>();
        // WebView may only be used on the JavaFX thread, so the script runs there and the result
        // comes back through the future.
        Platform.runLater(() -> {
            try {
                // String.valueOf turns a null script result into "null" rather than failing.
                result.complete(String.valueOf(((WebView) panel.getScene().getRoot()).getEngine().executeScript(script)));
            } catch (RuntimeException e) {
                // Script errors, such as a page still loading, become an empty result just like a
                // missing dialog.
                result.complete("");
            }
        });
        // Waits at most 10 seconds, then throws TimeoutException.
        return result.get(10, TimeUnit.SECONDS);
    }

    private static void waitForPage(String text) throws Exception {
        waitUntil(text, () -> {
            try {
                // document.body is null while a page loads, so the script returns '' instead of
                // failing.
                return script("document.body ? document.body.innerText : ''").contains(text);
            } catch (Exception e) {
                // Wrapped because BooleanSupplier can't throw checked exceptions.
                throw new IllegalStateException(e);
            }
        });
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        waitUntil("the condition", condition);
    }

    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms and fails with an AssertionError that names the awaited item once 30
        // seconds have passed.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }
}
