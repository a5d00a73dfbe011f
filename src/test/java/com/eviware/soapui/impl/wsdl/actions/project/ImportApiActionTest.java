/*
 * Exercises ImportApiAction.importApi on OpenAPI, Swagger, WADL and AsyncAPI sources, checking the
 * services, resources and methods it builds and that the definitions survive a save and reopen.
 * Most sources are served by one shared RestTestHost; one is written by hand into a temporary
 * folder. The host is started once for the class on a free port and closed after all tests. Tests
 * that change its API key restore it in a finally block so later tests fetch without one. describe
 * flattens a service into one string per resource, so a whole tree is compared with a single
 * assertEquals.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.asyncapi.AsyncApiService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.swagger.OpenAPIv3DefinitionContext;
import com.eviware.soapui.impl.swagger.SwaggerDefinitionContext;
import com.eviware.soapui.impl.wadl.WadlInterfaceDefinition;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.hosts.RestTestHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ImportApiActionTest {
    /**
     * Shared by every test through the BeforeAll/AfterAll pair, so its API key setting is state
     * that each test must put back.
     */
    private static RestTestHost host;

    /**
     * A fresh folder per test, receiving saved project files and hand-written definition files.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startHost() throws Exception {
        // Port 0 lets the host take any free port, which is why tests build expected URLs from
        // getBaseUrl and getDefinitionUrl.
        host = new RestTestHost(0);
    }

    @AfterAll
    static void stopHost() {
        host.close();
    }

    /**
     * Gives, for each resource, its full path followed by a list of "METHOD:requestCount". A
     * /books resource with one GET request and one POST request becomes "/books [GET:1, POST:1]".
     * The order follows getOperationList, so the expected lists depend on that order.
     */
    private static List<String> describe(RestServiceEx service) {
        return service.getOperationList().stream().map(resource -> resource.getFullPath() + " "
                + resource.getRestMethodList().stream().map(m -> m.getMethod() + ":" + m.getRequestList().size()).toList()).toList();
    }

    @Test
    void openApiImportKeepsItsDocumentsInTheProjectFile() throws Exception {
        WsdlProject project = new WsdlProject(null, "Library");
        // A null key means the definition is fetched without an API key.
        ModelItem[] items = ImportApiAction.importApi(project, host.getDefinitionUrl("books-openapi.yaml"), null);
        RestServiceEx service = (RestServiceEx) items[0];
        assertEquals("Books", service.getName());
        assertEquals(OpenAPIv3DefinitionContext.TYPE, service.getDefinitionType());
        // The endpoint is the host base URL plus "/api", so it is taken from the served
        // definition.
        assertArrayEquals(new String[] {host.getBaseUrl() + "/api"}, service.getEndpoints());
        assertEquals(List.of("/books [GET:1, POST:1]", "/books/{id} [GET:1]", "/echo [POST:1]"), describe(service));
        RestMethod getBook = service.getResourceByFullPath("/books/{id}").getRestMethodByName("getBook");
        // The first parameter of the getBook request must come out of the import already holding
        // "1".
        assertEquals("1", getBook.getRequestList().get(0).getParameters().getParameterArray(0).getValue());
        assertEquals("text/plain", service.getResourceByFullPath("/echo").getRestMethodList().get(0).getRequestList().get(0).getMediaType());

        File file = dir.resolve("library.xml").toFile();
        project.saveIn(file);
        // From here on the host refuses fetches that lack this key, so the reopened project can
        // only rely on the documents stored in the saved file.
        host.setApiKey("stopped");
        try {
            RestServiceEx reopened = (RestServiceEx) new WsdlProject(null, file).getInterfaceList().get(0);
            assertEquals(describe(service), describe(reopened));
            // Both stored definition parts are restored from the project file.
            assertEquals(2, reopened.getDefinitionContext().getInterfaceDefinition().getParts().size());
        } finally {
            host.setApiKey(null);
        }
    }

    @Test
    void openApiPathItemInAParentFolderIsResolved() throws Exception {
        Files.createDirectories(dir.resolve("v1"));
        Files.createDirectories(dir.resolve("common"));
        // The path item's $ref climbs out of v1 into common, so the resolver has to follow a
        // relative reference into a parent folder.
        Files.writeString(dir.resolve("v1/api.yaml"), """
                openapi: 3.0.3
                info: {title: Pets, version: "1"}
                paths:
                  /pets:
                    $ref: "../common/pets.yaml"
                """);
        Files.writeString(dir.resolve("common/pets.yaml"), """
                get:
                  operationId: listPets
                  responses:
                    "200": {description: ok}
                """);
        WsdlProject project = new WsdlProject(null, "Pets");
        // A plain file path, not a URL, is accepted as the import source.
        RestServiceEx service = (RestServiceEx) ImportApiAction.importApi(project, dir.resolve("v1/api.yaml").toString(), null)[0];
        assertEquals(List.of("/pets [GET:1]"), describe(service));
    }

    @Test
    void swaggerAndWadlImportAsRestServices() throws Exception {
        WsdlProject project = new WsdlProject(null, "Library");
        RestServiceEx swagger = (RestServiceEx) ImportApiAction.importApi(project, host.getDefinitionUrl("books-swagger.json"), null)[0];
        // Swagger records its definition type in the same wadlVersion config field that the WADL
        // import fills with its namespace.
        assertEquals(SwaggerDefinitionContext.TYPE, swagger.getConfig().getWadlVersion());
        assertArrayEquals(new String[] {host.getBaseUrl() + "/api"}, swagger.getEndpoints());
        assertEquals(List.of("/books [GET:1, POST:1]", "/books/{id} [GET:1]"), describe(swagger));

        // A relative file path, read without the host.
        RestServiceEx wadl = (RestServiceEx) ImportApiAction.importApi(project, "examples/definitions/books.wadl", null)[0];
        assertEquals(WadlInterfaceDefinition.NAMESPACE, wadl.getConfig().getWadlVersion());
        // WADL paths carry no leading slash because resources nest: books/{id} is the child {id}
        // under books, as the following lines check.
        assertEquals(List.of("books [GET:1, POST:1]", "books/{id} [GET:1]"), describe(wadl));
        RestResource book = wadl.getResourceList().get(0).getChildResourceList().get(0);
        assertEquals("{id}", book.getPath());
        // The two imports land side by side in one project, and neither replaces the other.
        assertEquals(2, project.getInterfaceList().size());
    }

    @Test
    void wadlImportKeepsItsDocumentInTheProjectFile() throws Exception {
        WsdlProject project = new WsdlProject(null, "Library");
        String url = host.getDefinitionUrl("books.wadl");
        ImportApiAction.importApi(project, url, null);
        File file = dir.resolve("library.xml").toFile();
        project.saveIn(file);
        RestServiceEx reopened = (RestServiceEx) new WsdlProject(null, file).getInterfaceList().get(0);
        // The cache's root part is the URL that was imported, which marks the entry document when
        // the project is reopened.
        assertEquals(url, reopened.getConfig().getDefinitionCache().getRootPart());
        assertTrue(reopened.getConfig().getDefinitionCache().getPartArray(0).getContent().contains("<resource path=\"books\">"));
    }

    @Test
    void asyncApiSendsItsKeyAndAddsAChannelEach() throws Exception {
        WsdlProject project = new WsdlProject(null, "Events");
        host.setApiKey("secret-key");
        try {
            String url = host.getDefinitionUrl("books-asyncapi.yaml");
            // Without the key the host refuses the fetch and importApi throws; the size check
            // below shows this failed attempt added no service.
            assertThrows(InvalidDefinitionException.class, () -> ImportApiAction.importApi(project, url, null));
            AsyncApiService service = (AsyncApiService) ImportApiAction.importApi(project, url, "secret-key")[0];
            assertEquals("Book Events", service.getName());
            // One operation per channel, in the order the definition lists them.
            assertEquals(List.of("book/added", "book/removed"), service.getOperationList().stream().map(ModelItem::getName).toList());
            assertEquals(1, project.getInterfaceList().size());
        } finally {
            host.setApiKey(null);
        }
    }

    @Test
    void contentOfNoKnownKindIsRefused() {
        WsdlProject project = new WsdlProject(null, "Library");
        // A readable file of no known definition kind must be refused with a message containing
        // "not a definition", and nothing may be added to the project.
        Exception e = assertThrows(InvalidDefinitionException.class, () -> ImportApiAction.importApi(project, "pom.xml", null));
        assertTrue(e.getMessage().contains("not a definition"), e.getMessage());
        assertTrue(project.getInterfaceList().isEmpty());
    }
}
