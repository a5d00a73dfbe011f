/*
 * Loads a GraphQL schema as text for a URL. It first reads the URL directly, and if the response
 * does not look like a schema, it sends an introspection query to the same URL and converts the
 * result. loadDefinition drives both attempts through private helpers that catch and log their own
 * errors. As a result, one unchecked GraphQLLoadException is raised only when both attempts yield
 * nothing. The introspection success flag is written only on the introspection path, so it is
 * meaningful only after loadDefinition has run.
 */
package com.eviware.soapui.impl.graphql.support;

import com.eviware.soapui.impl.graphql.utils.GraphQLUtils;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.StringUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import graphql.introspection.IntrospectionQueryBuilder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphQLClientLoader extends UrlClientLoader
{
   private static final Logger log = LoggerFactory.getLogger( GraphQLClientLoader.class );
   private static final Map<String,String> introspectionHeaders = Map.of("content-type", "application/json;charset=UTF-8");
   /**
    * Stays false until an introspection attempt runs; a schema read directly from the URL leaves
    * it unchanged.
    */
   private boolean isIntrospectionSuccessful;

   public GraphQLClientLoader( String url )
   {
      super( url );
   }

   public GraphQLClientLoader( String url, ModelItem contextModelItem )
   {
      super( url, contextModelItem );
   }

   @Override
   public String loadDefinition( String url )
   {
      if( monitor != null )
      {
         monitor.setProgress( progressIndex, new StringBuilder( "Loading [" ).append( url ).append( "]" ).toString() );
      }
      String schema = getSchemaFromUrl( url );
      // The URL did not serve a schema document, so fall back to an introspection query
      if( StringUtils.isNullOrEmpty( schema ) )
      {
         // Discards whatever the superclass cached under this URL during the first load, before
         // the same URL is requested again for introspection.
         urlCache.remove( url );
         schema = getIntrospectedSchema( url );
      }
      if( StringUtils.isNullOrEmpty( schema ) )
      {
         throw new GraphQLLoadException( "Failed to load url [" + url + "]" );
      }
      return schema;
   }

   private String getSchemaFromUrl( String url )
   {
      String schema = null;
      try ( InputStream inputStream = load( url ) )
      {
         schema = IOUtils.toString( inputStream, StandardCharsets.UTF_8 );
      }
      catch( Exception exception )
      {
         log.info( "Failed to load url [{}]", url );
      }
      // A failed load leaves schema null, and null stays null here; any text failing the schema
      // check is also dropped, so the caller falls back to introspection.
      if( !GraphQLUtils.seemsToBeGraphQLSchema( schema ) )
      {
         schema = null;
      }
      return schema;
   }

   private String getIntrospectedSchema( String url )
   {
      String schema = null;
      try
      {
         String introspectionResult = introspectService( url );
         schema = GraphQLUtils.parseIntrospectionQueryResult( introspectionResult );
      }
      catch( Exception e )
      {
         log.info( "Failed to introspect url [{}]", url );
      }
      // An exception and an empty parse result both count as failure.
      isIntrospectionSuccessful = !StringUtils.isNullOrEmpty( schema );
      return schema;
   }

   protected String introspectService( String url ) throws Exception
   {
      ObjectMapper objectMapper = new ObjectMapper();
      ObjectNode queryBase = objectMapper.createObjectNode();

      // Turning off repeatable directives and input value deprecation leaves those fields out of
      // the introspection query. The query is wrapped as the JSON body {"query": ...} and sent
      // with the UTF-8 JSON content type header.
      String introspectionQuery = IntrospectionQueryBuilder.build(
          IntrospectionQueryBuilder.Options.defaultOptions().directiveIsRepeatable( false ).inputValueDeprecation( false )
      );

      queryBase.put( "query", introspectionQuery );
      String queryJson = objectMapper.writeValueAsString( queryBase );
      byte[] queryBytes = queryJson.getBytes( StandardCharsets.UTF_8 );
      InputStream introspectionResult = load( url, queryBytes, introspectionHeaders );
      return IOUtils.toString( introspectionResult, StandardCharsets.UTF_8 );
   }

   public boolean isIntrospectionSuccessful()
   {
      return isIntrospectionSuccessful;
   }

   public static class Factory
   {
      public GraphQLClientLoader createInstance( String url)
      {
         return new GraphQLClientLoader( url );
      }

      public GraphQLClientLoader createInstance( String url, ModelItem contextModelItem )
      {
         return new GraphQLClientLoader( url, contextModelItem );
      }
   }

   public static class GraphQLLoadException extends RuntimeException
   {
      public GraphQLLoadException( String message )
      {
         super( message );
      }
   }
}
