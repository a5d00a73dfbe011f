package com.eviware.soapui.config;

import java.util.List;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.schema.DocumentFactory;
import org.apache.xmlbeans.metadata.system.soapui.TypeSystemHolder;

/**
 * An XML oauth2profilecontainerf35dtype.
 *
 * This is a complex type.
 */
public interface OAuth2ProfileContainerConfig extends XmlObject
{
    /**
     * The name string must match this container's type name in TypeSystemHolder.typeSystem
     * exactly. Each OAuth2Profile entry is an OAuth20AuthEntryConfig. Indexes run from zero up to
     * sizeOfOAuth2ProfileArray().
     */
    DocumentFactory<OAuth2ProfileContainerConfig> Factory =
            new DocumentFactory<OAuth2ProfileContainerConfig>(TypeSystemHolder.typeSystem,
                    "oauth2profilecontainerf35dtype");
    /**
     * This reads Factory, so it must stay below that declaration to compile.
     */
    SchemaType type = Factory.getType();

    /**
     * Gets a List of "OAuth2Profile" elements
     */
    List<OAuth20AuthEntryConfig> getOAuth2ProfileList();

    /**
     * Gets array of all "OAuth2Profile" elements
     */
    OAuth20AuthEntryConfig[] getOAuth2ProfileArray();

    /**
     * Gets ith "OAuth2Profile" element
     */
    OAuth20AuthEntryConfig getOAuth2ProfileArray(int i);

    /**
     * Returns number of "OAuth2Profile" element
     */
    int sizeOfOAuth2ProfileArray();

    /**
     * Sets array of all "OAuth2Profile" element
     */
    void setOAuth2ProfileArray(OAuth20AuthEntryConfig[] oAuth2ProfileArray);

    /**
     * Sets ith "OAuth2Profile" element
     */
    void setOAuth2ProfileArray(int i, OAuth20AuthEntryConfig oAuth2Profile);

    /**
     * Inserts and returns a new empty value (as xml) as the ith "OAuth2Profile" element
     */
    OAuth20AuthEntryConfig insertNewOAuth2Profile(int i);

    /**
     * Appends and returns a new empty value (as xml) as the last "OAuth2Profile" element
     */
    OAuth20AuthEntryConfig addNewOAuth2Profile();

    /**
     * Removes the ith "OAuth2Profile" element
     */
    void removeOAuth2Profile(int i);
}
