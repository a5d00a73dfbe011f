/*
 * Lays out a read-only path field beside a Browse button that opens a multi-select chooser for
 * .pem and .crt files. After a choice, the field shows every selected path separated by commas.
 * The first path becomes the component's value through setValue, and the full list goes to the
 * listener set with setCertificateFilesSelectedListener. Registering a listener is optional;
 * without one, only the field and the value change.
 */
package com.eviware.soapui.support.components;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;

public class CustomFileFormComponent extends FileFormComponent {
    private JButton browseButton;
    private JTextField filePathField;
    /**
     * Receives every file picked in one dialog; when null, selections still update the field and
     * the value.
     */
    private Consumer<List<File>> certificateFilesSelectedListener;

    public CustomFileFormComponent(String tooltip) {
        super(tooltip);
        initializeBrowseButton();
    }

    private void initializeBrowseButton() {
        // The BorderLayout is set before children are added, so the field takes the centre and
        // stretches while the button keeps its size at the east edge.
        setLayout(new BorderLayout());

        filePathField = new JTextField();
        // Read-only, so the text always mirrors the last dialog choice; paths enter only through
        // Browse.
        filePathField.setEditable(false);
        Border border = BorderFactory.createLineBorder(GlobalStyles.TextField.BORDER_COLOR, 1);
        filePathField.setBackground(GlobalStyles.TextField.ENABLED_COLOR);
        filePathField.setBorder(border);

        JPanel textFieldPanel = new JPanel(new BorderLayout());
        // The 10-pixel right inset spaces the field from the Browse button.
        textFieldPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        textFieldPanel.setBackground(GlobalStyles.Common.ALTERNATIVE_BACKGROUND_COLOR);
        textFieldPanel.add(filePathField, BorderLayout.CENTER);
        add(textFieldPanel, BorderLayout.CENTER);

        browseButton = ButtonFactory.createPreferenceButton()
                .withXSSize()
                .withAction(new AbstractAction("Browse...") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        handleBrowseAction();
                    }
                });

        add(browseButton, BorderLayout.EAST);
    }

    /**
     * Replaces any earlier listener; passing null turns notification off.
     */
    public void setCertificateFilesSelectedListener(Consumer<List<File>> listener) {
        this.certificateFilesSelectedListener = listener;
    }

    private void handleBrowseAction() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Select Certificate File(s)");
        fileChooser.setFileFilter(new FileNameExtensionFilter("Certificate Files (*.pem, *.crt)", "pem", "crt"));
        fileChooser.setMultiSelectionEnabled(true); // Enable multi-selection

        // Blocks until the user closes the dialog; cancel or error leaves the field, the value and
        // the listener untouched.
        int result = fileChooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            File[] selectedFiles = fileChooser.getSelectedFiles();
            // An approved dialog can still return an empty array, and then nothing is changed.
            if (selectedFiles.length > 0) {
                filePathField.setText(Arrays.stream(selectedFiles)
                        .map(File::getAbsolutePath)
                        .collect(Collectors.joining(", ")));
                // For a pick of a.pem and b.crt, the field shows both paths joined by ", " while
                // the value holds only a.pem's absolute path.
                setValue(selectedFiles[0].getAbsolutePath()); // Set the first file as the main value

                if (certificateFilesSelectedListener != null) {
                    // The listener gets all files in chooser order, as a fixed-size list.
                    certificateFilesSelectedListener.accept(Arrays.asList(selectedFiles));
                }
            }
        }
    }
}
