/*
 * The key of the workspace type setting, in the "interface@name" form.
 */
package com.eviware.soapui.settings;

public interface WorkspaceUISettings {
    String WORKSPACE_TYPE = "WorkspaceUISettings@workspace-type";
}
