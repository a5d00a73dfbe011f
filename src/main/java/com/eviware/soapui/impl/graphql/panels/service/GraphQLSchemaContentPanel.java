/*
 * Shows a GraphQL schema document as an inspection tree. The text is parsed into a type registry,
 * and each section of the schema is added as a top-level group under the inherited root node, with
 * one child per definition. Each node stores a name and a zero-based line taken from the
 * definition's source location, and group nodes not tied to one definition carry -1. The query,
 * mutation and subscription groups are found through the explicit schema block, so they appear
 * only when the document declares one.
 */
package com.eviware.soapui.impl.graphql.panels.service;

import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.graphql.utils.GraphQLUtils;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.support.panels.AbstractDefinitionContentPanel;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;

import graphql.language.DirectiveDefinition;
import graphql.language.EnumTypeDefinition;
import graphql.language.FieldDefinition;
import graphql.language.InputObjectTypeDefinition;
import graphql.language.InterfaceTypeDefinition;
import graphql.language.Node;
import graphql.language.ObjectTypeDefinition;
import graphql.language.OperationTypeDefinition;
import graphql.language.ScalarTypeDefinition;
import graphql.language.SchemaDefinition;
import graphql.language.TypeDefinition;
import graphql.language.UnionTypeDefinition;
import graphql.schema.idl.ScalarInfo;
import graphql.schema.idl.TypeDefinitionRegistry;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

public class GraphQLSchemaContentPanel extends AbstractDefinitionContentPanel<GraphQLService> {
    private static final MessageSupport messages = MessageSupport.getMessages(GraphQLSchemaContentPanel.class);

    public GraphQLSchemaContentPanel(GraphQLService graphQLService) {
        super(graphQLService, null);
    }

    @Override
    protected JLabel getHelpLinkLabel() {
        return UISupport.createLabelLink("/apis/organize/graphql.html", messages.get("GraphQLDefinitionContentPanel.LearnAbout"));
    }

    @Override
    public String getViewName() {
        return "";
    }

    @Override
    protected boolean isResetCaretPosition() {
        return false;
    }

    @Override
    protected void initInspectionTree(String url, String content) {
        TypeDefinitionRegistry definitionRegistry;

        // If parsing fails, the error is shown and the method returns before any node is added.
        try {
            definitionRegistry = GraphQLUtils.getGraphQLDefinition(content);
        } catch (InvalidDefinitionException e) {
            UISupport.showInvalidDefinitionExceptionMessage(e);
            return;
        }

        // A document without a schema block gives null here, which makes mapSchema and all three
        // operation lookups add nothing.
        SchemaDefinition schemaDefinition = definitionRegistry.schemaDefinition().orElse(null);
        mapSchema(schemaDefinition);

        ObjectTypeDefinition queryTypeDefinition = getOperationTypeDefinitionByName(definitionRegistry, schemaDefinition, "query");
        ObjectTypeDefinition mutationTypeDefinition = getOperationTypeDefinitionByName(definitionRegistry, schemaDefinition, "mutation");
        ObjectTypeDefinition subscriptionTypeDefinition = getOperationTypeDefinitionByName(definitionRegistry, schemaDefinition, "subscription");

        // Each call appends to the root node, so the order of these calls sets the order of the
        // top-level groups in the tree.
        mapOperationsType(queryTypeDefinition, "Queries");
        mapOperationsType(mutationTypeDefinition, "Mutations");
        mapOperationsType(subscriptionTypeDefinition, "Subscriptions");
        mapTypes(definitionRegistry.getTypes(ObjectTypeDefinition.class), "Types");
        mapScalars(definitionRegistry);
        mapTypes(definitionRegistry.getTypes(InterfaceTypeDefinition.class), "Interfaces");
        mapTypes(definitionRegistry.getTypes(UnionTypeDefinition.class), "Union");
        mapTypes(definitionRegistry.getTypes(EnumTypeDefinition.class), "Enumeration");
        mapTypes(definitionRegistry.getTypes(InputObjectTypeDefinition.class), "Input");
        mapDirectives(definitionRegistry);
    }

    /**
     * Finds the schema-block entry with the given keyword and looks up the type it names. For
     * example, with schema { query: RootQuery } and name "query", it returns the definition
     * registered as RootQuery. It returns null when there is no schema block, no such entry, or no
     * type registered under that name.
     */
    private ObjectTypeDefinition getOperationTypeDefinitionByName(TypeDefinitionRegistry definitionRegistry, SchemaDefinition schemaDefinition, String name) {
        if (schemaDefinition == null) {
            return null;
        }

        OperationTypeDefinition operationTypeDefinition = schemaDefinition.getOperationTypeDefinitions().stream()
                .filter(definition -> definition.getName().equals(name))
                .findFirst()
                .orElse(null);

        if (operationTypeDefinition != null) {
            return (ObjectTypeDefinition) definitionRegistry.types().get(operationTypeDefinition.getTypeName().getName());
        }

        return null;
    }

    private void mapSchema(SchemaDefinition schemaDefinition) {
        if (schemaDefinition == null) {
            return;
        }

        // The schema node lists only the operation keywords, such as query and mutation. The types
        // they point to appear under the operation groups.
        DefaultMutableTreeNode schemaNode = new DefaultMutableTreeNode(new BaseInspectItem("Schema", "", 0, getLineNumber(schemaDefinition)));
        this.rootNode.add(schemaNode);

        for (OperationTypeDefinition typeDefinition : schemaDefinition.getOperationTypeDefinitions()) {
            DefaultMutableTreeNode operationNode = new DefaultMutableTreeNode(new BaseInspectItem(typeDefinition.getName(), "", 0, getLineNumber(typeDefinition)));
            schemaNode.add(operationNode);
        }
    }

    /**
     * Unlike the other groups, this group node takes the line of the operation type itself. Each
     * field of that type becomes one operation child.
     */
    private void mapOperationsType(ObjectTypeDefinition objectType, String name) {
        if (objectType == null) {
            return;
        }

        DefaultMutableTreeNode operationsNode = new DefaultMutableTreeNode(new BaseInspectItem(name, "", 0, getLineNumber(objectType)));
        this.rootNode.add(operationsNode);

        for (FieldDefinition fieldDefinition : objectType.getFieldDefinitions()) {
            DefaultMutableTreeNode operationNode = new DefaultMutableTreeNode(new BaseInspectItem(fieldDefinition.getName(), "", 0, getLineNumber(fieldDefinition)));
            operationsNode.add(operationNode);
        }
    }

    /**
     * A null or empty list adds no group, so sections absent from the schema do not appear.
     * Children keep the order of the given list.
     */
    private void mapTypes(List<? extends TypeDefinition> typeDefinitions, String name) {
        if (typeDefinitions == null || typeDefinitions.isEmpty()) {
            return;
        }

        DefaultMutableTreeNode typesNode = new DefaultMutableTreeNode(new BaseInspectItem(name, "", 0, -1));
        this.rootNode.add(typesNode);

        for (TypeDefinition typeDefinition : typeDefinitions) {
            DefaultMutableTreeNode typeNode = new DefaultMutableTreeNode(new BaseInspectItem(typeDefinition.getName(), "", 0, getLineNumber(typeDefinition)));
            typesNode.add(typeNode);
        }
    }

    /**
     * Drops the values equal to the GraphQL specification's own scalar definitions, such as String
     * and Int, so only custom scalars are listed. If none remain, no group is added.
     */
    private void mapScalars(TypeDefinitionRegistry definitionRegistry) {
        Collection<ScalarTypeDefinition> scalars = definitionRegistry.scalars().values();
        scalars.removeAll(ScalarInfo.GRAPHQL_SPECIFICATION_SCALARS_DEFINITIONS.values());

        if (scalars.isEmpty()) {
            return;
        }

        DefaultMutableTreeNode scalarsNode = new DefaultMutableTreeNode(new BaseInspectItem("Scalars", "", 0, -1));
        this.rootNode.add(scalarsNode);

        for (ScalarTypeDefinition scalarDefinition : scalars) {
            DefaultMutableTreeNode scalarNode = new DefaultMutableTreeNode(new BaseInspectItem(scalarDefinition.getName(), "", 0, getLineNumber(scalarDefinition)));
            scalarsNode.add(scalarNode);
        }
    }

    private void mapDirectives(TypeDefinitionRegistry definitionRegistry) {
        Map<String, DirectiveDefinition> directiveDefinitions = definitionRegistry.getDirectiveDefinitions();

        // A null or empty directive map adds no group. Otherwise each directive becomes one child,
        // in the map's iteration order.
        if (directiveDefinitions == null || directiveDefinitions.isEmpty()) {
            return;
        }

        DefaultMutableTreeNode directivesNode = new DefaultMutableTreeNode(new BaseInspectItem("Directives", "", 0, -1));
        this.rootNode.add(directivesNode);

        for (DirectiveDefinition directive : directiveDefinitions.values()) {
            DefaultMutableTreeNode directiveNode = new DefaultMutableTreeNode(new BaseInspectItem(directive.getName(), "", 0, getLineNumber(directive)));
            directivesNode.add(directiveNode);
        }
    }

    private int getLineNumber(Node namedNode) {
        return namedNode.getSourceLocation().getLine() - 1;
    }

}
