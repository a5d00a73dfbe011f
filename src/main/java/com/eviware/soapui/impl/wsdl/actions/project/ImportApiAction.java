/*
 * Imports an API from a location. importApi turns the location into a URL and loads its text,
 * sending the optional Authorization header. It then asks each registered Importer, in list order,
 * whether it accepts the URL and text, and the first that does performs the import. The order is
 * OpenAPI, AsyncAPI, WADL, gRPC, WSDL, GraphQL, then any importers added through addImporter.
 * perform wraps this in the dialog, a busy cursor and error display.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.graphql.support.GraphQLImporter;
import com.eviware.soapui.impl.graphql.utils.GraphQLUtils;
import com.eviware.soapui.impl.grpc.support.GrpcImporter;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wadl.WadlImporter;
import com.eviware.soapui.impl.wadl.WadlInterfaceDefinition;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.wsdl.WsdlImporter;
import com.eviware.soapui.impl.wsdl.support.wsdl.WsdlInterfaceDefinition;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.fasterxml.jackson.databind.JsonNode;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.swagger.AsyncAPISwaggerHubImporter;
import com.welvitro.swagger.OpenApiImporter;

import io.swagger.v3.parser.ObjectMapperFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Imports an API from a definition URL or file, with an optional API key sent as Authorization
 * header. The content tells the kind: the first importer that accepts it adds the API.
 */
public class ImportApiAction extends AbstractSoapUIAction<WsdlProject> {
    /**
     * (?m) makes ^ match at every line start. A line such as syntax = "proto3"; or a line opening
     * a service block marks the text as proto.
     */
    private static final Pattern PROTO = Pattern.compile("(?m)^\\s*(syntax\\s*=\\s*\"proto[23]\"|service\\s+\\w+\\s*\\{)");
    /**
     * CopyOnWriteArrayList lets addImporter append while an import iterates, and each iteration
     * sees the list as it was when it began. Added importers come last, after the GraphQL one,
     * which already accepts empty text from any http URL.
     */
    private static final List<Importer> importers = new CopyOnWriteArrayList<>(List.of(
            new Importer() {
                @Override
                public boolean accepts(String url, String content) {
                    // The YAML reader also parses JSON, so both forms are checked for a top-level
                    // "openapi" or "swagger" key.
                    JsonNode root = readTree(content);
                    return root != null && (root.has("openapi") || root.has("swagger"));
                }

                @Override
                public ModelItem[] importApi(WsdlProject project, String url, String content, String apiKey) throws Exception {
                    // Only the URL and key are passed on, not the text already loaded.
                    return new OpenApiImporter(project).importSwagger(url, apiKey);
                }
            },
            new Importer() {
                @Override
                public boolean accepts(String url, String content) {
                    JsonNode root = readTree(content);
                    return root != null && root.has("asyncapi");
                }

                @Override
                public ModelItem[] importApi(WsdlProject project, String url, String content, String apiKey) throws Exception {
                    // The text of the asyncapi field is passed to the importer. accepts has just
                    // confirmed that the field exists.
                    return new AsyncAPISwaggerHubImporter(project, readTree(content).get("asyncapi").asText()).importSwagger(url, apiKey);
                }
            },
            new Importer() {
                @Override
                public boolean accepts(String url, String content) {
                    // The WADL namespace must appear and the text must start with '<' after
                    // leading whitespace. JSON or YAML that merely mentions the namespace is
                    // therefore not taken.
                    return content.contains(WadlInterfaceDefinition.NAMESPACE) && content.stripLeading().startsWith("<");
                }

                @Override
                public ModelItem[] importApi(WsdlProject project, String url, String content, String apiKey) throws Exception {
                    return new ModelItem[] {new WadlImporter(project).importWadl(url, apiKey)};
                }
            },
            new Importer() {
                @Override
                public boolean accepts(String url, String content) {
                    // Query and fragment are stripped before the extension test, so
                    // "api.proto?raw=1" counts as proto. Otherwise the text must match PROTO.
                    return url.replaceAll("[?#].*$", "").endsWith(".proto") || PROTO.matcher(content).find();
                }

                @Override
                public ModelItem[] importApi(WsdlProject project, String url, String content, String apiKey) throws Exception {
                    return new ModelItem[] {new GrpcImporter(project).importProto(url, apiKey)};
                }
            },
            new Importer() {
                @Override
                public boolean accepts(String url, String content) {
                    // The same test as WADL but with the WSDL namespace; WADL is asked first.
                    return content.contains(WsdlInterfaceDefinition.WSDL_NAMESPACE) && content.stripLeading().startsWith("<");
                }

                @Override
                public ModelItem[] importApi(WsdlProject project, String url, String content, String apiKey) throws Exception {
                    return new WsdlImporter(project).importWsdl(url, apiKey);
                }
            },
            new Importer() {
                @Override
                public boolean accepts(String url, String content) {
                    // The GraphQL importer is the last built-in one. It takes text that looks like
                    // a schema, or empty text from a URL starting with "http". Empty text covers
                    // both a failed load and an endpoint that answered with nothing.
                    return GraphQLUtils.seemsToBeGraphQLSchema(content) || (content.isEmpty() && url.startsWith("http"));
                }

                @Override
                public ModelItem[] importApi(WsdlProject project, String url, String content, String apiKey) throws Exception {
                    return new ModelItem[] {new GraphQLImporter(project).importGraphQL(url, apiKey)};
                }
            }));

    public ImportApiAction() {
        super("Import API...", "Imports an API from its definition");
    }

    /**
     * One kind of definition.
     */
    public interface Importer {

        boolean accepts(String url, String content);

        ModelItem[] importApi(WsdlProject project, String url, String content, String apiKey) throws Exception;
    }

    public static void addImporter(Importer importer) {
        // Appended after the built-in importers, with no duplicate check.
        importers.add(importer);
    }

    /**
     * Imports the definition at the URL, file URL or path; returns the items added. A URL that
     * cannot be read is handed on with no content (a GraphQL endpoint may answer POSTs alone).
     */
    public static ModelItem[] importApi(WsdlProject project, String location, String apiKey) throws Exception {
        String url = UrlClientLoader.toUrl(location.trim());
        UrlClientLoader loader = new UrlClientLoader(url);
        if (StringUtils.hasContent(apiKey)) {
            // The key is sent verbatim as the Authorization value, with no scheme prefix added.
            loader.setHeader("Authorization", apiKey);
        }
        // content stays empty if loading fails, and the failure is kept for the final error
        // message.
        String content = "";
        Exception failure = null;
        try {
            content = loader.loadDefinition(url);
        } catch (Exception e) {
            failure = e;
        }
        // The first accepting importer ends the call, whether it returns or throws. Later
        // importers are never tried.
        for (Importer importer : importers) {
            if (importer.accepts(url, content)) {
                return importer.importApi(project, url, content, apiKey);
            }
        }
        // This is reached only when no importer accepted. A failed load from an http URL is
        // therefore handed to the GraphQL importer instead of being reported here.
        if (failure != null) {
            throw new InvalidDefinitionException("Failed to load [" + url + "]: " + failure.getMessage(), failure);
        }
        throw new InvalidDefinitionException("[" + url + "] is not a definition of a kind that can be imported");
    }

    /**
     * Any parse error gives null. The JSON-based accepts methods treat null as not their kind.
     */
    private static JsonNode readTree(String content) {
        try {
            return ObjectMapperFactory.createYaml().readTree(content);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        ApiDefinitionDialog dialog = new ApiDefinitionDialog("Import API", "");
        // Returns false when the dialog was cancelled or closed, and nothing is imported.
        if (!dialog.showAndWait()) {
            return;
        }
        // The import runs on the calling thread under an hourglass cursor. finally resets the
        // cursor on success and failure alike.
        UISupport.setHourglassCursor();
        try {
            ModelItem[] items = importApi(project, dialog.getDefinitionLocation(), dialog.getApiKey());
            // Only the first returned item is opened; an empty result opens nothing.
            if (items.length > 0) {
                ApplicationEnvironment.getDesktop().showDesktopPanel(items[0]);
            }
        } catch (Exception e) {
            // Any failure, including InvalidDefinitionException, is shown as an error instead of
            // propagating.
            UISupport.showErrorMessage(e);
        } finally {
            UISupport.resetCursor();
        }
    }
}
