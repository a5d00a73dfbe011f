/*
 * Keeps the open projects of the workspace and tells registered listeners when a project is
 * opened, created or closed. Opening and creating both go through add, which appends the project
 * first and then notifies. Closing releases the project before notifying. The workspace is the
 * root of the model tree, so it has no parent.
 */
package com.eviware.soapui.impl;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.model.workspace.WorkspaceListener;
import com.eviware.soapui.support.UISupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;

import org.apache.xmlbeans.XmlException;

public class WorkspaceImpl implements Workspace {
    /**
     * Copy-on-write lists let listeners be added or removed, or projects opened, while a
     * notification loop is running. Each loop walks the snapshot taken when it started.
     */
    private final List<WsdlProject> projects = new CopyOnWriteArrayList<>();
    private final List<WorkspaceListener> workspaceListeners = new CopyOnWriteArrayList<>();

    @Override
    public String getId() {
        return "workspace";
    }

    @Override
    public String getName() {
        return "Projects";
    }

    @Override
    public String getDescription() {
        return "The open projects";
    }

    @Override
    public ImageIcon getIcon() {
        return UISupport.createImageIcon("/workspace.png");
    }

    @Override
    public ModelItem getParent() {
        return null;
    }

    @Override
    public List<WsdlProject> getProjectList() {
        return Collections.unmodifiableList(projects);
    }

    @Override
    public WsdlProject openProject(File file) throws IOException, XmlException {
        // The file is made absolute and normalized, so "a/../p.xml" and "p.xml" name the same
        // project. A project already open at that path is returned instead of being opened a
        // second time.
        Path path = file.toPath().toAbsolutePath().normalize();
        for (WsdlProject project : projects) {
            if (project.getPath() != null && Paths.get(project.getPath()).normalize().equals(path)) {
                return project;
            }
        }
        return add(new WsdlProject(this, path.toFile()));
    }

    public WsdlProject createProject(String name) {
        return add(new WsdlProject(this, name));
    }

    private WsdlProject add(WsdlProject project) {
        // The project is in the list before listeners hear of it, so they can already find it
        // through getProjectList.
        projects.add(project);
        for (WorkspaceListener listener : workspaceListeners) {
            listener.projectAdded(project);
        }
        return project;
    }

    @Override
    public void closeProject(Project project) {
        // Only a project that was in the list is released and announced; closing an unknown
        // project does nothing.
        if (projects.remove(project)) {
            ((WsdlProject) project).release();
            for (WorkspaceListener listener : workspaceListeners) {
                listener.projectRemoved(project);
            }
        }
    }

    @Override
    public void addWorkspaceListener(WorkspaceListener listener) {
        workspaceListeners.add(listener);
    }

    @Override
    public void removeWorkspaceListener(WorkspaceListener listener) {
        workspaceListeners.remove(listener);
    }
}
