/*
 * Asserts on a message exchange by running script text kept in the assertion's configuration under
 * the key scriptText. Whoever builds the assertion supplies the engine, the language name and the
 * hint. The script is read from the config on construction, and setScriptText writes it back, so
 * the field and the config stay the same. Running locks the engine, so assertions that share one
 * engine run their scripts one at a time. configure edits a working copy of the script in a dialog
 * and saves it only on OK.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.basic;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditor;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.AssertionException;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.xml.XmlObjectConfigurationBuilder;
import com.eviware.soapui.support.xml.XmlObjectConfigurationReader;

import java.awt.Component;
import java.awt.Dimension;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Wrapper;

/**
 * Runs its script on a response in its engine, with the variables log, context and
 * messageExchange. Whatever the script throws fails the assertion.
 */
public class GroovyScriptAssertion extends WsdlMessageAssertion {
    private static final Logger scriptLog = LogManager.getLogger("groovy.log");

    private final SoapUIScriptEngine scriptEngine;
    private final String scriptLanguage;
    private final String toolbarHint;
    /**
     * Empty when the config has no scriptText entry.
     */
    private String scriptText;

    public GroovyScriptAssertion(TestAssertionConfig assertionConfig, Assertable modelItem,
            SoapUIScriptEngine scriptEngine, String scriptLanguage, String toolbarHint) {
        super(assertionConfig, modelItem);
        this.scriptEngine = scriptEngine;
        this.scriptLanguage = scriptLanguage;
        this.toolbarHint = toolbarHint;
        scriptText = new XmlObjectConfigurationReader(assertionConfig.getConfiguration()).readString("scriptText", "");
    }

    public String getScriptText() {
        return scriptText;
    }

    public void setScriptText(String scriptText) {
        this.scriptText = scriptText;
        // Replaces the whole configuration element with one that holds only the scriptText entry.
        getConfig().setConfiguration(new XmlObjectConfigurationBuilder().add("scriptText", scriptText).finish());
    }

    @Override
    protected void internalAssertResponse(MessageExchange messageExchange, SubmitContext context)
            throws AssertionException {
        // The script, the variables and the run must all happen under one lock; otherwise another
        // thread could swap the script or the variables between these calls.
        synchronized (scriptEngine) {
            try {
                scriptEngine.setScript(scriptText);
                scriptEngine.setVariable("log", scriptLog);
                scriptEngine.setVariable("context", context);
                scriptEngine.setVariable("messageExchange", messageExchange);
                scriptEngine.run();
            } catch (JavaScriptException e) {
                // When the script throws a wrapped AssertionException, the assertion fails with
                // that exception unchanged, keeping its own errors.
                if (e.getValue() instanceof Wrapper wrapper && wrapper.unwrap() instanceof AssertionException thrown) {
                    throw thrown;
                }
                // Any other value thrown by the script becomes a single error carrying the
                // engine's detail text.
                throw new AssertionException(new AssertionError(e.details()));
            } catch (RhinoException e) {
                // Other engine errors, such as syntax or evaluation errors, are reported the same
                // way.
                throw new AssertionException(new AssertionError(e.details()));
            } catch (Exception | java.lang.AssertionError e) {
                // Java exceptions and Java assertion errors also fail the assertion, using the
                // message, or toString when there is none; the name is fully qualified because the
                // imported AssertionError is the model's error type.
                throw new AssertionException(new AssertionError(e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }
    }

    /**
     * Edits the script in a dialog whose top line is the hint; OK keeps the change.
     */
    @Override
    public boolean configure() {
        // One-element arrays let the anonymous dialog and editor classes update these locals,
        // which must stay effectively final.
        String[] edited = {scriptText};
        boolean[] applied = {false};
        SimpleDialog dialog = new SimpleDialog(getName() + " (" + scriptLanguage + ")", toolbarHint, null, true) {
            @Override
            protected Component buildContent() {
                GroovyEditor editor = new GroovyEditor(new GroovyEditorModel() {
                    @Override
                    public String getScript() {
                        return edited[0];
                    }

                    @Override
                    public void setScript(String script) {
                        edited[0] = script;
                    }

                    @Override
                    public String getScriptName() {
                        return null;
                    }
                });
                editor.setPreferredSize(new Dimension(640, 360));
                return editor;
            }

            @Override
            protected boolean handleOk() {
                // Only OK writes the edited text back into the assertion and its config;
                // cancelling discards it.
                setScriptText(edited[0]);
                applied[0] = true;
                return true;
            }

            @Override
            protected boolean handleCancel() {
                return true;
            }
        };
        UISupport.showDialog(dialog);
        // Reports whether OK saved the script; if the dialog is cancelled it stays false.
        return applied[0];
    }
}
