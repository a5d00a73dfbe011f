/*
 * Defines a script assertion for both requests and responses that keeps its superclass's
 * script-assertion behaviour but runs the script in a Chai JavaScript engine, and provides a
 * nested factory that lists it in the Script category.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.basic;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.panels.assertions.AssertionListEntry;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.AbstractTestAssertionFactory;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.RequestAssertion;
import com.eviware.soapui.model.testsuite.ResponseAssertion;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineRegistry;

public class ChaiAssertion extends GroovyScriptAssertion implements RequestAssertion, ResponseAssertion {

	private static final String ID = "ChaiAssertion";
	public static final String LABEL = "Chai Assertion";
	private static final String DESCRIPTION = "Runs an assertion configured with Chai Assertion Library";
	/**
	 * Passed to the superclass as its hint text; the html wrapper lets the code tags render as
	 * markup.
	 */
	private static final String TOOLBAR_HINT = "<html>Objects available by default: <code>log</code>, <code>context</code>, <code>messageExchange</code>, <code>chai</code>, <code>ready</code>, <code>ajv</code>, <code>xml2js</code></html>";

	public ChaiAssertion(TestAssertionConfig assertionConfig, Assertable modelItem) {
		// The engine factory is called once per constructor call, so each assertion instance gets
		// its own engine.
		super(assertionConfig, modelItem, SoapUIScriptEngineRegistry.createChaiEngine(), "Rhino JavaScript", TOOLBAR_HINT);
	}

	/**
	 * Reuses ID for both the factory and its list entry, keeping them consistent.
	 */
	public static class Factory extends AbstractTestAssertionFactory {
		public Factory() {
			super(ID, LABEL, ChaiAssertion.class);
		}

		@Override
		public String getCategory() {
			return "Script";
		}

		@Override
		public Class<? extends WsdlMessageAssertion> getAssertionClassType() {
			// Matches the class given to the super constructor.
			return ChaiAssertion.class;
		}

		@Override
		public AssertionListEntry getAssertionListEntry() {
			return new AssertionListEntry(ID, LABEL, DESCRIPTION);
		}
	}
}
