/*
 * Copies HTTP options from the request's Settings onto the ExtendedHttpMethod stored in the submit
 * context under "httpMethod". These options cover connection closing, expect-continue, compression
 * headers, protocol version, maximum response size, redirect handling and timeouts. The socket
 * timeout is resolved by getTimeout from request, test case and application settings and passed to
 * HttpClientSupport.applyHttpSettings. Afterwards a per-request timeout string, if it expands to
 * content, overrides the socket timeout. The method object must already be in the context when
 * this filter runs.
 */
package com.eviware.soapui.impl.wsdl.submit.filters;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.submit.transports.http.ExtendedHttpMethod;
import com.eviware.soapui.impl.wsdl.support.CompressionSupport;
import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequest;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.settings.HttpSettings;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpVersion;
import org.apache.http.params.HttpConnectionParams;

public class HttpSettingsRequestFilter extends AbstractRequestFilter {

	@Override
	public void filterAbstractHttpRequest(SubmitContext context, AbstractHttpRequest<?> httpRequest) {
		ExtendedHttpMethod httpMethod = (ExtendedHttpMethod) context.getProperty("httpMethod");

		com.eviware.soapui.model.settings.Settings settings = httpRequest.getSettings();

		if (settings.getBoolean(HttpSettings.CLOSE_CONNECTIONS)) {
			httpMethod.setHeader("Connection", "close");
		}

		// Expect-continue is only enabled for methods that carry a request body.
		if (settings.getBoolean(HttpSettings.EXPECT_CONTINUE) && httpMethod instanceof HttpEntityEnclosingRequest) {
			httpMethod.getParams().setParameter("http.protocol.expect-continue", Boolean.TRUE);
		}

		// The default "None" adds no Content-Encoding header; any other value is sent verbatim as
		// the header value.
		String compressionAlg = settings.getString(HttpSettings.REQUEST_COMPRESSION, "None");
		if (!"None".equals(compressionAlg)) {
			httpMethod.setHeader("Content-Encoding", compressionAlg);
		}

		if (settings.getBoolean(HttpSettings.RESPONSE_COMPRESSION)) {
			httpMethod.setHeader("Accept-Encoding", CompressionSupport.getAvailableAlgorithms(","));
		}

		// A version string other than the three checked values sets no protocol version parameter.
		String httpVersion=settings.getString(HttpSettings.HTTP_VERSION, "1.1");
		if (httpVersion.equals("1.1")) {
			httpMethod.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		} else if (httpVersion.equals("1.0")) {
			httpMethod.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_0);
		} else if (httpVersion.equals("0.9")) {
			httpMethod.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		}
		
		// A non-zero request limit wins outright; example: request 0 with MAX_RESPONSE_SIZE 5000
		// gives 5000, request 2000 gives 2000, and request 0 with the setting unset gives 0, so no
		// limit is applied.
		long maxSize = httpRequest.getMaxSize();
		if( maxSize == 0 )
		{
			maxSize = settings.isSet(HttpSettings.MAX_RESPONSE_SIZE) 
				? settings.getLong(HttpSettings.MAX_RESPONSE_SIZE, 0) 
				: 0; 
		}
		if( maxSize > 0 )
			httpMethod.setMaxSize(maxSize);
		
		// do not follow redirects
		httpMethod.getParams().setParameter("http.protocol.handle-redirects", Boolean.FALSE);

		long httpTimeout=getTimeout(httpRequest, settings);

		HttpClientSupport.applyHttpSettings(httpMethod, settings, httpTimeout);

		// Runs after applyHttpSettings so a per-request timeout replaces the resolved socket
		// timeout; a value that does not parse as an int is logged and ignored.
		String timeout = context.expand(httpRequest.getTimeout());
		if (StringUtils.hasContent(timeout)) {
			try {
				HttpConnectionParams.setSoTimeout(httpMethod.getParams(), Integer.parseInt(timeout));
			} catch (NumberFormatException e) {
				Logging.logError(e);
			}
		}
	}

	/**
	 * Precedence: SOCKET_TIMEOUT in the request's settings, then for test requests the test case
	 * setting, then the application setting, else 60000. Example: request unset and test case set
	 * to 30000 gives 30000; a non-test request with nothing set gives 60000.
	 */
	private static long getTimeout(AbstractHttpRequest<?> request, Settings settings) {
		long tcTimeout =60000;
		Settings appSetting = ApplicationEnvironment.getSettings();
		if(request instanceof HttpTestRequest){
			WsdlTestCase testCase = ((HttpTestRequest) request).getTestCase();
			Settings tcSetting = testCase.getSettings();
			tcTimeout=tcSetting.isSet(HttpSettings.SOCKET_TIMEOUT)
					?tcSetting.getLong(HttpSettings.SOCKET_TIMEOUT,60000)
					:appSetting.getLong(HttpSettings.SOCKET_TIMEOUT,60000);//(when it is not set) read from application level

		}
		return settings.isSet(HttpSettings.SOCKET_TIMEOUT)
				?settings.getLong(HttpSettings.SOCKET_TIMEOUT, 60000)
				:tcTimeout;//(when it is not set) read from test case level
	}
}
