/*
 * Checks that updating a REST service from a new definition URL rebuilds its resources while
 * keeping requests on methods that survive, and that a declined or failed update leaves the
 * service untouched. Services are imported from definition files served by a local test host
 * shared by the class. Each service is flattened by describe into comparable strings, so one list
 * comparison covers resource order, methods and request names.
 */
package com.eviware.soapui.impl.rest.actions.service;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.hosts.RestTestHost;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.swagger.SwaggerDefinitionContext;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

@ExtendWith(TempHome.class)
class UpdateRestDefinitionActionTest {
    private static RestTestHost host;

    @BeforeAll
    static void startHost() throws Exception {
        // Port 0 lets the host pick a free port; getDefinitionUrl then builds URLs on it.
        host = new RestTestHost(0);
    }

    @AfterAll
    static void stopHost() {
        host.close();
    }

    private static RestServiceEx importService(String file) throws Exception {
        // The first imported interface is taken as the service; the cast assumes the file yields a
        // REST service.
        return (RestServiceEx) ImportApiAction.importApi(new WsdlProject(null, "Library"), host.getDefinitionUrl(file), null)[0];
    }

    private static List<String> describe(RestServiceEx service) {
        // Produces one string per resource in service order, such as "/books [GET:[Request 1]]",
        // listing each method with its request names.
        return service.getOperationList().stream().map(resource -> resource.getFullPath() + " "
                + resource.getRestMethodList().stream().map(m -> m.getMethod() + ":"
                + m.getRequestList().stream().map(r -> r.getName()).toList()).toList()).toList();
    }

    @Test
    void resourcesFollowTheNewDefinitionAndKeptMethodsKeepTheirRequests() throws Exception {
        RestServiceEx service = importService("books-openapi.yaml");
        RestResource book = service.getResourceByFullPath("/books/{id}");
        // The renamed request marks a kept method: after the update GET on /books/{id} still has
        // "Mine" while the new DELETE gets a fresh "Request 1".
        book.getRestMethodByName("getBook").getRequestList().get(0).setName("Mine");
        String url = host.getDefinitionUrl("books-openapi-updated.json");
        UpdateRestDefinitionAction.update(service, url, null);
        assertEquals(List.of("/books [GET:[Request 1]]", "/books/{id} [GET:[Mine], DELETE:[Request 1]]", "/authors [GET:[Request 1]]"),
                describe(service));
        // The new URL must replace the old one in three places: the service definition, the cached
        // root part and the single part of the interface definition.
        assertEquals(url, service.getDefinition());
        assertEquals(url, service.getConfig().getDefinitionCache().getRootPart());
        assertEquals(List.of(url), List.copyOf(service.getDefinitionContext().getInterfaceDefinition().getParts().keySet()));
    }

    @Test
    void aChangeOfSpecificationVersionIsAskedAndNoChangesNothing() throws Exception {
        RestServiceEx service = importService("books-swagger.json");
        List<String> before = describe(service);
        String definition = service.getDefinition();
        // A dialog answer is registered that clicks No on the specification-version prompt, after
        // which the update throws CancellationException; waiting on the future for up to 10
        // seconds confirms the prompt was actually shown.
        CompletableFuture<Void> answered = answer(click("No"));
        assertThrows(CancellationException.class,
                () -> UpdateRestDefinitionAction.update(service, host.getDefinitionUrl("books-openapi-updated.json"), null));
        answered.get(10, TimeUnit.SECONDS);
        assertEquals(before, describe(service));
        assertEquals(definition, service.getDefinition());
        // The service still reports the Swagger type, so declining kept the old specification.
        assertEquals(SwaggerDefinitionContext.TYPE, service.getDefinitionType());
    }

    @Test
    void aFailedUpdateKeepsTheDefinition() throws Exception {
        RestServiceEx service = importService("books-openapi.yaml");
        List<String> before = describe(service);
        String definition = service.getDefinition();
        // A file the host does not serve makes the update throw; any exception type is accepted.
        assertThrows(Exception.class, () -> UpdateRestDefinitionAction.update(service, host.getDefinitionUrl("missing.yaml"), null));
        assertEquals(before, describe(service));
        assertEquals(definition, service.getDefinition());
    }
}
