/*
 * Declares an HTTP mock service that joins the generic mock-service contract with a server bound
 * to a port and path. Beyond inherited members it builds dispatchers from a run context, adds mock
 * operations from an interface operation or from a recorded MockResult, and checks whether an
 * incoming servlet request matches an operation. Several boolean flags and a maximum
 * routed-response count are exposed as getter and setter pairs.
 */
package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.ready.virt.headervalidator.AbstractHeaderValidatorContainer;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Set;

public interface MockService<MockOperationTypeT extends MockOperation, MockDispatcherTypeT extends HttpMockDispatcher>
		extends
			GenericMockService<MockOperationTypeT, MockDispatcherTypeT>,
			MockServer<MockDispatcherTypeT>
{
	/**
	 * Both keys are prefixed with GenericMockService's class name, not MockService's, so code
	 * comparing property names must use these constants rather than build the string itself.
	 */
	public static final String PATH_PROPERTY = GenericMockService.class.getName() + "@path";
	public static final String PORT_PROPERTY = GenericMockService.class.getName() + "@port";

	@Override
	public int getPort();

	@Override
	public String getPath();

	public Set<Interface> getUsedInterfaces();

	public AbstractHeaderValidatorContainer getHeaderValidatorContainer();

	@Override
	public MockDispatcherTypeT createDispatcher( WsdlMockRunContext context );

	public void setDescription( String description );

	public MockOperationTypeT addNewMockOperation( Operation operation );

	MockOperationTypeT addMockOperationFromResult( MockResult mockResult );

	/**
	 * Returns a list, unlike addNewMockOperation, so one associated operation can yield several
	 * mock operations.
	 */
	List<MockOperationTypeT> addNewPopulatedMockOperation( Operation associatedOperation );

	/**
	 * Declared to throw Exception, so callers must handle any failure raised while matching.
	 */
	public boolean hasMatchingOperation( HttpServletRequest request, WsdlMockRunContext context ) throws Exception;

	boolean isAddUnmatchedOperation();

	boolean isRouteToLiveOperation();

	boolean isRecordedForConditionalMatch();

	void setRecordedForConditionalMatch( boolean addRoutedOperationToMockService );

	public void setRouteToLiveOperation( boolean isRoutingOperationToLive );

	public void setAddUnmatchedOperation( boolean isRecordOperationInEditor );

	public int getMaxNumberOfRoutedResponse();

	public void setMaxNumberOfRoutedResponse( int maxNumberOfRoutedResponse );
}
