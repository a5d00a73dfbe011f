/*
 * Runs one XML-RPC call as a test step. The constructor coerces the step's config to the XML-RPC
 * type, resolves service and method by name in the project, and builds an XmlRpcRequest that
 * shares that config. The Endpoint and Request step properties read and write through the
 * request's bean properties. run submits through WsdlTestStepResult, then grades an OK result by
 * the HTTP status and by whether fault finds a fault in the body.
 */
package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.config.XmlRpcStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlSubmitContext;
import com.eviware.soapui.impl.wsdl.submit.transports.http.BaseHttpResponse;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepWithProperties;
import com.eviware.soapui.model.support.TestStepBeanProperty;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.UISupport;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Calls a method of an XML-RPC service of the project: POSTs its request's content, a methodCall,
 * and passes on a 200 methodResponse; a fault or another status fails. Its properties are the
 * request's endpoint and content.
 */
public class XmlRpcTestStepRequest extends WsdlTestStepWithProperties {
    private final XmlRpcStepConfig stepConfig;
    private final XmlRpcRequest request;

    public XmlRpcTestStepRequest(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, true, forLoadTest);
        // changeType turns the generic config element into the XML-RPC step type; a new step first
        // gets an empty element, so the getters below have something to read.
        stepConfig = (XmlRpcStepConfig) (config.getConfig() != null ? config.getConfig() : config.addNewConfig())
                .changeType(XmlRpcStepConfig.type);
        XmlRpcMethod method = null;
        // String.valueOf turns a missing name into the text null, so the lookup finds nothing
        // instead of throwing; a name that belongs to another kind of API is also left unresolved,
        // and method stays null.
        if (testCase.getProject().getInterfaceByName(String.valueOf(stepConfig.getService())) instanceof XmlRpcService service) {
            method = service.getOperationByName(String.valueOf(stepConfig.getOperation()));
        }
        // The request is built even when method is null, so the step still loads; run then passes
        // the missing-method message.
        request = new XmlRpcRequest(method, stepConfig, this);
        addProperty(new TestStepBeanProperty("Endpoint", false, request, "endpoint", this));
        addProperty(new TestStepBeanProperty("Request", false, request, "requestContent", this));
        setIcon(UISupport.createImageIcon("/xml_rpc_step.svg"));
    }

    public XmlRpcRequest getTestRequest() {
        return request;
    }

    @Override
    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        // The last argument is a message given only when the method was not found; with a found
        // method it is null.
        WsdlTestStepResult result = WsdlTestStepResult.submit(this, request, testRunContext, request.getOperation() != null
                ? null : "The XML-RPC method [" + stepConfig.getService() + " -> " + stepConfig.getOperation() + "] is missing");
        // Only an OK result that carries an HTTP response is examined further; any other result
        // keeps its status.
        if (result.getStatus() == TestStepStatus.OK && request.getResponse() instanceof BaseHttpResponse response) {
            // Any status other than 200, such as 500, fails the step without adding a message.
            if (response.getStatusCode() != 200) {
                result.setStatus(TestStepStatus.FAILED);
            } else {
                String fault = fault(response.getContentAsString());
                if (fault != null) {
                    result.setStatus(TestStepStatus.FAILED);
                    result.addMessage("Fault: " + fault);
                }
            }
        }
        return result;
    }

    /**
     * The fault string and code of a fault response, null for any other response.
     */
    private static String fault(String content) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature a body that carries a DOCTYPE throws during parsing, so it lands
            // in the catch below and is reported as not a methodResponse.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(content)));
            XPath xpath = XPathFactory.newInstance().newXPath();
            // A methodResponse without a fault child, such as one holding params, yields null and
            // the step passes.
            if (!(Boolean) xpath.evaluate("/methodResponse/fault", document, XPathConstants.BOOLEAN)) {
                return null;
            }
            // Picks the value of the named member of the fault struct. For faultString Too many
            // parameters and faultCode 4 the result is Too many parameters (code 4); missing
            // members give empty text, as in " (code )".
            String member = "/methodResponse/fault/value/struct/member[name='%s']/value";
            return xpath.evaluate(String.format(member, "faultString"), document).trim() + " (code "
                    + xpath.evaluate(String.format(member, "faultCode"), document).trim() + ")";
        } catch (Exception e) {
            // Unparseable content, including an empty body, counts as a fault, so run fails the
            // step with this text.
            return "the response is no methodResponse: " + e.getMessage();
        }
    }
}
