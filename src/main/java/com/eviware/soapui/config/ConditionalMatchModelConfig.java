/*
 * Describes one conditional match entry as an XmlBeans element: a repeated list of header models,
 * an optional body model, and optional scalar fields for names, a signature hash and a
 * verify-header flag. Every scalar here has an isSet and unset pair, so any of them can be absent.
 * The signature hash is held as an arbitrary-precision integer, so it has no fixed width.
 */
package com.eviware.soapui.config;

import java.util.List;

import org.apache.xmlbeans.impl.schema.DocumentFactory;

public interface ConditionalMatchModelConfig extends org.apache.xmlbeans.XmlObject
{
    /**
     * Kept before type, because type is derived from Factory when the interface initializes.
     */
    public static final DocumentFactory<ConditionalMatchModelConfig> Factory = new DocumentFactory( org.apache.xmlbeans.metadata.system.soapui.TypeSystemHolder.typeSystem, "conditionalmatchmodeldc78type" );
    public static final org.apache.xmlbeans.SchemaType type = Factory.getType();

    /**
     * Headers form an ordered sequence; inserting or removing by index shifts the positions of the
     * headers after it.
     */
    List<ConditionalMatchHeaderModelConfig> getHeaderList();

    ConditionalMatchHeaderModelConfig[] getHeaderArray();

    ConditionalMatchHeaderModelConfig getHeaderArray( int index );

    int sizeOfHeaderArray();

    void setHeaderArray( ConditionalMatchHeaderModelConfig[] headerArray );

    void setHeaderArray( int index, ConditionalMatchHeaderModelConfig header );

    ConditionalMatchHeaderModelConfig insertNewHeader( int index );

    ConditionalMatchHeaderModelConfig addNewHeader();

    void removeHeader( int i );

    /**
     * The body is optional; addNewBody creates and attaches an empty body and returns it so it can
     * be filled in place.
     */
    ConditionalMatchBodyModelConfig getBody();

    boolean isSetBody();

    void setBody( ConditionalMatchBodyModelConfig body );

    ConditionalMatchBodyModelConfig addNewBody();

    void unsetBody();

    String getName();

    org.apache.xmlbeans.XmlString xgetName();

    boolean isSetName();

    void setName( String name );

    void xsetName( org.apache.xmlbeans.XmlString name );

    void unsetName();

    String getSignatureName();

    org.apache.xmlbeans.XmlString xgetSignatureName();

    boolean isSetSignatureName();

    void setSignatureName( String signatureName );

    void xsetSignatureName( org.apache.xmlbeans.XmlString signatureName );

    void unsetSignatureName();

    /**
     * BigInteger keeps hash values that exceed a long without overflow; xgetSignatureHash returns
     * the XmlInteger form of the same value.
     */
    java.math.BigInteger getSignatureHash();

    org.apache.xmlbeans.XmlInteger xgetSignatureHash();

    boolean isSetSignatureHash();

    void setSignatureHash( java.math.BigInteger signatureHash );

    void xsetSignatureHash( org.apache.xmlbeans.XmlInteger signatureHash );

    void unsetSignatureHash();

    String getResponseName();

    org.apache.xmlbeans.XmlString xgetResponseName();

    boolean isSetResponseName();

    void setResponseName( String responseName );

    void xsetResponseName( org.apache.xmlbeans.XmlString responseName );

    void unsetResponseName();

    /**
     * getVerifyHeader returns a boolean even when the element is unset, so use isSetVerifyHeader
     * to tell an absent flag from false.
     */
    boolean getVerifyHeader();

    org.apache.xmlbeans.XmlBoolean xgetVerifyHeader();

    boolean isSetVerifyHeader();

    void setVerifyHeader( boolean verifyHeader );

    void xsetVerifyHeader( org.apache.xmlbeans.XmlBoolean verifyHeader );

    void unsetVerifyHeader();
}
