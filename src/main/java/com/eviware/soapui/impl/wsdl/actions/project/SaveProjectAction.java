/*
 * Writes a project to disk, either to its known path or to a file the user picks. perform discards
 * the result, while other callers can use the static save to learn whether saving succeeded.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.io.File;
import java.io.IOException;

public class SaveProjectAction extends AbstractSoapUIAction<WsdlProject> {

    public SaveProjectAction() {
        super("Save Project", "Saves this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        save(project);
    }

    /**
     * Saves the project in its file; one without a file yet asks where to go. Returns whether it
     * was saved.
     */
    public static boolean save(WsdlProject project) {
        // A project without a path gets a Save As dialog suggesting "<name>-project.xml", e.g. a
        // project named Petstore suggests Petstore-project.xml.
        File file = project.getPath() != null ? new File(project.getPath())
                : UISupport.getFileDialogs().saveAs(UISupport.getMainFrame(), "Save Project [" + project.getName() + "]",
                        ".xml", "Project files (*.xml)", new File(project.getName() + "-project.xml"));
        // Null means the user cancelled the dialog, so nothing is written.
        if (file == null) {
            return false;
        }
        try {
            project.saveIn(file);
            return true;
        } catch (IOException e) {
            UISupport.showErrorMessage("Failed to save project [" + project.getName() + "]: " + e.getMessage());
            return false;
        }
    }
}
