/*
 * Finds the JSONPath of the first value in a JSON request that parses as a date under the format
 * from MagicDatesFormatProvider, and reads a value back by path. findPath parses the request with
 * Jackson and walks the tree depth-first in document order. It builds bracketed key segments
 * through JsonStringUtils.keyPath and adds numeric indexes for arrays. Because the streams are
 * lazy and findFirst stops them, the walk ends at the first match. A null request, invalid JSON or
 * a failed read gives an empty Optional.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates;

import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings.JsonStringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jayway.jsonpath.JsonPath;

import java.text.ParseException;
import java.util.Optional;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JsonMagicDatesPathFinder implements MagicDatesPathFinder {
    private static final Logger log = LoggerFactory.getLogger(JsonMagicDatesPathFinder.class);

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final MagicDatesFormatProvider magicDatesFormatProvider;

    @Inject
    public JsonMagicDatesPathFinder(final MagicDatesFormatProvider magicDatesFormatProvider) {
        this.magicDatesFormatProvider = magicDatesFormatProvider;
    }

    @Override
    public Optional<String> findPath(final String request) {
        // A null request returns empty without logging; invalid JSON logs the whole request at
        // error level and also returns empty.
        if (request == null) {
            return Optional.empty();
        }
        try {
            final JsonNode jsonNode = parseJson(request);
            return findPath(jsonNode);
        } catch (final JsonProcessingException e) {
            log.error("Could not process request: {}", request);
            return Optional.empty();
        }
    }

    @Override
    public Optional<String> findValue(final String request, final String path) {
        try {
            // The path is compiled on every call, and the result is the toString of whatever is
            // read; for example, "{\"a\":[1,2]}" with "$['a'][1]" gives "2". Any exception, such
            // as a bad path or a missing key, gives empty.
            return Optional.of(JsonPath.compile(path).read(request).toString());
        } catch (final Exception e) {
            log.debug("Failed to read JSON path", e);
            return Optional.empty();
        }
    }

    private JsonNode parseJson(final String json) throws JsonProcessingException {
        return objectMapper.readTree(json);
    }

    /**
     * Only the root's fields are searched, so a root that is an array or a plain value yields
     * empty. Each key is written as a bracketed root path, e.g. "date" becomes "$['date']".
     */
    private Optional<String> findPath(final JsonNode root) {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(root.fields(), Spliterator.ORDERED), false)
                            .map(field -> findPath(field.getValue(), "$" + JsonStringUtils.keyPath(field.getKey())))
                            .flatMap(Optional::stream)
                            .findFirst();
    }

    private Optional<String> findPath(final JsonNode node, final String currentPath) {
        // Numbers and booleans are tested through their text as well, so a number matches if the
        // date format parses its digits; a JSON null is tested as the text "null".
        if (node.isValueNode()) {
            return Optional.of(node.asText())
                           .filter(this::isAcceptedDateFormat)
                           .map(ignored -> currentPath);
        }

        if (node.isArray()) {
            // The counter gives each element its position, so the third element of $['a'] becomes
            // $['a'][2]; it advances only as elements are pulled, and pulling stops at the first
            // hit.
            final AtomicInteger counter = new AtomicInteger(0);

            return StreamSupport.stream(Spliterators.spliteratorUnknownSize(node.elements(), Spliterator.ORDERED), false)
                                .map(arrayNode -> findPath(arrayNode, currentPath + "[" + counter.getAndIncrement() + "]"))
                                .flatMap(Optional::stream)
                                .findFirst();
        }

        // Each key is appended as a bracketed segment, e.g. "$['a']" + "['b']"
        // gives "$['a']['b']".
        if (node.isObject()) {
            return StreamSupport.stream(Spliterators.spliteratorUnknownSize(node.fields(), Spliterator.ORDERED), false)
                                .map(field -> findPath(field.getValue(), currentPath + JsonStringUtils.keyPath(field.getKey())))
                                .flatMap(Optional::stream)
                                .findFirst();
        }

        // Any other node kind contributes nothing.
        return Optional.empty();
    }

    private boolean isAcceptedDateFormat(final String text) {
        try {
            // The format is fetched from the provider on every check. Text counts as a date when
            // parse throws no ParseException; other exceptions propagate.
            magicDatesFormatProvider.get().parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
