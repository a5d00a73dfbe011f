/*
 * Tests the Chai assertion, a JavaScript script run against a REST step's response, using the
 * books service from BooksApiFixture. getBookStep adds a fresh suite, case and get-book step for
 * book 2. run passes a title property that scripts read through context.expand, so a single script
 * can pass or fail depending on the value. The tests cover adding the assertion through the
 * request panel's dialogs, errors collected in global.chaiErrors, ajv schema validation with its
 * log output, and the run's failure reason.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.basic;

import com.eviware.soapui.BooksApiFixture;
import com.eviware.soapui.TempHome;
import com.eviware.soapui.TestModels;
import com.eviware.soapui.impl.rest.panels.request.RestRequestDesktopPanel;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.model.testsuite.Assertable.AssertionStatus;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.click;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ExtendWith(TempHome.class)
@Timeout(120)
class ChaiAssertionTest extends BooksApiFixture {
    private static RestTestRequestStep getBookStep() {
        // Each call adds a new suite and case to the shared project, so steps from earlier tests
        // never take part in this run.
        WsdlTestCase testCase = service.getProject().addNewTestSuite("Suite").addNewTestCase("Case");
        RestTestRequestStep step = (RestTestRequestStep) testCase.addTestStep(RestTestRequestStep.createConfig(
                service.getResourceByFullPath("/books/{id}").getRestMethodByName("getBook").getRequestList().get(0), "Get"));
        // The first parameter is the {id} path parameter; book 2 has the title Emma, as the
        // passing runs show.
        step.getTestRequest().getParameters().getParameterArray(0).setValue("2");
        return step;
    }

    private static TestStepResult run(RestTestRequestStep step, String title) {
        List<TestStepResult> results = TestModels.stepResults(step.getTestCase());
        StringToObjectMap properties = new StringToObjectMap();
        // A null title is allowed; the recorded-errors test passes null because its script never
        // reads the property.
        properties.put("title", title);
        step.getTestCase().run(properties, false);
        return results.get(0);
    }

    @Test
    void addedOnTheStepPanelItChecksTheResponseInTestCaseRuns() throws Exception {
        RestTestRequestStep step = getBookStep();
        RestRequestDesktopPanel<?> panel = onEdt(() -> new RestRequestDesktopPanel<>(step, step.getTestRequest()));
        // Two dialogs are answered in order: the assertion type chooser, where the Chai entry is
        // the first item, and then the script editor, whose help label mentions messageExchange.
        CompletableFuture<Void> answers = answer(d -> {
            JComboBox<?> types = find(d, JComboBox.class);
            assertEquals("Script: Chai Assertion - Runs an assertion configured with Chai Assertion Library", types.getItemAt(0));
            types.setSelectedIndex(0);
            click("OK").accept(d);
        }, d -> {
            assertNotNull(find(d, JLabel.class, label -> label.getText().contains("<code>messageExchange</code>")));
            find(d, RSyntaxTextArea.class).setText("const book = JSON.parse(String(messageExchange.responseContent));\n"
                    + "chai.expect(book.title).to.equal(String(context.expand('${title}')));");
            click("OK").accept(d);
        });
        // The button is looked up on the event thread; doClick opens the dialogs answered above,
        // and answers.get() waits until both are done.
        onEdt(() -> button(panel, "Add Assertion")).doClick();
        answers.get();
        TestStepResult passed = run(step, "Emma");
        assertEquals(TestStepStatus.OK, passed.getStatus(), String.join("\n", passed.getMessages()));
        // After a passing run the step's overall assertion status is VALID.
        assertEquals(AssertionStatus.VALID, step.getAssertionStatus());

        TestStepResult failed = run(step, "Dune");
        assertEquals(TestStepStatus.FAILED, failed.getStatus());
        // The assertion failure is the second message of the result, prefixed with the assertion's
        // name.
        assertEquals("[Chai Assertion] AssertionError: expected 'Emma' to equal 'Dune'", failed.getMessages()[1]);
        // Releasing the panel on the event thread frees the Swing resources it holds.
        onEdt(panel::release);
    }

    @Test
    void recordedChaiErrorsFailAsOneErrorAndTheScriptIsSaved() {
        RestTestRequestStep step = getBookStep();
        ChaiAssertion assertion = (ChaiAssertion) step.addAssertion("ChaiAssertion");
        // Errors pushed to global.chaiErrors do not throw; the string and the caught error are
        // joined with a newline into one error, so the step fails with exactly one error.
        assertion.setScriptText("global.chaiErrors.push('no author');\n"
                + "try { chai.assert.isAbove(1, 2); } catch (e) { global.chaiErrors.push(e); } // recorded");
        assertEquals(TestStepStatus.FAILED, run(step, null).getStatus());
        assertEquals("no author\nAssertionError: expected 1 to be above 2", assertion.getErrors()[0].getMessage());
        assertEquals(1, assertion.getErrors().length);

        // A new step built from the same config reads its assertions back, which shows that the
        // script text was written into the config.
        RestTestRequestStep reloaded = new RestTestRequestStep(step.getTestCase(), step.getConfig(), false);
        assertArrayEquals(new String[] {assertion.getScriptText()}, reloaded.getAssertionList().stream()
                .map(a -> ((ChaiAssertion) a).getScriptText()).toArray());
    }

    @Test
    void ajvWithDefaultOptionsValidatesAndLogsToTheScriptLog() {
        RestTestRequestStep step = getBookStep();
        ((ChaiAssertion) step.addAssertion("ChaiAssertion")).setScriptText(
                "const validate = new ajv().compile({definitions: {title: {enum: [String(context.expand('${title}'))]}},\n"
                + "    properties: {title: {$ref: '#/definitions/title', type: 'string'}}});\n"
                + "chai.assert.isTrue(validate(JSON.parse(String(messageExchange.responseContent))), new ajv().errorsText(validate.errors));");
        // The appender records the level and the formatted text of each event sent to the
        // groovy.log logger, which receives the script log.
        List<String> logged = new CopyOnWriteArrayList<>();
        Logger scriptLog = (Logger) LogManager.getLogger("groovy.log");
        AbstractAppender appender = new AbstractAppender("script log", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                logged.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        scriptLog.addAppender(appender);
        // INFO lets the WARN event through; the finally block removes the appender and resets the
        // level to null so the logger inherits again and later tests are unaffected.
        scriptLog.setLevel(Level.INFO);
        try {
            TestStepResult passed = run(step, "Emma");
            assertEquals(TestStepStatus.OK, passed.getStatus(), String.join("\n", passed.getMessages()));
            TestStepResult failed = run(step, "Dune");
            // ajv's errorsText comes first, followed by Chai's own message for isTrue.
            assertEquals("[Chai Assertion] AssertionError: data.title should be equal to one of the allowed values: "
                    + "expected false to be true", failed.getMessages()[1]);
        } finally {
            scriptLog.removeAppender(appender);
            scriptLog.setLevel(null);
        }
        assertEquals("WARN $ref: keywords ignored in schema at path \"#/properties/title\"", logged.get(0));
    }

    @Test
    void aFailedAssertionIsTheReasonTheRunFailed() {
        RestTestRequestStep step = getBookStep();
        ((ChaiAssertion) step.addAssertion("ChaiAssertion")).setScriptText("chai.expect(1).to.equal(2);");
        WsdlTestCaseRunner runner = step.getTestCase().run(new StringToObjectMap(), false);
        // The runner's reason ends with the failed assertion's message, so the assertion is what
        // the run reports.
        assertTrue(runner.getReason().endsWith("[Chai Assertion] AssertionError: expected 1 to equal 2"), runner.getReason());
    }
}
