/*
 * Tests GraphQL support end to end against a local GraphQLTestHost. It covers importing a schema
 * or an introspected endpoint, saving and reopening the project, adding queries and mutations
 * through the service actions, sending requests directly and from the request panel, gzip request
 * compression, and the schema outline of the service panel. Each test opens its host on port 0
 * inside try-with-resources, so the host is closed even when an assertion fails. Swing work goes
 * through onEdt, and ComponentFinder locates components by class, name or text; perform and child
 * are the shared helpers for dialogs and tree nodes.
 */
package com.eviware.soapui.impl.graphql;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.hosts.GraphQLTestHost;
import com.eviware.soapui.hosts.RestTestHost;
import com.eviware.soapui.impl.graphql.actions.service.AbstractAddNewGraphQLRequestToServiceAction;
import com.eviware.soapui.impl.graphql.actions.service.AddNewGraphQLMutationToServiceAction;
import com.eviware.soapui.impl.graphql.actions.service.AddNewGraphQLQueryToServiceAction;
import com.eviware.soapui.impl.graphql.panels.request.GraphQLRequestDesktopPanel;
import com.eviware.soapui.impl.graphql.panels.service.GraphQLSchemaContentPanel;
import com.eviware.soapui.impl.graphql.panels.service.GraphQLServiceDesktopPanel;
import com.eviware.soapui.impl.graphql.support.GraphQLClientLoader.GraphQLLoadException;
import com.eviware.soapui.impl.graphql.utils.GraphQLQueryExampleBuilder;
import com.eviware.soapui.impl.graphql.utils.GraphQLUtils;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlSubmitContext;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.settings.HttpSettings;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.ApplicationEnvironment;

import graphql.schema.idl.TypeDefinitionRegistry;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.choose;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The 60 second timeout applies to every test, so the polling loops on the status label end in a
 * failure instead of hanging.
 */
@ExtendWith(TempHome.class)
@Timeout(60)
class GraphQLServiceTest {
    /**
     * Parses response bodies into trees so values can be read with JSON pointers through at(...);
     * one instance is shared by all tests.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * JUnit supplies a fresh directory for each test; project files are saved here so that
     * reopening has to read them back from disk.
     */
    @TempDir
    Path dir;

    /**
     * Keeps the list order, so assertions also check the order in which groups or operations
     * appear.
     */
    private static List<String> names(List<? extends ModelItem> items) {
        return items.stream().map(ModelItem::getName).toList();
    }

    /**
     * Runs the action on the service, choosing the field, and gives the request it added.
     */
    private static GraphQLRequest perform(AbstractAddNewGraphQLRequestToServiceAction action, GraphQLService service,
            String field) throws Exception {
        // The answer is set up before the action starts, so the field choice the action asks for
        // is answered with the given field.
        CompletableFuture<Void> answered = answer(choose(field));
        onEdt(() -> {
            action.perform(service, null);
            return null;
        });
        // Waits at most 10 seconds for the choice to be answered; if no dialog was handled the get
        // throws and the test fails.
        answered.get(10, TimeUnit.SECONDS);
        // The operation is looked up by the chosen field name; orElseThrow fails the test if the
        // action did not create it.
        GraphQLOperation operation = service.getOperationList().stream().filter(o -> o.getName().equals(field)).findFirst().orElseThrow();
        // The last request is taken because the action appends to the operation's list; earlier
        // requests on the same operation stay ahead of it.
        return operation.getRequestList().get(operation.getRequestList().size() - 1);
    }

    @Test
    void schemaWithoutSchemaBlockIsKeptFormattedInTheProjectFile() throws Exception {
        // The path is relative to the working directory the tests run in.
        String sdl = Files.readString(Path.of("examples", "graphql", "library.graphqls"));
        // The SDL on its own is rejected here, so the import below has to succeed through another
        // route.
        assertThrows(InvalidDefinitionException.class, () -> GraphQLUtils.getGraphQLDefinition(sdl));
        WsdlProject project = new WsdlProject(null, "Library");
        File file = dir.resolve("library.xml").toFile();
        try (GraphQLTestHost host = new GraphQLTestHost(0)) {
            // importApi returns an array of imported interfaces; the first one is the GraphQL
            // service, named after the last URL segment, which is "graphql" here.
            GraphQLService service = (GraphQLService) ImportApiAction.importApi(project, host.getUrl(), null)[0];
            assertEquals("graphql", service.getName());
            assertArrayEquals(new String[] {host.getUrl()}, service.getEndpoints());
            assertEquals(List.of("Queries", "Mutations"), names(service.getOperationGroupList()));
            // The group is addressed by its key "QUERY" while its displayed name is "Queries";
            // getOrAddOperation creates "books" on first use.
            service.getOperationGroup("QUERY").getOrAddOperation("books").addNewRequest("Request 1", "{ books { title } }");
            // The project is saved while the host is still running, inside the try block.
            project.saveIn(file);
        }
        // The project is reopened after the host has closed, so the schema used below can come
        // only from the saved file.
        GraphQLService reopened = (GraphQLService) new WsdlProject(null, file).getInterfaceList().get(0);
        GraphQLRequest request = reopened.getOperationList().get(0).getRequestList().get(0);
        assertEquals("{ books { title } }", request.getRequestContent());
        // Resolving addBook under "mutation" to "Book" proves the stored schema still holds the
        // mutation definitions and not just the queries; the field is declared as "Book!", and
        // getTypeName gives the bare name.
        TypeDefinitionRegistry registry = GraphQLUtils.getTypeDefinitionRegistry(request);
        assertEquals("Book", GraphQLUtils.getTypeName(GraphQLUtils.getOperationDefinition(
                GraphQLUtils.getOperationsDefinition(registry, "mutation"), "addBook").getType()));
    }

    @Test
    void endpointWithoutSchemaIsIntrospectedAndOneWithNeitherFails() throws Exception {
        WsdlProject project = new WsdlProject(null, "Library");
        try (GraphQLTestHost host = new GraphQLTestHost(0)) {
            // Importing "/post-only" names the service "post-only" after the last path segment.
            GraphQLService service = (GraphQLService) ImportApiAction.importApi(project, host.getUrl() + "/post-only", null)[0];
            assertEquals("post-only", service.getName());
            assertEquals(List.of("Queries", "Mutations"), names(service.getOperationGroupList()));
            TypeDefinitionRegistry registry = GraphQLUtils.getTypeDefinitionRegistry(service);
            // Commas are removed before comparing, so the check covers fields and arguments but
            // not the builder's separators.
            assertEquals("query { books(author: \"string\") { id title author year } }",
                    GraphQLQueryExampleBuilder.buildQuerySample(registry, "books").replace(",", ""));

            Exception e = assertThrows(InvalidDefinitionException.class,
                    () -> ImportApiAction.importApi(project, host.getUrl().replace("graphql", "none"), null));
            assertInstanceOf(GraphQLLoadException.class, e.getCause());
            // The failed import adds nothing: the project still holds only the first service.
            assertEquals(List.of(service), project.getInterfaceList());
        }
    }

    @Test
    void newMutationAndQueryGetSamplesWhoseSendGetsComputedAnswers() throws Exception {
        try (GraphQLTestHost host = new GraphQLTestHost(0)) {
            GraphQLService service = (GraphQLService) ImportApiAction.importApi(new WsdlProject(null, "Library"), host.getUrl(), null)[0];
            TypeDefinitionRegistry registry = GraphQLUtils.getTypeDefinitionRegistry(service);
            // The mutation action is answered with "addBook", and its request content must equal
            // the formatted mutation sample the builder makes from the same registry.
            GraphQLRequest addBook = perform(new AddNewGraphQLMutationToServiceAction(), service, "addBook");
            assertEquals(GraphQLQueryExampleBuilder.buildFormattedMutationSample(registry, "addBook"), addBook.getRequestContent());
            JsonNode added = mapper.readTree(addBook.submit(new WsdlSubmitContext(addBook)).getContentAsString());
            // The sample is submitted unchanged and the host answers with the new book, whose id
            // is read as the text "3".
            assertEquals("3", added.at("/data/addBook/id").asText());

            GraphQLRequest books = perform(new AddNewGraphQLQueryToServiceAction(), service, "books");
            // After the query action the query group holds only "books", the single field that was
            // chosen.
            assertEquals(List.of("books"), names(service.getOperationGroup("QUERY").getOperationList()));
            // The request added by the action already has a desktop panel, which the desktop
            // returns for it.
            GraphQLRequestDesktopPanel panel = (GraphQLRequestDesktopPanel) ApplicationEnvironment.getDesktop().getDesktopPanel(books);
            // The click happens on the event dispatch thread; the response arrives later, so the
            // status label is polled below.
            onEdt(() -> {
                button(panel, "Send").doClick();
                return null;
            });
            JLabel status = find(panel, JLabel.class, label -> "ResponseStatus".equals(label.getName()));
            // Polls every 20 ms until the status label shows an HTTP status line; the class
            // timeout bounds the wait.
            while (!status.getText().startsWith("HTTP")) {
                Thread.sleep(20);
            }
            String body = onEdt(() -> find(panel, RSyntaxTextArea.class, area -> "ResponseBody".equals(area.getName())).getText());
            // The list returned by books now includes the book created by the mutation with the
            // sample values "string" and 0, so the mutation's effect is visible to the later
            // query.
            assertEquals("[{\"id\":\"3\",\"title\":\"string\",\"author\":\"string\",\"year\":0}]",
                    mapper.readTree(body).at("/data/books").toString());
        }
    }

    @Test
    void compressedRequestKeepsItsJsonContentType() throws Exception {
        // The echo host replies with what it received, so the request's headers and content type
        // can be inspected.
        try (GraphQLTestHost host = new GraphQLTestHost(0); RestTestHost echo = new RestTestHost(0)) {
            GraphQLService service = (GraphQLService) ImportApiAction.importApi(new WsdlProject(null, "Library"), host.getUrl(), null)[0];
            GraphQLRequest request = service.getOperationGroup("QUERY").getOrAddOperation("books").addNewRequest("Request 1", "{ books { title } }");
            request.setEndpoint(echo.getBaseUrl() + "/api/echo");
            // Compression is a global setting; the finally block sets it back to "None" so later
            // tests send uncompressed requests.
            ApplicationEnvironment.getSettings().setString(HttpSettings.REQUEST_COMPRESSION, "gzip");
            try {
                JsonNode echoed = mapper.readTree(request.submit(new WsdlSubmitContext(request)).getContentAsString());
                // The echoed header map keeps "Content-encoding" with a list of values, and the
                // first value is "gzip".
                assertEquals("gzip", echoed.at("/headers/Content-encoding/0").asText());
                // Compressing the body keeps the JSON content type with its UTF-8 charset.
                assertEquals("application/json; charset=UTF-8", echoed.get("contentType").asText());
            } finally {
                ApplicationEnvironment.getSettings().setString(HttpSettings.REQUEST_COMPRESSION, "None");
            }
        }
    }

    @Test
    void servicePanelOutlineSelectsTheLineOfAField() throws Exception {
        try (GraphQLTestHost host = new GraphQLTestHost(0)) {
            GraphQLService service = (GraphQLService) ImportApiAction.importApi(new WsdlProject(null, "Library"), host.getUrl(), null)[0];
            // The panel is built, driven and closed within one task on the event dispatch thread;
            // only the selected text is returned.
            String selected = onEdt(() -> {
                GraphQLServiceDesktopPanel panel = new GraphQLServiceDesktopPanel(service);
                GraphQLSchemaContentPanel schema = find(panel, GraphQLSchemaContentPanel.class);
                JTree tree = schema.getInspectionTree();
                TreeNode mutations = child((TreeNode) tree.getModel().getRoot(), "Mutations");
                // Selecting the path root, "Mutations", "addBook" in the outline makes the schema
                // text area select the line that declares the field.
                tree.setSelectionPath(new TreePath(new Object[] {tree.getModel().getRoot(), mutations, child(mutations, "addBook")}));
                String text = find(schema, RSyntaxTextArea.class).getSelectedText();
                // The panel is closed inside the same task once the selection has been read.
                panel.onClose(false);
                return text;
            });
            // The selection is trimmed, so surrounding indentation or a line break does not affect
            // the comparison.
            assertEquals("addBook(book: BookInput!): Book!", selected.trim());
        }
    }

    /**
     * Scans the children in order and returns the first whose toString equals the name; if none
     * match it throws an AssertionError naming both the missing child and the parent.
     */
    private static TreeNode child(TreeNode node, String name) {
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChildAt(i).toString().equals(name)) {
                return node.getChildAt(i);
            }
        }
        throw new AssertionError("No " + name + " under " + node);
    }
}
