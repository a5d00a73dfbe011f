/*
 * Checks that property expansion resolves a project property and a property of another step in the
 * same way, whether it starts from a test step or from a run context built on that step.
 * References that cannot be resolved expand to nothing.
 */
package com.eviware.soapui.model.propertyexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eviware.soapui.TestModels;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.FTPTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

import org.junit.jupiter.api.Test;

class PropertyExpanderTest {

    @Test
    void modelItemsResolveProjectAndStepProperties() {
        WsdlTestCase testCase = TestModels.testCase();
        PropertyConfig host = testCase.getProject().getConfig().addNewProperties().addNewProperty();
        host.setName("host");
        host.setValue("files.local");
        FTPTestStep upload = (FTPTestStep) TestModels.addStep(testCase, "ftp");
        upload.setName("Upload");
        WsdlTestStep other = TestModels.addStep(testCase, "groovy");
        // The project reference gives "files.local" and the Upload FTP step's port gives "21".
        // Both missing names become empty, so the expected result is "files.local:21".
        String text = "${#Project#host}:${Upload#port}${Upload#missing}${#Project#missing}";

        assertEquals("files.local:21", PropertyExpander.expandProperties(other, text));
        assertEquals("files.local:21", PropertyExpander.expandProperties(new WsdlTestRunContext(other), text));
        // With no model item nothing can be looked up, so only the literal colon between the
        // references is left.
        assertEquals(":", PropertyExpander.expandProperties(new DefaultPropertyExpansionContext(null), text));
    }
}
