/*
 * Adds a top-level resource to a REST service after asking for its path, which becomes both path
 * and name; promptPath is also used by the child-resource action.
 */
package com.eviware.soapui.impl.rest.actions.service;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Asks for a path and adds a resource of that path, named after it, to a REST API.
 */
public class NewRestResourceNavigatorFlyoutAction extends AbstractSoapUIAction<AbstractRestService> {

    public NewRestResourceNavigatorFlyoutAction() {
        super("New Resource", "Adds a resource to this REST API");
    }

    @Override
    public void perform(AbstractRestService service, Object param) {
        // The prompt starts from "/"; a null answer, from cancelling or an empty path, adds
        // nothing.
        String path = promptPath(getName(), "/");
        if (path != null) {
            service.addNewResource(path, path);
        }
    }

    /**
     * Null when the user cancels or leaves the path empty.
     */
    public static String promptPath(String title, String value) {
        return ModelItemNames.prompt("Specify the path of the new resource", title, value);
    }
}
