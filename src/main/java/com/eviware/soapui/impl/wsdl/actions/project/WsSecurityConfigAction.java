/*
 * A project action that only shows an information message; nothing is read from or written to the
 * project apart from its name.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Stand-in: the program keeps no WS-Security settings, so this only says so in a titled dialog.
 */
public class WsSecurityConfigAction extends AbstractSoapUIAction<WsdlProject> {

    public WsSecurityConfigAction() {
        super("WS-Security Configurations", "Configures the WS-Security settings of the project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        // The title adds " - <project name>" when a project is given, e.g. "WS-Security
        // Configurations - Petstore"; a null project gives just the action name.
        UISupport.showInfoMessage("WS-Security configurations are not kept by this program.",
                getName() + (project == null ? "" : " - " + project.getName()));
    }
}
