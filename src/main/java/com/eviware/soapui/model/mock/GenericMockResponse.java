/*
 * Declares a mock response that holds content, a script and a data source name, evaluates its
 * script against a request and produces a MockResult through execute, plus an optional magic date
 * field whose default does nothing.
 */
package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.TestModelItem;
import com.eviware.soapui.support.types.StringToStringMap;

public interface GenericMockResponse<RequestType extends GenericMockRequest> extends TestModelItem, Releasable
{

	public static final String RESPONSE_CONTENT_PROPERTY = GenericMockResponse.class.getName() + "@responsecontent";

	public String getResponseContent();

	public void setResponseContent( String content );

	MockOperation getMockOperation();

	MockResult<RequestType, GenericMockResponse> getMockResult();

	public void evaluateScript( RequestType request ) throws Exception;

	public String getScript();

	public void setScript( String script );

	String getDataSourceName();

	void setDataSourceName( String dataSourceName );

	public StringToStringMap getAdditionalContextProperties( MockRunContext context );

	MockResult execute( RequestType mockRequest, MockResult mockResult ) throws DispatchException;

	public String getScriptHelpUrl();

	/**
	 * MockRequestPropertyResolver uses this value as a JsonPath into the request body for
	 * request-based date deltas; the default returns "" and the default setter discards its
	 * argument.
	 */
	default String getMagicDateField() {
		return "";
	}

	default void setMagicDateField(String magicDateField) {

	}
}
