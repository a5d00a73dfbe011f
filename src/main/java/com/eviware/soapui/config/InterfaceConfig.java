/*
 * Describes the stored settings of a service interface as an XmlBeans element extending
 * ModelItemConfig. It holds an optional definition cache, endpoints, an optional environment spec
 * and an optional type string.
 */
package com.eviware.soapui.config;

import org.apache.xmlbeans.impl.schema.DocumentFactory;

public interface InterfaceConfig extends ModelItemConfig
{
    /**
     * Placed before type because type is computed from Factory.
     */
    public static final DocumentFactory<InterfaceConfig> Factory = new DocumentFactory( org.apache.xmlbeans.metadata.system.soapui.TypeSystemHolder.typeSystem, "interfaced629type" );
    public static final org.apache.xmlbeans.SchemaType type = Factory.getType();

    DefinitionCacheConfig getDefinitionCache();

    boolean isSetDefinitionCache();

    void setDefinitionCache( DefinitionCacheConfig definitionCache );

    DefinitionCacheConfig addNewDefinitionCache();

    void unsetDefinitionCache();

    /**
     * Endpoints has no isSet or unset here, so it can only be read, replaced or created anew.
     */
    EndpointsConfig getEndpoints();

    void setEndpoints( EndpointsConfig endpoints );

    EndpointsConfig addNewEndpoints();

    AuthProfileHolderEnvironmentSpecConfig getEnvironmentSpec();

    boolean isSetEnvironmentSpec();

    void setEnvironmentSpec( AuthProfileHolderEnvironmentSpecConfig environmentSpec );

    AuthProfileHolderEnvironmentSpecConfig addNewEnvironmentSpec();

    void unsetEnvironmentSpec();

    /**
     * Not to be confused with the static type field, which holds the schema type; this reads the
     * element's own optional type string.
     */
    String getType();

    org.apache.xmlbeans.XmlString xgetType();

    boolean isSetType();

    void setType( String type );

    void xsetType( org.apache.xmlbeans.XmlString type );

    void unsetType();
}
