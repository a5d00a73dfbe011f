/*
 * Lists the two SOAP versions with what a message in each needs: the version name, the envelope
 * namespace and the media type that the request filter sends with a UTF-8 charset.
 */
package com.eviware.soapui.impl.wsdl.support.soap;

import javax.xml.namespace.QName;

/**
 * A SOAP version: the namespace of its envelope and the content type its messages are sent as.
 */
public enum SoapVersion {
    Soap11("1.1", "http://schemas.xmlsoap.org/soap/envelope/", "text/xml"),
    Soap12("1.2", "http://www.w3.org/2003/05/soap-envelope", "application/soap+xml");

    private final String name;
    private final String envelopeNamespace;
    private final String contentType;

    SoapVersion(String name, String envelopeNamespace, String contentType) {
        this.name = name;
        this.envelopeNamespace = envelopeNamespace;
        this.contentType = contentType;
    }

    /**
     * The version of the name ("1.1", "1.2"); 1.1 for any other.
     */
    public static SoapVersion fromName(String name) {
        // Only the exact name "1.2" gives SOAP 1.2; null, "1.1" or anything else gives 1.1.
        return Soap12.name.equals(name) ? Soap12 : Soap11;
    }

    public String getName() {
        return name;
    }

    public String getEnvelopeNamespace() {
        return envelopeNamespace;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns a new QName on each call in the version's envelope namespace; Header and Body below
     * work the same way.
     */
    public QName getEnvelopeQName() {
        return new QName(envelopeNamespace, "Envelope");
    }

    public QName getHeaderQName() {
        return new QName(envelopeNamespace, "Header");
    }

    public QName getBodyQName() {
        return new QName(envelopeNamespace, "Body");
    }

    @Override
    public String toString() {
        // Gives text such as "SOAP 1.2", while getName gives only "1.2".
        return "SOAP " + name;
    }
}
