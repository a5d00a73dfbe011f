/*
 * Checks that XmlBeansXQuery.execQuery turns each item of the query result into its own XmlObject,
 * in order, with an atomic value returned as an XmlString, and that a query which does not compile
 * raises XQueryException.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.junit.jupiter.api.Test;

class XmlBeansXQueryTest {
    private static final String XML = "<orders><order id='1'>tea</order><order id='2'>coffee</order></orders>";

    @Test
    void givesOneXmlObjectPerResultNode() throws Exception {
        // The for expression gives one item element per order and the string total follows, so 2 +
        // 1 = 3 results.
        XmlObject[] result = new XmlBeansXQuery().execQuery(XML,
                "for $o in /orders/order return <item>{data($o/@id)}</item>, 'total'", new XmlOptions());

        assertEquals(3, result.length);
        assertEquals("<item>1</item>", result[0].xmlText());
        assertEquals("<item>2</item>", result[1].xmlText());
        assertEquals("total", ((XmlString) result[2]).getStringValue());
    }

    @Test
    void aQueryThatDoesNotCompileThrowsXQueryException() {
        assertThrows(XQueryException.class, () -> new XmlBeansXQuery().execQuery(XML, "for $o in", new XmlOptions()));
    }
}
