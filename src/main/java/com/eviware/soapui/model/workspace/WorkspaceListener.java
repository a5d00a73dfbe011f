/*
 * Callbacks for projects added to or removed from a workspace. Both do nothing by default, so an
 * implementer overrides only the ones it needs.
 */
package com.eviware.soapui.model.workspace;

import com.eviware.soapui.model.project.Project;

public interface WorkspaceListener {

    default void projectAdded(Project project) {
    }

    default void projectRemoved(Project project) {
    }
}
