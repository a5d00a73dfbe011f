/*
 * Builds example GraphQL operation text (query, mutation or subscription) for one root field of a
 * parsed schema registry, optionally passed through the shared formatter. buildQueryString looks
 * up the root type and field, then writes the field's arguments with generated literal values and
 * a selection set that names output fields without values. Both halves go through
 * getSampleForType, which resolves a type to its definition and dispatches by kind. The
 * generateValue flag picks argument mode (literals, list brackets, enum and scalar samples) or
 * selection mode (field names only). Two sets of already expanded type names, one for output
 * object types and one for input types, stop recursive schemas from expanding forever.
 */
package com.eviware.soapui.impl.graphql.utils;

import com.eviware.soapui.support.StringUtils;

import graphql.language.DirectivesContainer;
import graphql.language.EnumTypeDefinition;
import graphql.language.EnumValueDefinition;
import graphql.language.FieldDefinition;
import graphql.language.InputObjectTypeDefinition;
import graphql.language.InputValueDefinition;
import graphql.language.InterfaceTypeDefinition;
import graphql.language.ListType;
import graphql.language.ObjectTypeDefinition;
import graphql.language.ScalarTypeDefinition;
import graphql.language.Type;
import graphql.language.TypeDefinition;
import graphql.language.TypeName;
import graphql.language.UnionTypeDefinition;
import graphql.schema.idl.TypeDefinitionRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

@SuppressWarnings( "FieldCanBeLocal" )
public class GraphQLQueryExampleBuilder
{
   /**
    * Exact type names matched by getScalarValue.
    */
   public static final String STANDARD_SCALAR_INT_DEFINITIONS = "Int";
   public static final String STANDARD_SCALAR_FLOAT_DEFINITIONS = "Float";
   public static final String STANDARD_SCALAR_STRING_DEFINITIONS = "String";
   public static final String STANDARD_SCALAR_BOOLEAN_DEFINITIONS = "Boolean";
   public static final String STANDARD_SCALAR_ID_DEFINITIONS = "ID";
   public static final String EXTENDED_SCALAR_LONG_DEFINITIONS = "Long";
   public static final String EXTENDED_SCALAR_BIGINTEGER_DEFINITIONS = "BigInteger";
   public static final String EXTENDED_SCALAR_BIGDECIMAL_DEFINITIONS = "BigDecimal";
   public static final String EXTENDED_SCALAR_SHORT_DEFINITIONS = "Short";
   public static final String EXTENDED_SCALAR_CHAR_DEFINITIONS = "Char";

   private static final String ADDITIONAL_SCALAR_DATE_DEFINITIONS = "Date";
   private static final String ADDITIONAL_SCALAR_TIME_DEFINITIONS = "Time";
   private static final String ADDITIONAL_SCALAR_URL_DEFINITIONS = "Url";

   private final static String QUERY_OPERATIONS_NAME = "query";
   private final static String MUTATION_OPERATIONS_NAME = "mutation";
   private final static String SUBSCRIPTION_OPERATIONS_NAME = "subscription";

   private final static String DEPRECATED_DIRECTIVE = "deprecated";

   private GraphQLQueryExampleBuilder()
   {
   }

   public static String buildQuerySample( TypeDefinitionRegistry definitionRegistry, String operationName )
   {
      return buildQueryString( definitionRegistry, QUERY_OPERATIONS_NAME, operationName );
   }

   public static String buildMutationSample( TypeDefinitionRegistry definitionRegistry, String operationName )
   {
      return buildQueryString( definitionRegistry, MUTATION_OPERATIONS_NAME, operationName );
   }

   public static String buildSubscriptionSample( TypeDefinitionRegistry definitionRegistry, String operationName )
   {
      return buildQueryString( definitionRegistry, SUBSCRIPTION_OPERATIONS_NAME, operationName );
   }

   /**
    * Same text as buildQuerySample, passed through the shared formatter; the mutation and
    * subscription variants below work the same way.
    */
   public static String buildFormattedQuerySample( TypeDefinitionRegistry definitionRegistry, String operationName )
   {
      String querySample = buildQuerySample( definitionRegistry, operationName );
      return GraphQLUtils.formatGraphQLQueryString( querySample );
   }

   public static String buildFormattedMutationSample( TypeDefinitionRegistry definitionRegistry, String operationName )
   {
      String mutationSample = buildMutationSample( definitionRegistry, operationName );
      return GraphQLUtils.formatGraphQLQueryString( mutationSample );
   }

   public static String buildFormattedSubscriptionSample( TypeDefinitionRegistry definitionRegistry, String operationName )
   {
      String subscriptionSample = buildSubscriptionSample( definitionRegistry, operationName );
      return GraphQLUtils.formatGraphQLQueryString( subscriptionSample );
   }

   private static String buildQueryString( TypeDefinitionRegistry definitionRegistry, String operationType, String operationName )
   {
      TypeDefinition operationsDefinition = GraphQLUtils.getOperationsDefinition( definitionRegistry, operationType );
      FieldDefinition queryDefinition = GraphQLUtils.getOperationDefinition( operationsDefinition, operationName );
      if( queryDefinition == null )
      {
         return "";
      }
      StringBuilder queryString = new StringBuilder( String.format( "%s { %s", operationType, operationName ) );
      queryString.append( getArguments( definitionRegistry, queryDefinition ) );
      queryString.append( " " );
      queryString.append( getSampleForType( definitionRegistry, queryDefinition.getType(), new HashSet<>(), false ) );
      queryString.append( " }" );
      return queryString.toString();
   }

   private static String getArguments( TypeDefinitionRegistry definitionRegistry, FieldDefinition operationDefinition )
   {
      List<InputValueDefinition> arguments = operationDefinition.getInputValueDefinitions();
      // A field without arguments gets no parentheses at all.
      if( arguments == null || arguments.isEmpty() )
      {
         return "";
      }
      StringBuilder argumentList = new StringBuilder( "(" );
      boolean addComma = false;
      for( InputValueDefinition valueDefinition : arguments )
      {
         if( addComma )
         {
            argumentList.append( ", " );
         }
         Type type = valueDefinition.getType();
         // Each argument starts with fresh tracking sets, so a type expanded in one argument can
         // still be expanded in the next one.
         argumentList.append(
             String.format(
                 "%s: %s",
                 valueDefinition.getName(),
                 getSampleForType( definitionRegistry, type, new HashSet<>(), new HashSet<>(), true ) ) );
         addComma = true;
      }
      argumentList.append( ")" );
      return argumentList.toString();
   }

   private static String getSampleForType( TypeDefinitionRegistry definitionRegistry, Type type, Set<String> processedObjectTypes, boolean generateValue )
   {
      // Selection mode entry point; it passes null for the input-type set, which only the
      // input-object branch reads.
      return getSampleForType( definitionRegistry, type, processedObjectTypes, null, generateValue );
   }

   private static String getSampleForType(
       TypeDefinitionRegistry definitionRegistry,
       Type type,
       Set<String> processedObjectTypes,
       Set<String> processedInputTypes,
       boolean generateValue )
   {
      Optional<TypeDefinition> typeDefinition = GraphQLUtils.getTypeDefinition( definitionRegistry, type );
      if( typeDefinition.isPresent() )
      {
         String sampleForType = getSampleForTypeDefinition(
             definitionRegistry,
             typeDefinition.get(),
             processedObjectTypes,
             processedInputTypes,
             generateValue );
         // Brackets are added only in argument mode and only when the outermost given type is a
         // list, so a [Order] argument yields [NEW].
         if( type instanceof ListType && generateValue )
         {
            return String.format( "[%s]", sampleForType );
         }
         return sampleForType;
      }
      // A type the registry cannot resolve gives an empty sample, which the selection and
      // input-object builders treat as no content.
      return "";
   }

   private static String getSampleForTypeDefinition(
       TypeDefinitionRegistry definitionRegistry,
       TypeDefinition typeDefinition,
       Set<String> processedObjectTypes,
       Set<String> processedInputTypes,
       boolean generateValue )
   {
      // Scalars and enums produce text only in argument mode; in selection mode they return an
      // empty string, so the field name is written bare.
      if( typeDefinition instanceof ScalarTypeDefinition scalarTypeDefinition )
      {
         if( generateValue )
         {
            return getScalarValue( scalarTypeDefinition );
         }
         else
         {
            return "";
         }
      }
      if( typeDefinition instanceof ObjectTypeDefinition objectTypeDefinition )
      {
         return getSampleForObjectType( definitionRegistry, objectTypeDefinition, processedObjectTypes, generateValue );
      }
      if( typeDefinition instanceof InterfaceTypeDefinition interfaceTypeDefinition )
      {
         return getSampleForInterfaceType( definitionRegistry, interfaceTypeDefinition, processedObjectTypes, generateValue );
      }
      if( typeDefinition instanceof EnumTypeDefinition enumTypeDefinition )
      {
         if( generateValue )
         {
            return getEnumValue( enumTypeDefinition );
         }
         else
         {
            return "";
         }
      }
      if( typeDefinition instanceof UnionTypeDefinition unionTypeDefinition )
      {
         // Union members are always sampled in selection mode, whatever generateValue is.
         return getSampleForUnionType( definitionRegistry, unionTypeDefinition, processedObjectTypes );
      }
      if( typeDefinition instanceof InputObjectTypeDefinition inputObjectTypeDefinition )
      {
         // Input objects ignore generateValue and the object-type set and use only the input-type
         // set.
         return getSampleForInputObjectType( definitionRegistry, inputObjectTypeDefinition, processedInputTypes );
      }
      return "";
   }

   private static String getScalarValue( ScalarTypeDefinition typeDefinition )
   {
      String sampleFieldValue;
      // Matching is by exact, case-sensitive name. Every integer-like scalar gets 0, Float and
      // BigDecimal get 1.1, and any other name, including custom scalars, falls through to the
      // quoted string sample.
      switch( typeDefinition.getName() )
      {
      case STANDARD_SCALAR_ID_DEFINITIONS:
         sampleFieldValue = SAMPLE_ID_FIELD_VALUE;
         break;
      case STANDARD_SCALAR_INT_DEFINITIONS:
      case EXTENDED_SCALAR_LONG_DEFINITIONS:
      case EXTENDED_SCALAR_BIGINTEGER_DEFINITIONS:
      case EXTENDED_SCALAR_SHORT_DEFINITIONS:
         sampleFieldValue = Integer.toString( SAMPLE_INT_FIELD_VALUE );
         break;
      case STANDARD_SCALAR_FLOAT_DEFINITIONS:
      case EXTENDED_SCALAR_BIGDECIMAL_DEFINITIONS:
         sampleFieldValue = Float.toString( SAMPLE_FLOAT_FIELD_VALUE );
         break;
      case STANDARD_SCALAR_BOOLEAN_DEFINITIONS:
         sampleFieldValue = Boolean.toString( SAMPLE_BOOLEAN_FIELD_VALUE );
         break;
      case ADDITIONAL_SCALAR_DATE_DEFINITIONS:
         sampleFieldValue = SAMPLE_DATE_FIELD_VALUE;
         break;
      case ADDITIONAL_SCALAR_TIME_DEFINITIONS:
         sampleFieldValue = SAMPLE_TIME_FIELD_VALUE;
         break;
      case ADDITIONAL_SCALAR_URL_DEFINITIONS:
         sampleFieldValue = SAMPLE_URL_FIELD_VALUE;
         break;
      case EXTENDED_SCALAR_CHAR_DEFINITIONS:
         sampleFieldValue = SAMPLE_CHAR_FIELD_VALUE;
         break;
      case STANDARD_SCALAR_STRING_DEFINITIONS:
      default:
         sampleFieldValue = SAMPLE_STRING_FIELD_VALUE;
      }
      return sampleFieldValue;
   }

   private static String getSampleForObjectType( TypeDefinitionRegistry definitionRegistry, ObjectTypeDefinition typeDefinition, Set<String> processedObjectTypes, boolean generateValue )
   {
      return getSampleForObjectType( definitionRegistry, typeDefinition.getFieldDefinitions(), processedObjectTypes, generateValue );
   }

   private static String getSampleForInterfaceType( TypeDefinitionRegistry definitionRegistry, InterfaceTypeDefinition typeDefinition, Set<String> processedObjectTypes, boolean generateValue )
   {
      return getSampleForObjectType( definitionRegistry, typeDefinition.getFieldDefinitions(), processedObjectTypes, generateValue );
   }

   private static String getSampleForObjectType( TypeDefinitionRegistry definitionRegistry, List<FieldDefinition> definitions, Set<String> processedObjectTypes, boolean generateValue )
   {
      StringBuilder objectSample = new StringBuilder( "{ " );
      boolean addComma = false;
      // The object-type set is shared by the whole selection and never cleared. Once an object
      // type is expanded, later fields of that type are skipped, which also ends cycles. For root
      // type User with friends: User, friends is expanded once and its own friends field is
      // skipped.
      for( FieldDefinition fieldDefinition : definitions )
      {
         String typeName = GraphQLUtils.getTypeName( fieldDefinition.getType() );
         boolean isObjectType = GraphQLUtils.isObjectType( definitionRegistry, typeName );
         if( isProcessed( processedObjectTypes, typeName, isObjectType ) || isDeprecated( fieldDefinition ) )
         {
            continue;
         }
         if( isObjectType )
         {
            processedObjectTypes.add( typeName );
         }
         String fieldValue = getSampleForType( definitionRegistry, fieldDefinition.getType(), processedObjectTypes, generateValue );
         boolean hasContent = hasValuableContent( fieldValue );
         // Fields whose type isObjectType rejects are always written, with their sample appended
         // only when it has content; object-type fields are dropped when their selection would be
         // empty, since GraphQL needs a selection there.
         if( !isObjectType || hasContent )
         {
            if( addComma )
            {
               objectSample.append( ", " );
            }
            objectSample.append( fieldDefinition.getName() );
            objectSample.append( getArguments( definitionRegistry, fieldDefinition ) );
            if( hasContent )
            {
               objectSample.append( String.format( " %s", fieldValue ) );
            }

         }
         addComma = true;
      }
      objectSample.append( " }" );
      return objectSample.toString();
   }

   private static boolean isProcessed( Set<String> processedObjectTypes, String typeName, boolean isObjectType )
   {
      if( isObjectType && processedObjectTypes.contains( typeName ) )
      {
         return true;
      }
      return false;
   }

   private static String getEnumValue( EnumTypeDefinition typeDefinition )
   {
      // Returns the first value without @deprecated, otherwise the first value; an enum with no
      // values makes get(0) throw.
      for( EnumValueDefinition enumValue : typeDefinition.getEnumValueDefinitions() )
      {
         if( !isDeprecated( enumValue ) )
         {
            return enumValue.getName();
         }
      }
      return typeDefinition.getEnumValueDefinitions().get( 0 ).getName();
   }

   private static String getSampleForUnionType( TypeDefinitionRegistry definitionRegistry, UnionTypeDefinition typeDefinition, Set<String> processedObjectTypes )
   {
      StringBuilder unionSample = new StringBuilder( "{ " );
      boolean addComma = false;
      for( Type type : typeDefinition.getMemberTypes() )
      {
         if( addComma )
         {
            unionSample.append( ", " );
         }
         String fieldValue = getSampleForType( definitionRegistry, type, processedObjectTypes, false );
         if( hasValuableContent( fieldValue ) )
         {
            // Each member with a non-empty selection becomes an inline fragment such as ... on
            // Photo { url }; the cast requires every member to be a plain named type.
            unionSample.append( String.format( "... on %s", ( (TypeName)type ).getName() ) );
            unionSample.append( String.format( " %s", fieldValue ) );
         }
         addComma = true;
      }
      unionSample.append( " }" );
      return unionSample.toString();
   }

   private static String getSampleForInputObjectType( TypeDefinitionRegistry definitionRegistry, InputObjectTypeDefinition typeDefinition, Set<String> processedInputTypes )
   {
      // A type already expanded within this argument returns {}, which hasValuableContent rejects,
      // so the recursive field is dropped. For example, input Filter { and: Filter, order: Order }
      // gives { order: NEW }.
      if( processedInputTypes.contains( typeDefinition.getName() ) )
      {
         return "{}";
      }
      processedInputTypes.add( typeDefinition.getName() );
      StringBuilder inputObjectSample = new StringBuilder( "{ " );
      boolean addComma = false;
      for( InputValueDefinition valueDefinition : typeDefinition.getInputValueDefinitions() )
      {
         // Nested values always use argument mode with a fresh object-type set, while the
         // input-type set carries through the whole argument.
         String fieldValue = getSampleForType( definitionRegistry, valueDefinition.getType(), new HashSet<>(), processedInputTypes, true );
         if( hasValuableContent( fieldValue ) )
         {
            if( addComma )
            {
               inputObjectSample.append( ", " );
            }
            inputObjectSample.append( valueDefinition.getName() );
            inputObjectSample.append( String.format( ": %s", fieldValue ) );
            addComma = true;
         }
      }
      inputObjectSample.append( " }" );
      return inputObjectSample.toString();
   }

   private static boolean hasValuableContent( String fieldValue )
   {
      // Rejects empty text and braces holding only whitespace, such as the { } that an object
      // produces when every field is skipped.
      if( StringUtils.hasContent( fieldValue ) && !fieldValue.matches( "\\{\\s*}" ) )
      {
         return true;
      }
      return false;
   }

   private static boolean isDeprecated( DirectivesContainer directivesContainer )
   {
      // Only the presence of the directive counts; its reason argument is not read.
      return directivesContainer.hasDirective( DEPRECATED_DIRECTIVE );
   }

   /**
    * Argument-mode literals; the string-like samples carry their own quotes so they can go into
    * the query text as they are.
    */
   private static final String SAMPLE_CHAR_FIELD_VALUE = "\"c\"";
   private static final String SAMPLE_ID_FIELD_VALUE = "\"3fa85f64-5717-4562-b3fc-2c963f66afa6\"";
   private static final String SAMPLE_STRING_FIELD_VALUE = "\"string\"";
   private static final int SAMPLE_INT_FIELD_VALUE = 0;
   private static final float SAMPLE_FLOAT_FIELD_VALUE = 1.1f;
   private static final boolean SAMPLE_BOOLEAN_FIELD_VALUE = true;
   private static final String SAMPLE_DATE_FIELD_VALUE = "\"2019-07-20\"";
   private static final String SAMPLE_TIME_FIELD_VALUE = "\"15:49:04\"";
   private static final String SAMPLE_URL_FIELD_VALUE = "\"http://example.org\"";
   private static final String SAMPLE_USER_SCALAR_FIELD_VALUE = "\"string\"";
}
