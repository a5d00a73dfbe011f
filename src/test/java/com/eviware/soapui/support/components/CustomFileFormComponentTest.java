/*
 * Opens the certificate chooser of a CustomFileFormComponent by clicking its button, then picks
 * two files in the modal dialog from a watcher loop. It then checks the text field, the component
 * value and the selection listener.
 */
package com.eviware.soapui.support.components;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class CustomFileFormComponentTest {
    @TempDir
    Path dir;

    @Test
    void chosenCertificatesFillTheFieldValueAndListener() throws Exception {
        File first = Files.createFile(dir.resolve("a.pem")).toFile();
        File second = Files.createFile(dir.resolve("b.crt")).toFile();
        CustomFileFormComponent component = new CustomFileFormComponent("certificates");
        List<File> received = new ArrayList<>();
        component.setCertificateFilesSelectedListener(received::addAll);

        // The body runs on a thread other than the event thread, so it can wait for the modal
        // dialog. The click is queued with invokeLater because that click blocks until the dialog
        // closes.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            SwingUtilities.invokeLater(() -> find(component, AbstractButton.class).doClick());
            // Every 20 ms the open windows are scanned until the chooser dialog with this title is
            // showing.
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog d && d.isShowing() && "Select Certificate File(s)".equals(d.getTitle())) {
                        SwingUtilities.invokeAndWait(() -> {
                            JFileChooser chooser = find(d, JFileChooser.class);
                            chooser.setSelectedFiles(new File[]{first, second});
                            chooser.approveSelection();
                        });
                        // This empty task only returns after the events queued by the approval
                        // have run, so the field and the listener are updated before the checks.
                        SwingUtilities.invokeAndWait(() -> { });
                        return;
                    }
                }
                Thread.sleep(20);
            }
        });

        // The field lists every absolute path joined by ", ", getValue gives only the first path,
        // and the listener receives both files in selection order.
        assertEquals(first.getAbsolutePath() + ", " + second.getAbsolutePath(), find(component, JTextField.class).getText());
        assertEquals(first.getAbsolutePath(), component.getValue());
        assertEquals(List.of(first, second), received);
    }
}
