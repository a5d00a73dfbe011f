/*
 * Builds the outline beside a Swagger 2 definition, in JSON or YAML. The content is parsed twice:
 * once into a map from JSON pointer to line range, and once into a tree. Each section in SECTIONS
 * that has an entry in the map becomes a node under rootNode that points at its start line. Paths
 * and definitions get one child per field, and each path gets one more level for its operations.
 */
package com.eviware.soapui.impl.rest.panels.service;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.panels.AbstractDefinitionContentPanel;
import com.eviware.soapui.support.JsonLineNumberMapper;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.NodeRange;
import com.eviware.soapui.support.UISupport;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.v3.parser.ObjectMapperFactory;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a Swagger 2 definition with an outline of its top-level sections; paths list their
 * operations and definitions their schemas.
 */
public class Swagger2DefinitionContentPanel extends AbstractDefinitionContentPanel<RestServiceEx> {
    private static final Logger log = LoggerFactory.getLogger(Swagger2DefinitionContentPanel.class);
    /**
     * The outline lists sections in this order; top-level sections not named here are never shown.
     */
    private static final List<String> SECTIONS = List.of("info", "host", "basePath", "schemes", "paths", "definitions",
            "parameters", "responses", "securityDefinitions", "tags");

    public Swagger2DefinitionContentPanel(RestServiceEx restService) {
        super(restService, null);
    }

    @Override
    public String getViewName() {
        // Uses the same view name as the OpenAPI 3 panel.
        return OpenAPIv3DefinitionContentPanel.SPECIFICATION_VIEW;
    }

    @Override
    protected JLabel getHelpLinkLabel() {
        return UISupport.createLabelLink("/projects/ui/rest/service/index.html", OpenAPIv3DefinitionContentPanel.LEARN_ABOUT);
    }

    @Override
    protected void initInspectionTree(String url, String definitionContent) {
        try {
            // The line mapper consumes this parser, so a new parser is created for the tree below.
            JsonParser parser = parser(definitionContent);
            // The second argument is true for content that does not look like JSON, which is then
            // read as YAML.
            Map<JsonPointer, NodeRange> lines = new JsonLineNumberMapper().mapLineNumber(parser, !JsonUtil.seemsToBeJson(definitionContent));
            JsonNode tree = parser(definitionContent).readValueAsTree();
            // All items point into the last tab; with three tabs that is index 2.
            int tab = partTabs.getTabCount() - 1;
            for (String section : SECTIONS) {
                DefaultMutableTreeNode sectionNode = addItem(lines, "/" + section, section, tab, rootNode);
                // A section missing from the line map gives null, so it gets neither a node nor
                // children.
                if (sectionNode != null && (section.equals("paths") || section.equals("definitions"))) {
                    addChildren(lines, tree.get(section), "/" + section, tab, sectionNode, section.equals("paths"));
                }
            }
        } catch (IOException e) {
            // A parse failure is logged, and the outline keeps any nodes added before it.
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Adds a child for each field of node, using its pointer under the parent's pointer. For
     * paths, withOperations is true, so each object-valued path gets its own fields (its
     * operations) as children, called with false so nesting stops there.
     */
    private void addChildren(Map<JsonPointer, NodeRange> lines, JsonNode node, String pointer, int tab,
            DefaultMutableTreeNode parent, boolean withOperations) {
        for (Iterator<String> names = node.fieldNames(); names.hasNext(); ) {
            String name = names.next();
            // processNodeName turns the field name into the segment used as a key in the line map;
            // for example, "/paths" plus the processed "/pets".
            String childPointer = pointer + "/" + JsonLineNumberMapper.processNodeName(name);
            DefaultMutableTreeNode child = addItem(lines, childPointer, name, tab, parent);
            // Values that are not objects get no children, and neither do fields missing from the
            // line map.
            if (child != null && withOperations && node.get(name).isObject()) {
                addChildren(lines, node.get(name), childPointer, tab, child, false);
            }
        }
    }

    private DefaultMutableTreeNode addItem(Map<JsonPointer, NodeRange> lines, String pointer, String name, int tab,
            DefaultMutableTreeNode parent) {
        // Items without a line range are skipped, and the null result also stops the caller from
        // adding that item's subtree.
        NodeRange range = lines.get(JsonPointer.compile(pointer));
        if (range == null) {
            return null;
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new BaseInspectItem(name, "", tab, range.startLine - 1));
        parent.add(node);
        return node;
    }

    private static JsonParser parser(String content) throws IOException {
        // Uses the same check as the line mapper, so both parsers read the content in the same
        // format.
        return JsonUtil.seemsToBeJson(content) ? ObjectMapperFactory.createJson().getFactory().createParser(content)
                : ObjectMapperFactory.createYaml().getFactory().createParser(content);
    }
}
