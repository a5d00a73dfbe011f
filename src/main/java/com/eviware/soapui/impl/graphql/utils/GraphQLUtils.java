/*
 * Static helpers built on graphql-java for GraphQL definitions and requests. Schema text is parsed
 * into a TypeDefinitionRegistry, either checked for an explicit schema block or re-printed in a
 * normalized form. Introspection JSON can also be turned back into SDL, and both printers share
 * one set of printer options. Other helpers find the registry behind a request or interface,
 * resolve the root type for an operation kind and a named field on it, unwrap NonNull and List
 * wrappers down to a named type, and classify query or mutation type strings.
 */
package com.eviware.soapui.impl.graphql.utils;

import com.eviware.soapui.config.GraphQLOperationGroupEnumConfig;
import com.eviware.soapui.impl.graphql.GraphQLOperation;
import com.eviware.soapui.impl.graphql.GraphQLOperationGroup;
import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.graphql.support.GraphQLInterfaceDefinition;
import com.eviware.soapui.impl.support.DefinitionContext;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.support.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import graphql.ExecutionResult;
import graphql.ExecutionResultImpl;
import graphql.introspection.IntrospectionResultToSchema;
import graphql.language.AstPrinter;
import graphql.language.Document;
import graphql.language.EnumTypeDefinition;
import graphql.language.FieldDefinition;
import graphql.language.ListType;
import graphql.language.NonNullType;
import graphql.language.OperationTypeDefinition;
import graphql.language.ScalarTypeDefinition;
import graphql.language.SchemaDefinition;
import graphql.language.Type;
import graphql.language.TypeDefinition;
import graphql.language.TypeName;
import graphql.parser.Parser;
import graphql.schema.GraphQLSchema;
import graphql.schema.GraphqlTypeComparatorRegistry;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.SchemaPrinter;
import graphql.schema.idl.TypeDefinitionRegistry;
import graphql.schema.idl.UnExecutableSchemaGenerator;
import graphql.schema.idl.errors.SchemaProblem;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONException;

public class GraphQLUtils {

    private static final String NO_SCHEMA_IN_DEFINITION_ERROR_MESSAGE = "The definition does not contain the \"schema\" element.";
    private static final Logger logger = LogManager.getLogger(GraphQLUtils.class);

    /**
     * Shared by both schema printers: directives, scalars and the explicit schema block are kept,
     * introspection types are dropped, and AS_IS_REGISTRY keeps types in parsed order instead of
     * sorting them.
     */
    private static final SchemaPrinter.Options SCHEMA_PRINTER_OPTIONS = SchemaPrinter.Options
            .defaultOptions()
            .includeDirectives(true)
            .includeIntrospectionTypes(false)
            .includeScalarTypes(true)
            .includeSchemaDefinition(true)
            .setComparators(GraphqlTypeComparatorRegistry.AS_IS_REGISTRY);

    /**
     * Only static members, so instances are not allowed.
     */
    private GraphQLUtils() {
    }

    /**
     * Parse errors propagate from SchemaParser as SchemaProblem. Text that parses but has no
     * explicit schema block is rejected. For example, "type Query { a: Int }" alone throws
     * InvalidDefinitionException, while adding "schema { query: Query }" makes it pass.
     */
    @Nullable
    public static TypeDefinitionRegistry getGraphQLDefinition(String graphQLDefinition)
            throws InvalidDefinitionException {
        TypeDefinitionRegistry definition = new SchemaParser().parse(graphQLDefinition);
        if (definition != null && definition.schemaDefinition().isEmpty()) {
            throw new InvalidDefinitionException(NO_SCHEMA_IN_DEFINITION_ERROR_MESSAGE);
        }
        return definition;
    }

    public static String parseIntrospectionQueryResult(String introspectionResult) throws JSONException, JsonProcessingException {
        ObjectMapper objectMapper = new ObjectMapper();
        // The anonymous TypeReference lets Jackson deserialize into a generic Map. Only the
        // top-level "data" entry of the usual GraphQL response shape is forwarded, so any "errors"
        // entry is ignored.
        Map<String, Object> introspectionResultMap = objectMapper.readValue(introspectionResult, new TypeReference<>() {
        });
        ExecutionResult introspectionResultData = ExecutionResultImpl.newExecutionResult()
                .data(introspectionResultMap.get("data"))
                .build();
        // Rebuilds an SDL AST from the introspection data, which the shared options then print.
        Document schemaDocument = new IntrospectionResultToSchema().createSchemaDefinition(introspectionResultData);
        return new SchemaPrinter(SCHEMA_PRINTER_OPTIONS).print(schemaDocument);
    }

    /**
     * Only checks that the text parses as SDL, without requiring a schema block as
     * getGraphQLDefinition does. Null or empty input gives false, and exceptions other than
     * SchemaProblem still propagate.
     */
    public static boolean seemsToBeGraphQLSchema(String content) {
        if (StringUtils.isNullOrEmpty(content)) {
            return false;
        }
        try {
            SchemaParser schemaParser = new SchemaParser();
            schemaParser.parse(content);
            return true;
        } catch (SchemaProblem problem) {
            return false;
        }
    }

    /**
     * Normalizes schema text by parsing it, building a schema that needs no resolvers, and
     * printing it with the shared options. Invalid input throws rather than returning the text
     * unchanged.
     */
    public static String formatGraphQLSchema(String content) {
        SchemaParser schemaParser = new SchemaParser();
        TypeDefinitionRegistry definitionRegistry = schemaParser.parse(content);
        GraphQLSchema graphQLSchema = UnExecutableSchemaGenerator.makeUnExecutableSchema(definitionRegistry);
        return new SchemaPrinter(SCHEMA_PRINTER_OPTIONS).print(graphQLSchema);
    }

    public static boolean isQuery(GraphQLRequest request) {
        return isQuery(request.getType());
    }

    public static boolean isMutation(GraphQLRequest request) {
        return isMutation(request.getType());
    }

    public static boolean isQuery(GraphQLOperation operation) {
        return isQuery(operation.getType());
    }

    public static boolean isMutation(GraphQLOperation operation) {
        return isMutation(operation.getType());
    }

    public static boolean isQuery(GraphQLOperationGroup operationGroup) {
        return isQuery(operationGroup.getType());
    }

    public static boolean isMutation(GraphQLOperationGroup operationGroup) {
        return isMutation(operationGroup.getType());
    }

    /**
     * The group, operation and request overloads above all reduce to this string comparison
     * against the enum constant's text; isMutation below works the same way.
     */
    public static boolean isQuery(String type) {
        return StringUtils.sameString(type, GraphQLOperationGroupEnumConfig.QUERY.toString());
    }

    public static boolean isMutation(String type) {
        return StringUtils.sameString(type, GraphQLOperationGroupEnumConfig.MUTATION.toString());
    }

    /**
     * Re-prints a query through parse and AST printing, so layout comes from AstPrinter. Syntax
     * errors surface as exceptions from Parser.
     */
    public static String formatGraphQLQueryString(String queryString) {
        Document document = new Parser().parseDocument(queryString);
        return AstPrinter.printAst(document);
    }

    /**
     * A request without an operation yields null; otherwise the lookup goes through the
     * operation's interface.
     */
    public static TypeDefinitionRegistry getTypeDefinitionRegistry(Request request) {
        Operation operation = request.getOperation();
        if (operation == null) {
            return null;
        }
        return getTypeDefinitionRegistry(operation.getInterface());
    }

    /**
     * Returns null for any interface whose type is not "graphql". Any failure while loading the
     * definition, including the cast, is logged and also yields null, so callers must handle null.
     */
    public static TypeDefinitionRegistry getTypeDefinitionRegistry(Interface iface) {
        if (!StringUtils.sameString(iface.getInterfaceType(), "graphql")) {
            return null;
        }
        DefinitionContext definitionContext = iface.getDefinitionContext();
        try {
            GraphQLInterfaceDefinition graphQLInterfaceDefinition = (GraphQLInterfaceDefinition) definitionContext.getInterfaceDefinition();
            return graphQLInterfaceDefinition.getGraphQLDefinition();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Finds the schema-block entry whose name equals operationsType, then looks up the type it
     * names. For example, with "schema { query: RootQ }" and operationsType "query", this returns
     * the definition of RootQ. It returns null when there is no schema block, no matching entry,
     * or no such type, and the match is case-sensitive.
     */
    public static TypeDefinition getOperationsDefinition(TypeDefinitionRegistry definitionRegistry,
                                                         String operationsType) {
        Optional<SchemaDefinition> schemaDefinition = definitionRegistry.schemaDefinition();
        if (schemaDefinition.isEmpty()) {
            return null;
        }
        Optional<OperationTypeDefinition> operationTypeDefinition = schemaDefinition.get().getOperationTypeDefinitions()
                .stream()
                .filter(currentTypeDefinition -> currentTypeDefinition.getName().equals(operationsType))
                .findFirst();
        if (operationTypeDefinition.isEmpty()) {
            return null;
        }
        Optional<TypeDefinition> typeDefinition = definitionRegistry.getType(operationTypeDefinition.get().getTypeName());
        return typeDefinition.orElse(null);
    }

    /**
     * Children can include nodes that are not fields, hence the instanceof check. The first field
     * with a matching name wins, and null is returned when typeDefinition is null or nothing
     * matches.
     */
    public static FieldDefinition getOperationDefinition(TypeDefinition typeDefinition,
                                                         String operationName) {
        if (typeDefinition == null) {
            return null;
        }
        for (var node : typeDefinition.getChildren()) {
            if (node instanceof FieldDefinition fieldDefinition && fieldDefinition.getName().equals(operationName)) {
                return (FieldDefinition) node;
            }
        }
        return null;
    }

    /**
     * Unwraps wrapper types recursively before the lookup. For example, [User!]! is
     * NonNull(List(NonNull(User))), three levels that end in the lookup of "User". Any other Type
     * subclass gives empty.
     */
    public static Optional<TypeDefinition> getTypeDefinition(TypeDefinitionRegistry definitionRegistry, Type type) {
        if (type instanceof TypeName) {
            return definitionRegistry.getType(((TypeName) type).getName());
        }

        if (type instanceof NonNullType) {
            return getTypeDefinition(definitionRegistry, ((NonNullType) type).getType());
        }

        if (type instanceof ListType) {
            return getTypeDefinition(definitionRegistry, ((ListType) type).getType());
        }

        return Optional.empty();
    }

    /**
     * Counts any defined type that is neither a scalar nor an enum as an object type, so
     * interfaces, unions and input types also return true. Names missing from the registry return
     * false.
     */
    public static boolean isObjectType(TypeDefinitionRegistry definitionRegistry, String typeName) {
        Optional<TypeDefinition> typeDefinition = definitionRegistry.getType(typeName);
        if (typeDefinition.isPresent()) {
            return !(typeDefinition.get() instanceof ScalarTypeDefinition) &&
                    !(typeDefinition.get() instanceof EnumTypeDefinition);
        }
        return false;
    }

    /**
     * Uses the same unwrapping as getTypeDefinition but returns the innermost name without a
     * registry lookup, and an empty string for an unrecognized Type.
     */
    public static String getTypeName(Type type) {

        if (type instanceof TypeName) {
            return ((TypeName) type).getName();
        }

        if (type instanceof NonNullType) {
            return getTypeName(((NonNullType) type).getType());
        }

        if (type instanceof ListType) {
            return getTypeName(((ListType) type).getType());
        }

        return "";
    }
}
