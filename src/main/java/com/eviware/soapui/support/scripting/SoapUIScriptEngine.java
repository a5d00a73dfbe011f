/*
 * A caller sets the script and its variables, then calls run.
 */
package com.eviware.soapui.support.scripting;

/**
 * Runs a script with named variables.
 */
public interface SoapUIScriptEngine {

    void setScript(String scriptText);

    void setVariable(String name, Object value);

    Object run() throws Exception;
}
