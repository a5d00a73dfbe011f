/*
 * Checks that a file text field's browse button opens a chooser dialog with the field's title.
 * Approving a file writes its canonical path into the field, and cancelling leaves the text as it
 * was. The browse helper clicks on the event thread and polls the open windows from the test
 * thread until the dialog shows, then answers the chooser back on the event thread.
 */
package com.welvitro.soapui.ui.components;

import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class FileTextFieldTest {
    @TempDir
    Path dir;

    /**
     * Searches the component tree depth first and returns the first JFileChooser found, or null
     * when there is none under root.
     */
    static JFileChooser chooser(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JFileChooser fc) {
                return fc;
            }
            if (c instanceof Container child && chooser(child) != null) {
                return chooser(child);
            }
        }
        return null;
    }

    static void browse(Runnable click, String title, Consumer<JFileChooser> answer) {
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            // The click is posted with invokeLater rather than invokeAndWait because the modal
            // dialog it opens blocks until it is answered, which would stall the test thread.
            SwingUtilities.invokeLater(click);
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle())) {
                        SwingUtilities.invokeAndWait(() -> answer.accept(chooser(d)));
                        // This empty task runs after whatever the answer queued, so when it
                        // returns the dialog is closed and the field is updated.
                        SwingUtilities.invokeAndWait(() -> { });
                        return;
                    }
                }
                Thread.sleep(20);
            }
        });
    }

    @Test
    void browsingWritesTheCanonicalPathAndCancelKeepsTheText() throws Exception {
        Files.createDirectory(dir.resolve("sub"));
        File chosen = Files.createFile(dir.resolve("api.json")).toFile();
        FileTextField field = TextFieldFactory.createFileTextField().withTitle("Pick definition");
        // The browse button is the field's second child.
        Button browse = (Button) field.getComponent(1);

        browse(browse::doClick, "Pick definition", fc -> {
            // The path sub/../api.json resolves to the created file, so the assertion checks that
            // the field holds the canonical form rather than the path as given.
            fc.setSelectedFile(new File(dir.toFile(), "sub/../api.json"));
            fc.approveSelection();
        });
        assertEquals(chosen.getCanonicalPath(), field.getText());

        browse(browse::doClick, "Pick definition", JFileChooser::cancelSelection);
        assertEquals(chosen.getCanonicalPath(), field.getText());
    }
}
