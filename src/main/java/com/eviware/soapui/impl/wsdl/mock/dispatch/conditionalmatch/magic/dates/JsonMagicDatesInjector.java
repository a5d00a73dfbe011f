/*
 * Rewrites a JSON response so that every string value that parses as a date in the configured
 * format becomes an expansion giving that date as a day offset. inject parses the text, walks the
 * tree through transform and pretty-prints the result. transform replaces text nodes and recurses
 * into arrays and objects, changing them in place. The format is fetched once per inject call and
 * shared by the whole walk.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replaces each text value of a JSON response that is a date in the magic dates format with
 * "${#MockRequest#requestDateDelta(format, nD)}", n days from the request date, or with
 * "currentDateDelta" counting from today when the request has no date.
 */
@Singleton
public class JsonMagicDatesInjector implements MagicDatesInjector {
    private static final Logger log = LoggerFactory.getLogger(JsonMagicDatesInjector.class);

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final MagicDatesFormatProvider magicDatesFormatProvider;

    @Inject
    public JsonMagicDatesInjector(MagicDatesFormatProvider magicDatesFormatProvider) {
        this.magicDatesFormatProvider = magicDatesFormatProvider;
    }

    @Override
    public String inject(String response, LocalDateTime magicDate) {
        try {
            SimpleDateFormat format = magicDatesFormatProvider.get();
            return objectMapper.writerWithDefaultPrettyPrinter()
                    .writeValueAsString(transform(objectMapper.readTree(response), format, magicDate));
        } catch (Exception e) {
            log.error("Could not inject magic dates into response", e);
            return response;
        }
    }

    private JsonNode transform(JsonNode node, SimpleDateFormat format, LocalDateTime magicDate) {
        if (node.isTextual()) {
            try {
                // Only textual nodes are tried, so numbers, booleans and nulls are never taken as
                // dates; a string that does not parse keeps its original node.
                LocalDate date = format.parse(node.asText()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                LocalDate from = magicDate == null ? LocalDate.now() : magicDate.toLocalDate();
                // The offset counts whole days from the base date to the parsed date and is
                // negative for earlier dates; e.g. a value three days after the base gives 3D and
                // one two days before gives -2D. The base is the request date with "request", or
                // today with "current".
                return new TextNode("${#MockRequest#%sDateDelta(%s, %dD)}".formatted(magicDate == null ? "current" : "request",
                        format.toPattern(), ChronoUnit.DAYS.between(from, date)));
            } catch (ParseException e) {
                return node;
            }
        }
        // Containers are changed in place and the same node is returned, so the root that inject
        // passed in is the transformed tree.
        if (node instanceof ArrayNode array) {
            for (int i = 0; i < array.size(); i++) {
                array.set(i, transform(array.get(i), format, magicDate));
            }
        } else if (node instanceof ObjectNode object) {
            object.properties().forEach(field -> field.setValue(transform(field.getValue(), format, magicDate)));
        }
        return node;
    }
}
