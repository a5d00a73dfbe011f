/*
 * Closes a project after asking whether to save it. Cancelling, or a save that fails, aborts the
 * close; answering no closes without saving. When closing, the project's dependent desktop panels
 * are closed before the workspace drops the project.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.ApplicationEnvironment;

/**
 * Closes the project and its desktop panels, after offering to save it.
 */
public class CloseProjectAction extends AbstractSoapUIAction<WsdlProject> {

    public CloseProjectAction() {
        super("Close Project", "Closes this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        Boolean save = UISupport.getDialogs().confirmOrCancel("Save project [" + project.getName() + "] before closing?",
                getName());
        // save has three states: null for cancel, true to save, false to skip. && binds tighter
        // than ||, so this reads: null, or (true and the save failed).
        if (save == null || save && !SaveProjectAction.save(project)) {
            return;
        }
        ApplicationEnvironment.getDesktop().closeDependantPanels(project);
        project.getWorkspace().closeProject(project);
    }
}
