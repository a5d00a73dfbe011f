/*
 * Reads conditional-match request files and mock response files from disk into models, returning
 * any non-fatal problems as messages alongside the value. A request file is parsed as a request
 * line, then header lines up to the first blank line, then a JSON body. Both headers and body then
 * pass through the injected filter, using a configuration fetched for each load. A response file
 * may start with an HTTP status line, and its content type is guessed from the body. Files that
 * are too large or cannot be read yield no value and a single message.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfiguration;
import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfigurationProvider;
import com.eviware.soapui.model.conditionalMatching.filters.ConditionalMatchRequestFilter;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.xml.XmlUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.io.FilenameUtils;

@Singleton
public class ConditionalMatchFileLoader
{

	/**
	 * Byte limit checked with File.length() before opening, so an oversized file is never read.
	 */
	private static final int MAX_FILE_SIZE = 5000000;
	private static final int DEFAULT_STATUS_CODE = 200;
	private static final String EMPTY_BODY = "{}";

	@Inject
	private ConditionalMatchRequestFilter conditionalMatchRequestFilter;

	@Inject
	private ConditionalMatchConfigurationProvider conditionalMatchConfigurationProvider;

	public ValueWithMessage<ConditionalMatchFileModel> loadRequest( @Nonnull File file )
	{
		if( file.length() > MAX_FILE_SIZE )
		{
			return new ValueWithMessage<>( null, List.of( "Conditional match file is too large" ) );
		}
		// readHeaders and readBody share this reader, so the order matters: headers consume lines
		// up to the first blank line and the body takes the rest.
		try( final BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( new FileInputStream( file ) ) ) )
		{
			String conditionalMatchName = FilenameUtils.removeExtension( file.getName() );

			ValueWithMessage<Map<String, List<String>>> headersModel = readHeaders( bufferedReader );
			List<String> messages = new ArrayList<>( headersModel.getMessage() );

			// Taken from the raw headers before filtering, so headers that the filter later
			// removes still count here.
			boolean fileHasHeaders = headersModel.getValue().filter( headers -> !headers.isEmpty() ).isPresent();

			ValueWithMessage<String> bodyModel = readBody( bufferedReader );
			messages.addAll( bodyModel.getMessage() );

			Map<String, List<String>> headers = headersModel.getValue().orElse( new HashMap<>() );
			String body = bodyModel.getValue().orElse( EMPTY_BODY );
			// readBody returns "{}" for a blank or non-JSON body, so "{}" counts as no body; with
			// no headers and no body the value is null but messages are still returned.
			boolean fileHasBody = !body.isBlank() && !body.equals( EMPTY_BODY );

			// The configuration is requested on every load rather than kept in a field.
			ConditionalMatchConfiguration filterConfiguration = conditionalMatchConfigurationProvider.provideConditionalMatchConfiguration();
			body = conditionalMatchRequestFilter.filterJsonBody( body, filterConfiguration );
			headers = conditionalMatchRequestFilter.filterHeaders( headers, filterConfiguration );

			return new ValueWithMessage<>( fileHasHeaders || fileHasBody ? new ConditionalMatchFileModel( conditionalMatchName, headers, body ) : null, messages );
		}
		catch( IOException e )
		{
			return new ValueWithMessage<>( null, List.of( "Conditional match file could not be read" ) );
		}
	}

	public ValueWithMessage<ResponseFileModel> loadResponse( @Nonnull File file )
	{
		if( file.length() > MAX_FILE_SIZE )
		{
			return new ValueWithMessage<>( null, List.of( "Response file is too large" ) );
		}
		try( final BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( new FileInputStream( file ) ) ) )
		{
			List<String> messages = new ArrayList<>();

			// Line terminators are dropped here; the body is rejoined with "\n" below.
			List<String> fileContent = bufferedReader.lines().toList();

			int statusCode = DEFAULT_STATUS_CODE;
			String body = "";
			// Without a first line starting with "HTTP", every line is body and the status stays
			// 200.
			if( !fileContent.isEmpty() && isStatusLine( fileContent.get( 0 ) ) )
			{
				ValueWithMessage<Integer> statusCodeModel = readStatusCode( fileContent.get( 0 ) );
				messages.addAll( statusCodeModel.getMessage() );
				statusCode = statusCodeModel.getValue().orElse( DEFAULT_STATUS_CODE );

				body = fileContent.stream().skip( 2 ).collect( Collectors.joining( "\n" ) ); //ignoring first status line and empty line after status line
			}
			else
			{
				body = String.join( "\n", fileContent );
			}
			// Any body that does not look like XML, including an empty one, is typed
			// application/json.
			String contentType = getContentType( body );
			String name = FilenameUtils.removeExtension( file.getName() );

			return new ValueWithMessage<>( new ResponseFileModel( body, contentType, statusCode, name ), messages );

		}
		catch( IOException e )
		{
			return new ValueWithMessage<>( null, List.of( "Response file could not be read" ) );
		}
	}

	private ValueWithMessage<Map<String, List<String>>> readHeaders( BufferedReader bufferedReader ) throws IOException
	{
		final Map<String, List<String>> headers = new HashMap<>();
		List<String> messages = new ArrayList<>();
		String header;

		//first line is request line
		bufferedReader.readLine();

		// The request line has already been skipped, so this loop reads only header lines.
		while( ( header = bufferedReader.readLine() ) != null && !header.isBlank() )
		{
			// Limit 2 splits at the first colon only, so "Accept: a, b" gives the name "Accept"
			// and the value " a, b", which becomes "a" and "b" after the comma split and trim; the
			// name itself is not trimmed.
			String[] headerParts = header.split( ":", 2 );
			if( headerParts.length < 2 )
			{
				messages.add( "Invalid header format: " + header );
				continue;
			}
			final String headerValue = Arrays.stream( headerParts ).skip( 1 ).collect( Collectors.joining() );
			final String[] values = headerValue.split( "," );

			// A repeated header name appends to the existing list rather than replacing it.
			headers.putIfAbsent( headerParts[ 0 ], new ArrayList<>() );
			final List<String> headerList = headers.get( headerParts[ 0 ] );

			for( final String value : values )
			{
				headerList.add( value.trim() );
			}
		}
		return new ValueWithMessage<>( headers, messages );
	}

	private ValueWithMessage<String> readBody( BufferedReader bufferedReader )
	{
		String body = bufferedReader.lines().collect( Collectors.joining( "\n" ) );
		if( body.isBlank() )
		{
			return new ValueWithMessage<>( EMPTY_BODY, List.of() );
		}

		// A non-JSON body becomes "{}" with a message, so loadRequest treats it as having no body.
		if( !JsonUtil.seemsToBeJson( body ) )
		{
			return new ValueWithMessage<>( EMPTY_BODY, List.of( "Body is not a valid JSON" ) );
		}

		return new ValueWithMessage<>( body, List.of() );
	}

	private boolean isStatusLine( String line )
	{
		if( line == null )
		{
			return false;
		}
		return line.startsWith( "HTTP" );
	}

	private ValueWithMessage<Integer> readStatusCode( String line )
	{
		// For "HTTP/1.1 404 Not Found", parts[1] is "404"; a line with no second token or a
		// non-numeric code falls back to 200 with a message.
		final String[] parts = line.split( "\\s+" );
		if( parts.length < 2 )
		{
			return new ValueWithMessage<>( DEFAULT_STATUS_CODE, List.of( "Invalid status line" ) );
		}

		try
		{
			return new ValueWithMessage<>( Integer.parseInt( parts[ 1 ] ), List.of() );
		}
		catch( NumberFormatException e )
		{
			return new ValueWithMessage<>( DEFAULT_STATUS_CODE, List.of( "Invalid status code" ) );
		}
	}

	private String getContentType( String body )
	{
		if( XmlUtils.seemsToBeXml( body ) )
		{
			return "application/xml";
		}
		return "application/json";
	}
}
