/*
 * Lets the editor read and write a virtual response's XML without keeping a copy. Each get reads
 * the response's current content, and each set writes straight into it.
 */
package com.eviware.soapui.impl.wsdl.panels.mockoperation;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;

/**
 * The XML message of a SOAP virtual response: the response's content.
 */
public class MockResponseXmlDocument {
    private final WsdlMockResponse mockResponse;

    public MockResponseXmlDocument(WsdlMockResponse mockResponse) {
        this.mockResponse = mockResponse;
    }

    public String getXml() {
        return mockResponse.getResponseContent();
    }

    public void setXml(String xml) {
        mockResponse.setResponseContent(xml);
    }
}
