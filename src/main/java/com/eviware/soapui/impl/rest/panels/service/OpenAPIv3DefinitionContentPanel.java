/*
 * Builds the Specification tab's inspection tree for an OpenAPI 3 service, mapping each section of
 * the raw JSON or YAML text to the line where it starts so that a tree node can point into the
 * text. For each definition part, initInspectionTree parses the text twice: once for a
 * JSON-pointer-to-line map and once into jsonTree. It then adds info, servers, paths, webhooks and
 * components nodes. Which paths, operations and component sections exist comes from the resolved
 * OpenAPI model; the text only supplies positions, so a section missing from the text gets no
 * node. Path items that $ref another document are tracked across calls in two maps, so that when
 * that document's part is processed later its operations attach to the path node made earlier.
 */
package com.eviware.soapui.impl.rest.panels.service;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.panels.AbstractDefinitionContentPanel;
import com.eviware.soapui.impl.swagger.OpenAPIv3DefinitionContext;
import com.eviware.soapui.impl.swagger.support.OpenAPIv3InterfaceDefinition;
import com.eviware.soapui.support.JsonLineNumberMapper;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.NodeRange;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.fasterxml.jackson.dataformat.yaml.YAMLParser;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.callbacks.Callback;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.parser.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenAPIv3DefinitionContentPanel extends AbstractDefinitionContentPanel<RestServiceEx> {
    private static final Logger logger = LogManager.getLogger(OpenAPIv3DefinitionContentPanel.class);
    public static final String SPECIFICATION_VIEW = "Specification";
    public static final String LEARN_ABOUT = "Learn about REST API";
    /**
     * Keyed by the referenced document URL, '#', then the path's pointer in the referring part,
     * e.g. "pets.yaml#/paths/<path name>". It holds path nodes that wait for that document's part,
     * survives across initInspectionTree calls, and each entry is removed once it is used.
     */
    private Map<String, DefaultMutableTreeNode> externalPathDefinitionMap;
    /**
     * Full $ref text of each path node that points elsewhere; its fragment gives the pointer at
     * which that path's operations are looked up in the referenced document.
     */
    private Map<DefaultMutableTreeNode, String> fullReferenceMap;
    /**
     * Tree of the part being processed, replaced on each initInspectionTree call; getReference and
     * mapComponentsTreeItem read it.
     */
    private JsonNode jsonTree;

    /**
     * Section nodes are created once per tree model by the first part whose text has the section,
     * and later parts add children to them; initTreeModel resets them.
     */
    private DefaultMutableTreeNode pathsNode;
    private DefaultMutableTreeNode webhooksNode;
    private DefaultMutableTreeNode componentsNode;

    public OpenAPIv3DefinitionContentPanel(RestServiceEx restService) {
        super(restService, null);
    }

    @Override
    public String getViewName() {
        return SPECIFICATION_VIEW;
    }

    @Override
    protected JLabel getHelpLinkLabel() {
        return UISupport.createLabelLink("/projects/ui/rest/service/index.html", LEARN_ABOUT);
    }

    /**
     * Runs once per definition part, where url is that part's location and definitionContent its
     * text. Any failure is logged and leaves the nodes already added in place.
     */
    @Override
    protected void initInspectionTree(String url, String definitionContent) {
        try {
            JsonLineNumberMapper lineNumberMapper = new JsonLineNumberMapper();
            // The line mapper consumes this parser, so a second parser is created below for
            // readValueAsTree; the parser type tells the mapper whether to read YAML.
            JsonParser jsonParser = getJsonParser(definitionContent);
            boolean isYaml = jsonParser instanceof YAMLParser;
            Map<JsonPointer, NodeRange> lineNumbers = lineNumberMapper.mapLineNumber(jsonParser, isYaml);
            jsonTree = getJsonParser(definitionContent).readValueAsTree();

            // Created lazily and never cleared here, so references recorded while processing one
            // part stay until a later part uses them.
            if (externalPathDefinitionMap == null) {
                externalPathDefinitionMap = new HashMap<>();
            }
            if (fullReferenceMap == null) {
                fullReferenceMap = new HashMap<>();
            }

            // Index of the last part tab; most nodes created for this part point to that tab.
            int tabNumber = partTabs.getTabCount() - 1;

            // Top-level info and servers nodes are added for every part whose text contains them;
            // absent sections add nothing.
            mapTreeItem(lineNumbers, "/info", "info", "", tabNumber, rootNode);
            mapTreeItem(lineNumbers, "/servers", "servers", "", tabNumber, rootNode);

            mapPathsTreeItem(lineNumbers, rootNode, tabNumber, url);

            mapComponentsTreeItem(lineNumbers, tabNumber, rootNode);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Clearing the shared section nodes before the base class rebuilds the model makes the next
     * parts create fresh paths, webhooks and components nodes instead of attaching to nodes of the
     * previous tree.
     */
    @Override
    protected void initTreeModel() {
        pathsNode = null;
        webhooksNode = null;
        componentsNode = null;
        super.initTreeModel();
    }

    /**
     * The JSON factory is used when JsonUtil.seemsToBeJson accepts the text; anything else is
     * parsed as YAML.
     */
    private JsonParser getJsonParser(String definitionContent) throws IOException {
        if (JsonUtil.seemsToBeJson(definitionContent)) {
            return ObjectMapperFactory.createJson().getFactory().createParser(definitionContent);
        } else {
            return ObjectMapperFactory.createYaml().getFactory().createParser(definitionContent);
        }
    }

    /**
     * Adds a child under treeRoot and returns it only when the pointer has a recorded range in
     * nodeData, meaning the section exists in this part's text. Otherwise it returns null and adds
     * nothing. The stored line is the range's start line minus one.
     */
    private DefaultMutableTreeNode mapTreeItem(Map<JsonPointer, NodeRange> nodeData, String jsonPointer, String name,
                                               String description, int tabNumber, DefaultMutableTreeNode treeRoot) {
        JsonPointer pointer = JsonPointer.compile(jsonPointer);
        NodeRange nodeRange = nodeData.get(pointer);
        if (nodeRange == null) {
            return null;
        }
        DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode(
                new BaseInspectItem(name, description, tabNumber, nodeRange.startLine - 1));
        treeRoot.add(parentNode);
        return parentNode;
    }

    /**
     * The webhooks and paths nodes are created by the first part that has them and point to tab 0.
     * Every part then walks the same model paths, and nodeData and url decide which nodes it can
     * place.
     */
    private void mapPathsTreeItem(Map<JsonPointer, NodeRange> nodeData, DefaultMutableTreeNode treeRoot, int tabNumber,
                                  String url) {
        if (webhooksNode == null) {
            webhooksNode = mapTreeItem(nodeData, "/webhooks", "webhooks", "", 0, treeRoot);
        }
        if (pathsNode == null) {
            pathsNode = mapTreeItem(nodeData, "/paths", "paths", "", 0, treeRoot);
        }

        // Path and webhook names come from the interface's parsed OpenAPI model, not from
        // jsonTree, so every part iterates the full set.
        OpenAPIv3DefinitionContext definitionContext = (OpenAPIv3DefinitionContext) iface.getDefinitionContext();
        try {
            OpenAPIv3InterfaceDefinition interfaceDefinition = definitionContext.getInterfaceDefinition();
            OpenAPI openAPI = interfaceDefinition.getOpenAPIDefinition();
            Paths paths = openAPI.getPaths();
            mapAllPathTreeItems(nodeData, tabNumber, url, paths, pathsNode, "/paths/");
            mapAllPathTreeItems(nodeData, tabNumber, url, openAPI.getWebhooks(), webhooksNode, "/webhooks/");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    private void mapAllPathTreeItems(Map<JsonPointer, NodeRange> nodeData, int tabNumber, String url,
                                       Map<String, PathItem> paths, DefaultMutableTreeNode mainNode, String jsonPointerPart) {
        // A null map, as for a definition without webhooks, adds nothing.
        if (paths == null) {
            return;
        }
        paths.keySet().stream().forEach(pathName -> mapPathTreeItem(nodeData, pathName, paths.get(pathName), tabNumber,
                url, mainNode, jsonPointerPart));
    }

    /**
     * Either creates the path node from this part's text, or reuses the node registered by an
     * earlier part. Example: the main part has /paths/<name> with $ref "pets.yaml#/pets", so its
     * pass stores key "pets.yaml#/paths/<name>". When a part whose url is exactly "pets.yaml"
     * runs, the key matches and the entry is removed. Operations are then looked up as "/pets/get"
     * and so on in that part's text.
     */
    private void mapPathTreeItem(Map<JsonPointer, NodeRange> nodeData, String pathName, PathItem pathObj, int tabNumber,
                                 String url, DefaultMutableTreeNode mainNode, String jsonPointerPart) {
        String jsonPointer = jsonPointerPart + JsonLineNumberMapper.processNodeName(pathName);
        String referenceKey = getKeyForReference(url, jsonPointer);
        DefaultMutableTreeNode pathNode = externalPathDefinitionMap.get(referenceKey);
        if (pathNode == null) {
            // The path node and its parameters and servers nodes point to tab 0; pathNode is null
            // when this part's text lacks the path.
            pathNode = mapTreeItem(nodeData, jsonPointer, pathName, "", 0, mainNode);

            String pathReference = getReference(jsonPointer);
            // Only a reference with a document before '#' is registered for a later part; a local
            // "#/..." reference is still kept in fullReferenceMap.
            if (pathReference != null) {
                fullReferenceMap.put(pathNode, pathReference);
                String urlForReference = getUrlForReference(pathReference);
                if (StringUtils.hasContent(urlForReference)) {
                    externalPathDefinitionMap.put(getKeyForReference(urlForReference, jsonPointer), pathNode);
                }
            }

            List<Parameter> pathParameters = pathObj.getParameters();
            if (pathParameters != null && !pathParameters.isEmpty()) {
                mapTreeItem(nodeData, jsonPointer + "/parameters", "parameters", "", 0, pathNode);
            }
            List<Server> pathServers = pathObj.getServers();
            if (pathServers != null && !pathServers.isEmpty()) {
                mapTreeItem(nodeData, jsonPointer + "/servers", "servers", "", 0, pathNode);
            }
        } else {
            // Each registration is used once. The stored reference's fragment replaces the
            // pointer, so operations resolve inside the referenced document; a reference without
            // '#' gives "", the root.
            externalPathDefinitionMap.remove(referenceKey);
            jsonPointer = getJsonPointerForReference(fullReferenceMap.get(pathNode));
            fullReferenceMap.remove(pathNode);
        }

        // Operation pointers are the path pointer plus the lower-cased HTTP method, e.g.
        // "/paths/<name>/get".
        Map<PathItem.HttpMethod, Operation> operations = pathObj.readOperationsMap();
        for (PathItem.HttpMethod httpMethod : operations.keySet()) {
            mapOperationTreeItem(nodeData, jsonPointer, httpMethod.toString().toLowerCase(),
                    operations.get(httpMethod), tabNumber, pathNode);
        }
    }

    /**
     * A pointer absent from jsonTree yields a missing node whose get returns null, so absent paths
     * give null. A $ref that is not text also gives null from textValue.
     */
    private String getReference(String jsonPointer) {
        JsonNode jsonNode = jsonTree.at(jsonPointer);
        JsonNode referenceNode = jsonNode.get("$ref");
        if (referenceNode == null) {
            return null;
        }
        return referenceNode.textValue();
    }

    /**
     * Document part of a reference: "a.yaml#/x" gives "a.yaml", "a.yaml" gives itself, "#/x" gives
     * null because it is local, and null or empty input gives null.
     */
    private String getUrlForReference(String fullReference) {
        if (StringUtils.isNullOrEmpty(fullReference)) {
            return null;
        }
        int sharpCharIndex = fullReference.indexOf("#");
        if (sharpCharIndex == -1) {
            return fullReference;
        } else if (sharpCharIndex == 0) {
            return null;
        } else {
            return fullReference.substring(0, sharpCharIndex);
        }
    }

    /**
     * Fragment after the first '#': "a.yaml#/x" and "#/x" both give "/x", and a reference without
     * '#' gives "", the root pointer.
     */
    private String getJsonPointerForReference(String fullReference) {
        if (StringUtils.isNullOrEmpty(fullReference)) {
            return null;
        }
        int sharpCharIndex = fullReference.indexOf("#");
        if (sharpCharIndex == -1) {
            return "";
        } else {
            return fullReference.substring(sharpCharIndex + 1, fullReference.length());
        }
    }

    /**
     * The same format serves for registering and for looking up: the part url, '#', then the
     * path's pointer in the referring part.
     */
    private String getKeyForReference(String url, String jsonPointer) {
        return url + "#" + jsonPointer;
    }

    /**
     * Here pathName is the path's JSON pointer. The operation node and its children use the part's
     * tab. A child is added only when the model operation has that element (a non-empty list or
     * map, or a request body) and its pointer has a line range.
     */
    private void mapOperationTreeItem(Map<JsonPointer, NodeRange> nodeData, String pathName, String operationName,
                                      Operation operationObj, int tabNumber, DefaultMutableTreeNode pathNode) {
        String jsonPointer = pathName + "/" + operationName;
        DefaultMutableTreeNode operationNode = mapTreeItem(nodeData, jsonPointer, operationName, "", tabNumber,
                pathNode);

        List<Parameter> operationParameters = operationObj.getParameters();
        if (operationParameters != null && !operationParameters.isEmpty()) {
            mapTreeItem(nodeData, jsonPointer + "/parameters", "parameters", "", tabNumber, operationNode);
        }
        RequestBody requestBody = operationObj.getRequestBody();
        if (requestBody != null) {
            mapTreeItem(nodeData, jsonPointer + "/requestBody", "requestBody", "", tabNumber, operationNode);
        }
        ApiResponses responses = operationObj.getResponses();
        if (responses != null && !responses.isEmpty()) {
            mapTreeItem(nodeData, jsonPointer + "/responses", "responses", "", tabNumber, operationNode);
        }
        List<Server> operationServers = operationObj.getServers();
        if (operationServers != null && !operationServers.isEmpty()) {
            mapTreeItem(nodeData, jsonPointer + "/servers", "servers", "", tabNumber, operationNode);
        }
        Map<String, Callback> callbacks = operationObj.getCallbacks();
        if (callbacks != null && !callbacks.isEmpty()) {
            mapTreeItem(nodeData, jsonPointer + "/callbacks", "callbacks", "", tabNumber, operationNode);
        }
    }

    private void mapComponentsTreeItem(Map<JsonPointer, NodeRange> nodeData, int tabNumber,
                                       DefaultMutableTreeNode treeRoot) {
        OpenAPIv3DefinitionContext definitionContext = (OpenAPIv3DefinitionContext) iface.getDefinitionContext();
        try {
            OpenAPIv3InterfaceDefinition interfaceDefinition = definitionContext.getInterfaceDefinition();
            OpenAPI openAPI = interfaceDefinition.getOpenAPIDefinition();
            Components components = openAPI.getComponents();
            String jsonPointer = "/components";
            // Stops when the model has no components, when a tab 0 part has no /components in its
            // text, or when a later tab runs before any components node exists. As a result, parts
            // on other tabs only add sections under an existing node.
            if (components == null || (tabNumber == 0
                    && jsonTree.at(jsonPointer).getNodeType() == JsonNodeType.MISSING)
                    || (tabNumber != 0 && componentsNode == null)) {
                return;
            }
            if (componentsNode == null) {
                // Created once, pointing to tab 0.
                componentsNode = mapTreeItem(nodeData, jsonPointer, "components", "", 0, treeRoot);
            }
            Map<String, Schema> schemas = components.getSchemas();
            // Schemas are listed only when processing tab 0.
            if (schemas != null && tabNumber == 0) {
                mapSchemasTreeItem(nodeData, schemas, componentsNode);
            }
            // Each remaining section gets a single node on the current tab, with no per-entry
            // children.
            Map<String, ApiResponse> responses = components.getResponses();
            if (responses != null && !responses.isEmpty()) {
                mapTreeItem(nodeData, jsonPointer + "/responses", "responses", "", tabNumber, componentsNode);
            }
            Map<String, Parameter> parameters = components.getParameters();
            if (parameters != null && !parameters.isEmpty()) {
                mapTreeItem(nodeData, jsonPointer + "/parameters", "parameters", "", tabNumber, componentsNode);
            }
            Map<String, Example> examples = components.getExamples();
            if (examples != null && !examples.isEmpty()) {
                mapTreeItem(nodeData, jsonPointer + "/examples", "examples", "", tabNumber, componentsNode);
            }
            Map<String, RequestBody> requestBodies = components.getRequestBodies();
            if (requestBodies != null && !requestBodies.isEmpty()) {
                mapTreeItem(nodeData, jsonPointer + "/requestBodies", "requestBodies", "", tabNumber, componentsNode);
            }
            Map<String, Header> headers = components.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                mapTreeItem(nodeData, jsonPointer + "/headers", "headers", "", tabNumber, componentsNode);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * If /components/schemas is itself a $ref, only the schemas node is added. Otherwise each
     * model schema name gets one child on tab 0, but only when its pointer has a range in this
     * part.
     */
    private void mapSchemasTreeItem(Map<JsonPointer, NodeRange> nodeData, Map<String, Schema> schemas,
                                    DefaultMutableTreeNode componentsNode) {
        String jsonPointer = "/components/schemas";
        DefaultMutableTreeNode schemasNode = mapTreeItem(nodeData, jsonPointer, "schemas", "", 0, componentsNode);
        String reference = getReference(jsonPointer);
        if (reference != null) {
            return;
        }
        schemas.keySet().stream().forEach(schemaName -> mapSchemaTreeItem(nodeData, jsonPointer, schemaName, schemasNode));
    }

    private void mapSchemaTreeItem(Map<JsonPointer, NodeRange> nodeData, String jsonPointer, String schemaName,
                                   DefaultMutableTreeNode schemasNode) {
        jsonPointer = jsonPointer + "/" + schemaName;
        mapTreeItem(nodeData, jsonPointer, schemaName, "", 0, schemasNode);
    }
}
