/*
 * Describes a match signature as an XmlBeans element: two repeated sequences, one of signature
 * headers and one of body items, plus an optional default response, a virtual-action-response flag
 * and an optional name. Headers and body items are indexed separately, so a position in one says
 * nothing about the other. Unlike the string fields, the flag has no isSet or unset.
 */
package com.eviware.soapui.config;

import java.util.List;

import org.apache.xmlbeans.impl.schema.DocumentFactory;

public interface ConditionalMatchSignatureModelConfig extends org.apache.xmlbeans.XmlObject
{
    /**
     * Stays ahead of type, which reads Factory during interface initialization.
     */
    public static final DocumentFactory<ConditionalMatchSignatureModelConfig> Factory = new DocumentFactory( org.apache.xmlbeans.metadata.system.soapui.TypeSystemHolder.typeSystem, "conditionalmatchsignaturemodelfd40type" );
    public static final org.apache.xmlbeans.SchemaType type = Factory.getType();

    List<ConditionalMatchSignatureHeaderModelConfig> getHeaderList();

    ConditionalMatchSignatureHeaderModelConfig[] getHeaderArray();

    ConditionalMatchSignatureHeaderModelConfig getHeaderArray( int index );

    int sizeOfHeaderArray();

    void setHeaderArray( ConditionalMatchSignatureHeaderModelConfig[] headerArray );

    void setHeaderArray( int index, ConditionalMatchSignatureHeaderModelConfig header );

    ConditionalMatchSignatureHeaderModelConfig insertNewHeader( int index );

    ConditionalMatchSignatureHeaderModelConfig addNewHeader();

    void removeHeader( int i );

    /**
     * Body items are their own ordered sequence; insertNewBodyItem moves items from the given
     * index upward, and removeBodyItem moves later ones down by one.
     */
    List<ConditionalMatchSignatureBodyItemModelConfig> getBodyItemList();

    ConditionalMatchSignatureBodyItemModelConfig[] getBodyItemArray();

    ConditionalMatchSignatureBodyItemModelConfig getBodyItemArray( int index );

    int sizeOfBodyItemArray();

    void setBodyItemArray( ConditionalMatchSignatureBodyItemModelConfig[] bodyItemArray );

    void setBodyItemArray( int index, ConditionalMatchSignatureBodyItemModelConfig bodyItem );

    ConditionalMatchSignatureBodyItemModelConfig insertNewBodyItem( int index );

    ConditionalMatchSignatureBodyItemModelConfig addNewBodyItem();

    void removeBodyItem( int i );

    /**
     * Check isSetDefaultResponse first to tell an absent default response from a present one.
     */
    String getDefaultResponse();

    org.apache.xmlbeans.XmlString xgetDefaultResponse();

    boolean isSetDefaultResponse();

    void setDefaultResponse( String defaultResponse );

    void xsetDefaultResponse( org.apache.xmlbeans.XmlString defaultResponse );

    void unsetDefaultResponse();

    /**
     * This interface offers no isSet for the flag, so it gives no way to tell an absent flag from
     * false.
     */
    boolean getVirtualActionResponse();

    org.apache.xmlbeans.XmlBoolean xgetVirtualActionResponse();

    void setVirtualActionResponse( boolean virtualActionResponse );

    void xsetVirtualActionResponse( org.apache.xmlbeans.XmlBoolean virtualActionResponse );

    String getName();

    org.apache.xmlbeans.XmlString xgetName();

    boolean isSetName();

    void setName( String name );

    void xsetName( org.apache.xmlbeans.XmlString name );

    void unsetName();
}
