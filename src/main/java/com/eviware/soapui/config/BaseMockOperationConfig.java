/*
 * Describes the stored settings of a mock operation as an XmlBeans element extending
 * ModelItemConfig: default response, dispatch settings, assertions and routing options. Dispatch
 * is split across several optional parts (a style enum, a free-form dispatch config, path and
 * XPath strings, and a parameter rule container). Each of these parts has isSet and unset, so a
 * missing part can be told apart from an empty one. Routing combines boolean flags with optional
 * scripts, and assertions are an ordered sequence edited by position.
 */
package com.eviware.soapui.config;

import java.util.List;

import org.apache.xmlbeans.impl.schema.DocumentFactory;

public interface BaseMockOperationConfig extends ModelItemConfig
{
    /**
     * Declared before type because type is computed from it while the interface initializes.
     */
    public static final DocumentFactory<BaseMockOperationConfig> Factory = new DocumentFactory( org.apache.xmlbeans.metadata.system.soapui.TypeSystemHolder.typeSystem, "basemockoperation6916type" );
    public static final org.apache.xmlbeans.SchemaType type = Factory.getType();

    /**
     * Call isSetDefaultResponse to tell an absent default response from a present one before
     * relying on this value.
     */
    String getDefaultResponse();

    /**
     * The xget form returns the typed XML value instead of a Java String, for callers that need
     * the schema-level object.
     */
    org.apache.xmlbeans.XmlString xgetDefaultResponse();

    boolean isSetDefaultResponse();

    void setDefaultResponse( String defaultResponse );

    void xsetDefaultResponse( org.apache.xmlbeans.XmlString defaultResponse );

    void unsetDefaultResponse();

    /**
     * The dispatch style is a schema enumeration: set takes the Enum constant, and xset takes the
     * XML-typed wrapper.
     */
    MockOperationDispatchStyleConfig.Enum getDispatchStyle();

    MockOperationDispatchStyleConfig xgetDispatchStyle();

    boolean isSetDispatchStyle();

    void setDispatchStyle( MockOperationDispatchStyleConfig.Enum dispatchStyle );

    void xsetDispatchStyle( MockOperationDispatchStyleConfig dispatchStyle );

    void unsetDispatchStyle();

    /**
     * Typed only as XmlObject, so this interface places no limit on its content and callers must
     * navigate it themselves.
     */
    org.apache.xmlbeans.XmlObject getDispatchConfig();

    boolean isSetDispatchConfig();

    void setDispatchConfig( org.apache.xmlbeans.XmlObject dispatchConfig );

    /**
     * Creates an empty dispatch config element, attaches it and returns it for filling, instead of
     * taking an object built elsewhere.
     */
    org.apache.xmlbeans.XmlObject addNewDispatchConfig();

    void unsetDispatchConfig();

    String getDispatchPath();

    org.apache.xmlbeans.XmlString xgetDispatchPath();

    boolean isSetDispatchPath();

    void setDispatchPath( String dispatchPath );

    void xsetDispatchPath( org.apache.xmlbeans.XmlString dispatchPath );

    void unsetDispatchPath();

    String getDispatchXPath();

    org.apache.xmlbeans.XmlString xgetDispatchXPath();

    boolean isSetDispatchXPath();

    void setDispatchXPath( String dispatchXPath );

    void xsetDispatchXPath( org.apache.xmlbeans.XmlString dispatchXPath );

    void unsetDispatchXPath();

    ParameterDispatcherRuleContainerConfig getParameterDispatcherRuleContainer();

    boolean isSetParameterDispatcherRuleContainer();

    void setParameterDispatcherRuleContainer( ParameterDispatcherRuleContainerConfig parameterDispatcherRuleContainer );

    ParameterDispatcherRuleContainerConfig addNewParameterDispatcherRuleContainer();

    void unsetParameterDispatcherRuleContainer();

    /**
     * Assertions form one ordered sequence; insertNewAssertion shifts entries from the given index
     * upward, and removeAssertion shifts later ones down.
     */
    List<TestAssertionConfig> getAssertionList();

    TestAssertionConfig[] getAssertionArray();

    TestAssertionConfig getAssertionArray( int index );

    int sizeOfAssertionArray();

    void setAssertionArray( TestAssertionConfig[] assertionArray );

    void setAssertionArray( int index, TestAssertionConfig assertion );

    TestAssertionConfig insertNewAssertion( int index );

    TestAssertionConfig addNewAssertion();

    void removeAssertion( int i );

    /**
     * The route flags have no isSet or unset, so through this interface they can only be read and
     * overwritten, never removed.
     */
    boolean getRouteEnabled();

    org.apache.xmlbeans.XmlBoolean xgetRouteEnabled();

    void setRouteEnabled( boolean routeEnabled );

    void xsetRouteEnabled( org.apache.xmlbeans.XmlBoolean routeEnabled );

    boolean getConditionalRoutingEnabled();

    org.apache.xmlbeans.XmlBoolean xgetConditionalRoutingEnabled();

    void setConditionalRoutingEnabled( boolean conditionalRoutingEnabled );

    void xsetConditionalRoutingEnabled( org.apache.xmlbeans.XmlBoolean conditionalRoutingEnabled );

    /**
     * The route script and the request route script are separate optional elements, and each can
     * be present or absent whatever the other holds.
     */
    ScriptConfig getRouteScript();

    boolean isSetRouteScript();

    void setRouteScript( ScriptConfig routeScript );

    ScriptConfig addNewRouteScript();

    void unsetRouteScript();

    ScriptConfig getRequestRouteScript();

    boolean isSetRequestRouteScript();

    void setRequestRouteScript( ScriptConfig requestRouteScript );

    ScriptConfig addNewRequestRouteScript();

    void unsetRequestRouteScript();

    boolean getSaveRoutedResponse();

    org.apache.xmlbeans.XmlBoolean xgetSaveRoutedResponse();

    void setSaveRoutedResponse( boolean saveRoutedResponse );

    void xsetSaveRoutedResponse( org.apache.xmlbeans.XmlBoolean saveRoutedResponse );
}
