/*
 * Runs a JavaScript test script under Rhino in ES6 mode after loading the Chai assertion bundle
 * into the same scope. Each run builds a fresh scope, binds the inherited properties and an
 * assertion-exception factory, and evaluates the bundle. It then evaluates the user script with an
 * error check appended, so assertion failures collected in global.chaiErrors come out as a thrown
 * exception.
 */
package com.eviware.soapui.support.scripting.js;

import com.eviware.soapui.model.testsuite.ChaiAssertionExceptionFactory;
import com.eviware.soapui.support.StringUtils;

import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ChaiScriptEngine extends JsScriptEngine {

	public static final String SCRIPT_CLASS_NAME = "Chai script";

	private static final String CHAI_ASSERTION_EXCEPTION_FACTORY_NAME = "chaiAssertionExceptionFactory";
	private static final String CHAI_POSTSCRIPT = "const chai = global.chai; const ajv = global.ajv; const ready = global.ready; const xml2js = global.xml2js;";
	private static final String CHECK_ERRORS = "    if (global.chaiErrors != null && global.chaiErrors.length > 0) {\n"
													   + "        throw chaiAssertionExceptionFactory.createChaiAssertionException(global.chaiErrors);\n"
													   + "    }\n";

	/**
	 * Creates a new ChaiScriptEngine
	 */

	public ChaiScriptEngine(ClassLoader parentClassLoader) {
		super(parentClassLoader);
	}

	@Override
	public Object run() throws Exception {
		// A null or empty script skips context setup entirely and returns null.
		if (StringUtils.isNullOrEmpty(scriptText)) {
			return null;
		}

		// Each enterContext is paired with the Context.exit in the finally block, so the context
		// does not stay attached to the current thread after the run.
		Context context = ContextFactory.getGlobal().enterContext();
		context.setLanguageVersion(Context.VERSION_ES6);
		context.setApplicationClassLoader(parentClassLoader);
		ImporterTopLevel scope = new ImporterTopLevel(context);

		try {
			for (String name : properties.keySet()) {
				ScriptableObject.putProperty(scope, name, Context.javaToJS(properties.get(name), scope));
			}

			ScriptableObject.putProperty(scope, "chaiAssertionExceptionFactory",
					Context.javaToJS(new ChaiAssertionExceptionFactory(), scope));
			String chaiScript = IOUtils.resourceToString("/chai-bf.js", Charset.defaultCharset());
			//evaluate chai script and rise chai function to global object so it will be accessible later
			context.evaluateString(scope, chaiScript + CHAI_POSTSCRIPT, "chai", 0, null);

			// The newline keeps the appended check from ending up inside a trailing line comment
			// in the user script; the result of this evaluation goes back to the caller.
			return context.evaluateString(scope, scriptText + "\n" + CHECK_ERRORS, SCRIPT_CLASS_NAME, 0, null);
		} finally {
			// Removes the bound properties from the scope even when evaluation throws.
			for (String name : properties.keySet()) {
				scope.delete(name);
			}
			Context.exit();
		}
	}

}
