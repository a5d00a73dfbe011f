/*
 * Runs the step's stored Groovy script in a fresh shell on each run and turns the outcome into a
 * timed step result. The script text lives in the typed config element. setScript writes it there
 * and fires a property change carrying the old and the new text. resetConfigOnMove re-types the
 * replacement element so later reads and writes reach it.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.GroovyScriptConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.UISupport;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

/**
 * Runs a Groovy script with the variables context (the run context), testRunner and log. The step
 * fails when the script throws or an assert in it fails.
 */
public class WsdlGroovyScriptTestStep extends WsdlTestStep {
    public static final String SCRIPT_PROPERTY = WsdlGroovyScriptTestStep.class.getName() + "@script";

    /**
     * Handed to scripts as the log variable, under the logger name "groovy.log".
     */
    private static final Logger scriptLog = LogManager.getLogger("groovy.log");

    private GroovyScriptConfig scriptConfig;

    public WsdlGroovyScriptTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, true, forLoadTest);
        XmlObject stepConfig = config.getConfig() != null ? config.getConfig() : config.addNewConfig();
        scriptConfig = (GroovyScriptConfig) stepConfig.changeType(GroovyScriptConfig.type);
        setIcon(UISupport.createImageIcon("/groovy_script_step.png"));
    }

    @Override
    public void resetConfigOnMove(TestStepConfig config) {
        super.resetConfigOnMove(config);
        scriptConfig = (GroovyScriptConfig) config.getConfig().changeType(GroovyScriptConfig.type);
    }

    public String getScript() {
        return scriptConfig.getScript();
    }

    public void setScript(String script) {
        String old = getScript();
        scriptConfig.setScript(script);
        notifyPropertyChanged(SCRIPT_PROPERTY, old, script);
    }

    @Override
    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        Binding binding = new Binding();
        binding.setVariable("context", testRunContext);
        binding.setVariable("testRunner", testRunner);
        binding.setVariable("log", scriptLog);
        // Timing starts after the binding is built, so the result covers only parsing and running
        // the script.
        result.startTimer();
        try {
            String script = getScript();
            // A null script runs as an empty one and passes; a new shell and binding per run mean
            // variables a script sets do not reach the next run.
            new GroovyShell(getClass().getClassLoader(), binding).evaluate(script == null ? "" : script);
            result.setStatus(TestStepStatus.OK);
        } catch (Exception | AssertionError e) {
            result.setStatus(TestStepStatus.FAILED);
            result.setError(e);
            // Falls back to toString when the throwable has no message.
            result.addMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        result.stopTimer();
        return result;
    }
}
