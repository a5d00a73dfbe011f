/*
 * Checks that ValidationSupport.validateMessage accepts a matching JSON message without throwing.
 * A message with several violations gives one AssertionException with one error per violation,
 * each naming the pointer of the value and of the schema, and an unresolvable schema gives exactly
 * one error.
 */
package com.welvitro.swagger;

import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.AssertionException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidationSupportTest {
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Builds a schema with the default factory of the json-schema-validator library.
     */
    private static JsonSchema schema(String json) throws Exception {
        return JsonSchemaFactory.byDefault().getJsonSchema(mapper.readTree(json));
    }

    @Test
    void everyErrorOfTheMessageIsReportedWithItsPlaces() throws Exception {
        JsonSchema book = schema("{\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"integer\"},"
                + "\"tags\":{\"type\":\"array\",\"items\":{\"type\":\"string\"}}},\"required\":[\"title\"]}");
        // The title is present and id is an integer; tags is absent, which is allowed because it
        // is not required.
        assertDoesNotThrow(() -> ValidationSupport.validateMessage(book, mapper.readTree("{\"title\":\"Dune\",\"id\":1}")));

        // Three violations: title is missing, id is a string, and the second tag is a number.
        JsonNode message = mapper.readTree("{\"id\":\"one\",\"tags\":[\"a\",2]}");
        AssertionException e = assertThrows(AssertionException.class, () -> ValidationSupport.validateMessage(book, message));
        // The messages are sorted so that the test does not depend on the order in which errors
        // are reported.
        List<String> errors = Arrays.stream(e.getErrors()).map(AssertionError::getMessage).sorted().toList();
        assertEquals(3, errors.size(), errors.toString());
        // The root pointer is empty, which leaves two spaces in "at  does".
        assertTrue(errors.get(0).startsWith("Value at  does not match the schema at : object has missing required properties"), errors.get(0));
        assertTrue(errors.get(1).startsWith("Value at /id does not match the schema at /properties/id: "), errors.get(1));
        assertTrue(errors.get(2).startsWith("Value at /tags/1 does not match the schema at /properties/tags/items: "), errors.get(2));
    }

    @Test
    void aSchemaThatCannotBeProcessedIsOneError() throws Exception {
        // Building the schema succeeds; the reference to the missing definition fails only when a
        // message is validated.
        JsonSchema unresolvable = schema("{\"$ref\":\"#/definitions/missing\"}");
        AssertionException e = assertThrows(AssertionException.class,
                () -> ValidationSupport.validateMessage(unresolvable, mapper.readTree("{}")));
        assertEquals(1, e.getErrors().length);
        assertTrue(e.getErrors()[0].getMessage().contains("missing"), e.getErrors()[0].getMessage());
    }
}
