/*
 * Gives project and test suite runs a property context tied to the item being run; all behaviour
 * comes from DefaultPropertyExpansionContext.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext;
import com.eviware.soapui.model.testsuite.ProjectRunContext;
import com.eviware.soapui.model.testsuite.TestSuiteRunContext;

/**
 * The named values of a project or test suite run.
 */
public class WsdlRunContext extends DefaultPropertyExpansionContext implements ProjectRunContext, TestSuiteRunContext {

    public WsdlRunContext(ModelItem runItem) {
        super(runItem);
    }
}
