/*
 * Shared state for JavaScript engines. setScript and setVariable only store values for a
 * subclass's run to use. The variables live in a plain HashMap, so an engine is meant for one
 * thread at a time.
 */
package com.eviware.soapui.support.scripting.js;

import com.eviware.soapui.support.scripting.SoapUIScriptEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * A JavaScript engine: the script and the variables a run puts into its scope; Java classes are
 * loaded by the parent class loader.
 */
public abstract class JsScriptEngine implements SoapUIScriptEngine {
    protected final ClassLoader parentClassLoader;
    protected final Map<String, Object> properties = new HashMap<>();
    protected String scriptText;

    protected JsScriptEngine(ClassLoader parentClassLoader) {
        this.parentClassLoader = parentClassLoader;
    }

    @Override
    public void setScript(String scriptText) {
        this.scriptText = scriptText;
    }

    @Override
    public void setVariable(String name, Object value) {
        // A repeated name replaces the earlier value.
        properties.put(name, value);
    }
}
