/*
 * Validates a JSON document against a JSON schema and turns any failures into a single
 * AssertionException. Each error-level message in the report becomes one assertion error, prefixed
 * with the JSON pointers into the content and into the schema where these can be read.
 */
package com.welvitro.swagger;

import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.AssertionException;
import com.eviware.soapui.support.MessageSupport;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.report.LogLevel;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchema;
import com.google.common.collect.Lists;

import java.util.List;

public class ValidationSupport {

    private final static MessageSupport messages = MessageSupport.getMessages(ValidationSupport.class);

    /**
     * Returns normally when the report succeeds, or when every message in it is below error level.
     */
    static void validateMessage(JsonSchema jsonSchema, JsonNode contentObject) throws AssertionException {
        ProcessingReport report = null;
        try {
            report = jsonSchema.validate(contentObject, true);
        } catch (ProcessingException e) {
            // A schema that cannot be processed is reported as one assertion error.
            throw new AssertionException(new AssertionError(e.getProcessingMessage().getMessage()));
        }
        if (!report.isSuccess()) {
            List<AssertionError> errors = Lists.newArrayList();
            for (ProcessingMessage message : report) {
                // Warnings and info messages are skipped, so they never fail the assertion.
                if (message.getLogLevel() == LogLevel.ERROR || message.getLogLevel() == LogLevel.FATAL) {
                    try {
                        JsonNode node = message.asJson();

                        // Both paths stay empty when the message has no matching pointer.
                        String checkedPath = "";

                        String schemaPath = "";

                        // The pointer under "instance" locates the failing value in the content,
                        // and the pointer under "schema" locates the rule in the schema.
                        JsonNode checkedInstanceNode = node.get("instance");
                        if (checkedInstanceNode != null) {
                            JsonNode checkedPathNode = checkedInstanceNode.get("pointer");
                            if (checkedPathNode != null) {
                                checkedPath = checkedPathNode.asText();
                            }

                        }

                        JsonNode schema = node.get("schema");
                        if (schema != null) {
                            JsonNode schemaNode = schema.get("pointer");
                            if (schemaNode != null) {
                                schemaPath = schemaNode.asText();
                            }
                        }

                        errors.add(new AssertionError(messages.get("ValidationSupport.SchemaTypeMismatch.LogMessage", checkedPath, schemaPath) + message.getMessage()));
                    } catch (Exception ex) {
                        errors.add(new AssertionError(message.getMessage()));
                    }
                }
            }
            if (!errors.isEmpty()) {
                // All collected errors are thrown together so the caller sees every failure at
                // once.
                throw new AssertionException(errors.toArray(new AssertionError[errors.size()]));
            }
        }
    }
}
