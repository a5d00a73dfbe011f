/*
 * Runs an XQuery over an XML string with Saxon and returns each top-level result node as an
 * XmlBeans object. The constructor creates a Configuration and Processor, links them both ways,
 * and writes the processor into Query's private field through a Field looked up once per class.
 * execQuery compiles the query on that processor, passes the input through processSource and
 * runQuery into a DOM destination backed by a new XmlObject, then converts that DOM's children.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.basic;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.Query;
import net.sf.saxon.s9api.DOMDestination;
import net.sf.saxon.s9api.Destination;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;

import org.apache.commons.io.IOUtils;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlBeansXQuery extends Query {

    private static final Logger LOG = LoggerFactory.getLogger(XmlBeansXQuery.class);
    /**
     * Resolved during class initialisation, so if Query has no field named processor, loading this
     * class fails.
     */
    private static final Field PROCESSOR_FIELD = getProcessorField();
    private final  Processor proc;

    public XmlBeansXQuery() {
        // config is inherited from Query and is assigned before the Processor, which is built on
        // it.
        config = new Configuration();
        proc = new Processor(config);
        config.setProcessor(proc);
        setProcessorFieldValue(proc);
    }

    public XmlObject[] execQuery(String xml, String query, XmlOptions xmlOptions) {
        XmlObject resultXmlObject = XmlObject.Factory.newInstance(xmlOptions);

        Node resultXmlDomNode = resultXmlObject.getDomNode();

        // The XML string is read as UTF-8 bytes.
        Source sourceInput = new StreamSource(IOUtils.toInputStream(xml, StandardCharsets.UTF_8));

        Destination destination = new DOMDestination(resultXmlObject.getDomNode());


        try {
            XQueryCompiler compiler = proc.newXQueryCompiler();
            compiler.setSchemaAware(false);
            compiler.setLanguageVersion(languageVersion);
            compiler.setBaseURI(null);

            XQueryExecutable exp = compiler.compile(query);

            XQueryEvaluator evaluator = exp.load();

            // The input is prepared for the evaluator first, then runQuery writes the output under
            // resultXmlDomNode.
            processSource(sourceInput, exp, evaluator);
            runQuery(exp, evaluator, sourceInput, destination);


            NodeList resultChildNodes = resultXmlDomNode.getChildNodes();

            // One slot per top-level result node, so an empty result gives an empty array.
            XmlObject[] result = new XmlObject[resultChildNodes.getLength()];
            for (int i = 0; i < resultChildNodes.getLength(); i++) {
                Node child = resultChildNodes.item(i);
                // Text nodes become XmlString and all other nodes generic XmlObject; a query
                // yielding one element gives a one-element array.
                if (child.getNodeType() == Node.TEXT_NODE) {
                    result[i] = XmlString.Factory.parse(child, xmlOptions);
                } else {
                    result[i] = XmlObject.Factory.parse(child, xmlOptions);
                }
            }

            return result;
        } catch (Exception e) {
            LOG.error("XQuery execution error", e);
            throw new XQueryException(e);
        }

    }

    // Query keeps its processor in a private field, so it is set through reflection
    private void setProcessorFieldValue(Processor value) {
        try {
            PROCESSOR_FIELD.set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field getProcessorField() {
        Field procField = Arrays.stream(Query.class.getDeclaredFields())
                .filter(field -> field.getName().equals("processor")).findFirst()
                .orElseThrow(() -> new IllegalStateException("processor field not found on "
                        + Query.class.getName() + " class"));
        // Lets set() write the private field.
        procField.setAccessible(true);
        return procField;
    }
}
