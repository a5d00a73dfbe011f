/*
 * Gives GroovyEditor the script to show and takes back each edit through setScript.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps.support;

/**
 * The script a GroovyEditor edits.
 */
public interface GroovyEditorModel {

    String getScript();

    void setScript(String script);

    /**
     * The kind of script, such as "Setup"; null for a plain script.
     */
    String getScriptName();
}
