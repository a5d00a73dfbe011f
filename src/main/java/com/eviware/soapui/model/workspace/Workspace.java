/*
 * The model of the workspace: the projects it holds, the opening and closing of project files, and
 * the listeners told when projects are added or removed.
 */
package com.eviware.soapui.model.workspace;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.xmlbeans.XmlException;

/**
 * The open projects.
 */
public interface Workspace extends ModelItem {

    List<? extends Project> getProjectList();

    /**
     * Opens a project file; a file that is already open gives its open project.
     */
    Project openProject(File file) throws IOException, XmlException;

    void closeProject(Project project);

    /**
     * WorkspaceTreeNode registers itself here and removes itself again on release.
     */
    void addWorkspaceListener(WorkspaceListener listener);

    void removeWorkspaceListener(WorkspaceListener listener);
}
