/*
 * Each public factory pairs a text, an icon path and a task, and createPopupMenuButton() wraps the
 * task in an action on a popup menu Button, so a click runs it. The tasks work on the given
 * workspace or on the main window: asking for a project name, opening a project, showing a
 * message, or copying and opening a sample. The label and separator factories supply the section
 * heading and divider.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.MainWindow;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSeparator;

/**
 * The buttons of the workspace flyout: a new empty project, an opened project file, and the sample
 * projects, which the program carries under /sample-projects/ and copies into the settings folder
 * the first time they are opened.
 */
public class WorkspaceButtonFactory {

    public static Button createEmptyProjectButton(Workspace workspace) {
        return createPopupMenuButton("Empty Project", "/new_project.png", () -> {
            // A null result, as from cancelling, creates nothing.
            String name = ModelItemNames.prompt("Specify name of the project", "New Project", "Project 1");
            if (name != null) {
                ((WorkspaceImpl) workspace).createProject(name);
            }
        });
    }

    /**
     * Never shown: IntegrationStateHelper counts no integrations.
     */
    public static Button createProjectViaIntegrationButton(Workspace workspace) {
        return createPopupMenuButton("Project via Integration", "/integration.png",
                () -> UISupport.showInfoMessage("No integration is set up.", "Project via Integration"));
    }

    public static Button createImportProjectButton(Workspace workspace) {
        // Requires the main frame to be a MainWindow at click time.
        return createPopupMenuButton("Import Project", "/import_project.png", () -> ((MainWindow) UISupport.getMainFrame()).openProject());
    }

    public static JSeparator createSeparator() {
        return new JSeparator();
    }

    public static JLabel createTitleLabel() {
        JLabel label = new JLabel("Sample Projects");
        // 14-point semibold, larger than FontFactory's default of 12.
        label.setFont(FontFactory.createSemibold(14));
        label.setForeground(GlobalStyles.AddFlyoutMenu.HEADER_TEXT_COLOR);
        return label;
    }

    public static Button createImportSampleProjectButton(Workspace workspace, String name, String path) {
        return createPopupMenuButton(name, "/sample_project.png", () -> {
            // The same relative path names both the copy under the settings folder's samples
            // directory and the bundled resource, so any subfolders in it appear in both places.
            File file = ApplicationEnvironment.getSettingsFolder().resolve("samples").resolve(path).toFile();
            try {
                // Copies only when the file is missing, so an existing copy is opened as it is,
                // with any changes kept, and Files.copy never meets an existing target.
                if (!file.exists()) {
                    Files.createDirectories(file.toPath().getParent());
                    // try-with-resources closes the resource stream even when copying fails.
                    try (InputStream sample = WorkspaceButtonFactory.class.getResourceAsStream("/sample-projects/" + path)) {
                        Files.copy(sample, file.toPath());
                    }
                }
                workspace.openProject(file);
            } catch (Exception e) {
                UISupport.showErrorMessage("Failed to open the sample project [" + name + "]: " + e.getMessage());
            }
        });
    }

    static Button createPopupMenuButton(String text, String iconPath, Runnable task) {
        // The same icon is used as the normal and rollover icon, so hovering does not swap it.
        Icon icon = UISupport.createSVGIconWithManagerOrDefault(iconPath);
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        task.run();
                    }
                })
                .withIcon(icon).withRolloverIcon(icon).withText(text));
    }
}
