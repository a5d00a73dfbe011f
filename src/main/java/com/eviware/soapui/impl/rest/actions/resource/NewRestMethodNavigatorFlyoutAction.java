/*
 * Adds an HTTP method to a REST resource after the user picks one from a fixed list; the chosen
 * verb serves as both the method and its name.
 */
package com.eviware.soapui.impl.rest.actions.resource;

import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Asks for an HTTP method and adds a method of it, named after it, to a resource.
 */
public class NewRestMethodNavigatorFlyoutAction extends AbstractSoapUIAction<RestResource> {
    /**
     * The choices, in the order the prompt lists them.
     */
    private static final String[] HTTP_METHODS = {"GET", "POST", "PUT", "PATCH", "DELETE", "HEAD", "OPTIONS"};

    public NewRestMethodNavigatorFlyoutAction() {
        super("New Method", "Adds a method to this resource");
    }

    @Override
    public void perform(RestResource resource, Object param) {
        Object httpMethod = UISupport.prompt("Select the HTTP method", getName(), HTTP_METHODS);
        // Null means the prompt was cancelled, and nothing is added.
        if (httpMethod != null) {
            resource.addNewMethod(httpMethod.toString(), httpMethod.toString());
        }
    }
}
