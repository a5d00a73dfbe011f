/*
 * Base class for test classes. Before any test runs, it starts one RestTestHost and imports that
 * host's books definition into a new project named "Library"; after all tests, it closes the host.
 * Subclasses read the static host and service, which are shared by every test of the class.
 */
package com.eviware.soapui;

import com.eviware.soapui.hosts.RestTestHost;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * For tests of a class: the REST test host and its Books API imported into a project.
 */
public abstract class BooksApiFixture {
    protected static RestTestHost host;
    protected static RestServiceEx service;

    @BeforeAll
    static void importBooks() throws Exception {
        host = new RestTestHost(0);
        // Takes the first imported item, which must be a RestServiceEx; a null API key means no
        // Authorization header.
        service = (RestServiceEx) ImportApiAction.importApi(new WsdlProject(null, "Library"),
                host.getDefinitionUrl("books-openapi.yaml"), null)[0];
    }

    @AfterAll
    static void stopHost() {
        // Runs after all tests of the class, whether they passed or failed.
        host.close();
    }
}
