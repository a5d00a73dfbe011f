/*
 * A static factory: each call returns a new ChaiScriptEngine, given this class's class loader.
 */
package com.eviware.soapui.support.scripting;

import com.eviware.soapui.support.scripting.js.ChaiScriptEngine;

/**
 * Makes the engines that scripts of the program run in.
 */
public final class SoapUIScriptEngineRegistry {

    private SoapUIScriptEngineRegistry() {
    }

    public static SoapUIScriptEngine createChaiEngine() {
        return new ChaiScriptEngine(SoapUIScriptEngineRegistry.class.getClassLoader());
    }
}
