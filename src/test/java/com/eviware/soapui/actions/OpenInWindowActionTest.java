/*
 * Exercises the "Open in Window" editor of the Groovy script step panel through real Swing
 * dialogs. Each test builds a step, creates its panel on the event thread, clicks the button,
 * polls the window list until the "Script" dialog shows, and edits that dialog's text area. OK
 * must copy the edit into both the step and the panel. Cancel, or closing the window with changes,
 * must ask first: "Keep editing" keeps the window and the edit, and "Close" discards the edit.
 * Each test body runs under a 30-second preemptive timeout, so a dialog that never appears fails
 * the test instead of hanging it.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.panels.teststeps.GroovyScriptStepPanel;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.Test;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OpenInWindowActionTest {

    /**
     * Builds the step in a new workspace, so each test gets its own test case.
     */
    private static WsdlGroovyScriptTestStep step(String script) {
        WsdlTestCase testCase = new WorkspaceImpl().createProject("P").addNewTestSuite("S").addNewTestCase("C");
        TestStepConfig config = WsdlTestStepRegistry.getInstance().getFactory("groovy").createNewTestStep(testCase, "G");
        WsdlGroovyScriptTestStep step = (WsdlGroovyScriptTestStep) testCase.addTestStep(config);
        step.setScript(script);
        return step;
    }

    /**
     * Polls every 20 ms with no limit of its own; only the surrounding assertTimeoutPreemptively
     * stops it if the dialog never shows.
     */
    private static JDialog waitForDialog(String title) throws Exception {
        while (true) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog dialog && dialog.isShowing() && title.equals(dialog.getTitle())) {
                    return dialog;
                }
            }
            Thread.sleep(20);
        }
    }

    /**
     * Reads the first RSyntaxTextArea under root on the event thread and passes the text back
     * through the AtomicReference.
     */
    private static String text(Container root) throws Exception {
        AtomicReference<String> text = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> text.set(find(root, RSyntaxTextArea.class).getText()));
        return text.get();
    }

    private static JDialog openScriptWindow(GroovyScriptStepPanel panel, String editedScript) throws Exception {
        // The click is posted with invokeLater, not invokeAndWait, so the test thread is not held
        // by the click and stays free to find the dialog the click opens.
        SwingUtilities.invokeLater(() -> button(panel, "Open in Window").doClick());
        JDialog window = waitForDialog("Script");
        SwingUtilities.invokeAndWait(() -> find(window, RSyntaxTextArea.class).setText(editedScript));
        return window;
    }

    @Test
    void okCopiesTheEditedScriptBack() {
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            WsdlGroovyScriptTestStep step = step("log.info 'a'");
            AtomicReference<GroovyScriptStepPanel> panel = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> panel.set(new GroovyScriptStepPanel(step)));
            JDialog window = openScriptWindow(panel.get(), "log.info 'b'");
            // While the window's edit is pending, the panel still shows the old script.
            assertEquals("log.info 'a'", text(panel.get()));

            SwingUtilities.invokeAndWait(() -> button(window, "OK").doClick());

            assertFalse(window.isShowing());
            assertEquals("log.info 'b'", step.getScript());
            assertEquals("log.info 'b'", text(panel.get()));
        });
    }

    @Test
    void cancelWithChangesAsksAndKeepsTheOriginal() {
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            WsdlGroovyScriptTestStep step = step("log.info 'a'");
            AtomicReference<GroovyScriptStepPanel> panel = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> panel.set(new GroovyScriptStepPanel(step)));
            JDialog window = openScriptWindow(panel.get(), "log.info 'b'");

            // Posted with invokeLater for the same reason as the Open click: the confirmation must
            // be found and answered from the test thread.
            SwingUtilities.invokeLater(() -> button(window, "Cancel").doClick());
            JDialog confirm = waitForDialog("Unsaved Changes");
            SwingUtilities.invokeAndWait(() -> button(confirm, "Keep editing").doClick());
            assertEquals("log.info 'b'", text(window));
            assertTrue(window.isShowing());

            // Closing through the window's close event must ask the same question as Cancel.
            SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
            JDialog confirmAgain = waitForDialog("Unsaved Changes");
            SwingUtilities.invokeAndWait(() -> button(confirmAgain, "Close").doClick());
            // An empty invokeAndWait returns only after the events already queued by the Close
            // click have run, so the checks below see the final state.
            SwingUtilities.invokeAndWait(() -> { });

            assertFalse(window.isShowing());
            assertEquals("log.info 'a'", step.getScript());
            assertEquals("log.info 'a'", text(panel.get()));
        });
    }
}
