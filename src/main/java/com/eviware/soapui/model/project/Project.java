package com.eviware.soapui.model.project;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.workspace.Workspace;

import java.util.List;

public interface Project extends ModelItem {

    Workspace getWorkspace();

    /**
     * The file the project was opened from or last saved in; null for a project never saved.
     */
    String getPath();

    List<? extends TestSuite> getTestSuiteList();

    void addProjectListener(ProjectListener listener);

    void removeProjectListener(ProjectListener listener);
}
