/*
 * Adds a child resource to a REST resource after asking for its path, using the path as both path
 * and name through the prompt shared with the top-level resource action.
 */
package com.eviware.soapui.impl.rest.actions.resource;

import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.service.NewRestResourceNavigatorFlyoutAction;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Asks for a path and adds a child resource of that path, named after it, to a resource.
 */
public class NewRestChildResourceAction extends AbstractSoapUIAction<RestResource> {

    public NewRestChildResourceAction() {
        super("New Child Resource", "Adds a child resource to this resource");
    }

    @Override
    public void perform(RestResource resource, Object param) {
        // The prompt starts empty here, while a new top-level resource starts from "/".
        String path = NewRestResourceNavigatorFlyoutAction.promptPath(getName(), "");
        if (path != null) {
            resource.addNewChildResource(path, path);
        }
    }
}
