/*
 * Describes conditional-match settings as an XmlBeans element: two boolean switches related to
 * signature validation and a repeated list of plain string options. The booleans have only get and
 * set pairs. The options list supports full editing by position, in both Java String and XmlString
 * forms.
 */
package com.eviware.soapui.config;

import java.util.List;

import org.apache.xmlbeans.impl.schema.DocumentFactory;

public interface ConditionalMatchConfigurationConfig extends org.apache.xmlbeans.XmlObject
{
    /**
     * Must precede type, which is computed from Factory during interface initialization.
     */
    public static final DocumentFactory<ConditionalMatchConfigurationConfig> Factory = new DocumentFactory( org.apache.xmlbeans.metadata.system.soapui.TypeSystemHolder.typeSystem, "conditionalmatchconfiguration884btype" );
    public static final org.apache.xmlbeans.SchemaType type = Factory.getType();

    /**
     * Neither validation flag has isSet or unset, so this interface cannot remove either flag.
     */
    boolean getValidateSignature();

    org.apache.xmlbeans.XmlBoolean xgetValidateSignature();

    void setValidateSignature( boolean validateSignature );

    void xsetValidateSignature( org.apache.xmlbeans.XmlBoolean validateSignature );

    boolean getValidateSignatureHeaders();

    org.apache.xmlbeans.XmlBoolean xgetValidateSignatureHeaders();

    void setValidateSignatureHeaders( boolean validateSignatureHeaders );

    void xsetValidateSignatureHeaders( org.apache.xmlbeans.XmlBoolean validateSignatureHeaders );

    /**
     * Options are stored as repeated string elements; the String and XmlString accessors address
     * the same sequence, so index 2 in one is index 2 in the other.
     */
    List<String> getConfigurationOptionsList();

    String[] getConfigurationOptionsArray();

    String getConfigurationOptionsArray( int index );

    List<org.apache.xmlbeans.XmlString> xgetConfigurationOptionsList();

    org.apache.xmlbeans.XmlString[] xgetConfigurationOptionsArray();

    org.apache.xmlbeans.XmlString xgetConfigurationOptionsArray( int index );

    int sizeOfConfigurationOptionsArray();

    void setConfigurationOptionsArray( String[] configurationOptionsArray );

    void setConfigurationOptionsArray( int index, String configurationOptions );

    void xsetConfigurationOptionsArray( org.apache.xmlbeans.XmlString[] configurationOptionsArray );

    void xsetConfigurationOptionsArray( int index, org.apache.xmlbeans.XmlString configurationOptions );

    /**
     * These two take the value directly, whereas insertNewConfigurationOptions and
     * addNewConfigurationOptions return an empty XmlString for the caller to set.
     */
    void insertConfigurationOptions( int index, String configurationOptions );

    void addConfigurationOptions( String configurationOptions );

    org.apache.xmlbeans.XmlString insertNewConfigurationOptions( int index );

    org.apache.xmlbeans.XmlString addNewConfigurationOptions();

    void removeConfigurationOptions( int i );
}
