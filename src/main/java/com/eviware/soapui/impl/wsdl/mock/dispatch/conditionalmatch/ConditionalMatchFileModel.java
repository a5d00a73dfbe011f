/*
 * Holds the name, headers and body parsed from one conditional-match request file.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import java.util.List;
import java.util.Map;

public class ConditionalMatchFileModel
{
	private final String body;
	private final Map<String, List<String>> headers;

	/**
	 * The only mutable field, so setName can replace the name taken from the file name.
	 */
	private String name;

	public ConditionalMatchFileModel( String name, Map<String, List<String>> headers, String body )
	{
		this.name = name;
		this.headers = headers;
		this.body = body;
	}

	public String getBody()
	{
		return body;
	}

	public Map<String, List<String>> getHeaders()
	{
		return headers;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}
}
