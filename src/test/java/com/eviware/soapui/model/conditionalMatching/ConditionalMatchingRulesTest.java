/*
 * Tests the rules for conditional matching of mock requests, one area per method. OperatorMatcher
 * compares typed request values with valid values for each operator, and
 * ConditionalMatchRequestFilter removes JSON body parts or headers according to the configuration
 * options. The file also covers the value validators of each operator, a header config mapped to
 * the editor model and back, date deltas in MockRequestPropertyResolver, and equal hashes for a
 * request and a signature of the same shape.
 */
package com.eviware.soapui.model.conditionalMatching;

import com.eviware.soapui.config.ConditionalMatchHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchOperatorConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureBodyItemModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfiguration;
import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfigurationOption;
import com.eviware.soapui.model.conditionalMatching.filters.ConditionalMatchRequestFilter;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchingModelMapper;
import com.eviware.soapui.model.conditionalMatching.matchers.OperatorMatcher;
import com.eviware.soapui.model.conditionalMatching.services.ConditionalMatchHashService;
import com.eviware.soapui.model.propertyexpansion.resolvers.MockRequestPropertyResolver;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.math.BigInteger;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConditionalMatchingRulesTest {

    /**
     * The limit of -1 keeps empty parts, so a|b gives [a, b] and a|| gives three values; an empty
     * text gives an empty list instead of a list with one empty string.
     */
    private static List<String> values(String text) {
        return text.isEmpty() ? List.of() : Arrays.asList(text.split("\\|", -1));
    }

    /**
     * Columns are operator, request values, valid values, case sensitivity, value type and the
     * expected outcome. For example, 1.50 equals 1.5 as NUMBER, ARRAY_TEXT equality depends on
     * order, CONTAINS on arrays ignores order, 4|6 is not LESS_THAN 5 because 6 is not, and a
     * non-numeric value is never GREATER_THAN. Only | splits values, so blue, red reaches the
     * matcher as a single value.
     */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "EQUALS; abc; ABC; false; TEXT; true",
            "EQUALS; abc; ABC; true; TEXT; false",
            "EQUALS; 1.50; 1.5; false; NUMBER; true",
            "EQUALS; TRUE; true; true; BOOLEAN; true",
            "EQUALS; a|b; a|b; true; ARRAY_TEXT; true",
            "EQUALS; a|b; b|a; true; ARRAY_TEXT; false",
            "NOT_EQUALS; abc; abd; true; TEXT; true",
            "EQUALS_ONE_OF; red; blue, red; true; TEXT; true",
            "EQUALS_ONE_OF; green; blue, red; true; TEXT; false",
            "EQUALS_NONE_OF; green; blue, red; true; TEXT; true",
            "CONTAINS; Hello World; world; false; TEXT; true",
            "CONTAINS; 1|2|3; 3|1; true; ARRAY_NUMBER; true",
            "DOES_NOT_CONTAIN; Hello; x; true; TEXT; true",
            "GREATER_THAN; 10; 9.5; true; NUMBER; true",
            "GREATER_THAN; abc; 1; true; NUMBER; false",
            "GREATER_THAN_OR_EQUAL_TO; 5; 5; true; NUMBER; true",
            "LESS_THAN; 4|6; 5; true; ARRAY_NUMBER; false",
            "LESS_THAN_OR_EQUAL_TO; 5; 5; true; NUMBER; true",
            "IS_EMPTY; ''; ''; true; TEXT; true",
            "IS_EMPTY; x; ''; true; TEXT; false",
            "IS_NOT_EMPTY; x; ''; true; TEXT; true",
            "EXISTS; x; ''; true; TEXT; true",
            "REGEXP; ORD-12; ord-\\d+; false; TEXT; true",
            "REGEXP; ORD-12; ord-\\d+; true; TEXT; false",
            "SIZE_OF; a|b|c; 3; true; ARRAY_TEXT; true",
            "SIZE_OF; a|b; [*,*,*]; true; ARRAY_TEXT; false",
    })
    void everyOperatorComparesTypedValues(String operator, String request, String valid, boolean caseSensitive, String type,
                                          boolean expected) {
        // Operator and type names are resolved with forString, so every name in the table must
        // match a config enum value.
        assertEquals(expected, new OperatorMatcher().isRequestValueMatchedWithValidValue(values(request),
                ConditionalMatchOperatorConfig.Enum.forString(operator), values(valid), caseSensitive,
                ConditionalMatchValueTypeConfig.Enum.forString(type)));
    }

    /**
     * Removal is recursive: with IGNORE_EMPTY_ARRAYS, c:[] goes but the object b that is now empty
     * stays, while IGNORE_EMPTY_OBJECTS also drops b once its only child is removed, which leaves
     * {}. Nulls are removed inside arrays too, and AUTO_CONVERT turns "true" and "12" into
     * literals but leaves "x" as a string.
     */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "IGNORE_NULL_VALUES; {\"a\":null,\"b\":[null,1]}; {\"b\":[1]}",
            "IGNORE_EMPTY_ARRAYS; {\"a\":[],\"b\":{\"c\":[]}}; {\"b\":{}}",
            "IGNORE_EMPTY_OBJECTS; {\"a\":{},\"b\":{\"c\":{}}}; {}",
            "IGNORE_EMPTY_STRINGS; {\"a\":\"\",\"b\":\"x\"}; {\"b\":\"x\"}",
            "AUTO_CONVERT_BOOLEANS_AND_NUMBERS; {\"a\":\"true\",\"b\":\"12\",\"c\":\"x\"}; {\"a\":true,\"b\":12,\"c\":\"x\"}",
    })
    void ignoreOptionsFilterTheBody(String option, String body, String filtered) {
        // Each row adds one option to the default configuration, so the expected body shows the
        // effect of that option alone.
        ConditionalMatchConfiguration configuration = ConditionalMatchConfiguration.createDefault();
        configuration.getConfigurationOptions().add(ConditionalMatchConfigurationOption.valueOf(option));
        assertEquals(filtered, new ConditionalMatchRequestFilter().filterJsonBody(body, configuration));
    }

    @Test
    void ignoringHeadersDropsThemAndOtherOptionsKeepThem() {
        ConditionalMatchConfiguration configuration = ConditionalMatchConfiguration.createDefault();
        ConditionalMatchRequestFilter filter = new ConditionalMatchRequestFilter();
        // The default configuration keeps headers; only IGNORE_HEADERS removes them.
        assertEquals(1, filter.filterHeaders(Map.of("A", List.of("1")), configuration).size());
        configuration.getConfigurationOptions().add(ConditionalMatchConfigurationOption.IGNORE_HEADERS);
        assertEquals(0, filter.filterHeaders(Map.of("A", List.of("1")), configuration).size());
    }

    /**
     * In JUnit's CsvSource an empty unquoted value becomes null, so the EXISTS row checks that a
     * null value is accepted, while the quoted ' ' row passes one blank space, which EQUALS_ONE_OF
     * rejects. The other rows show that NUMBER needs a number, array types need a JSON array whose
     * elements all have that type, REGEXP needs a pattern that compiles, and SIZE_OF rejects
     * negative sizes.
     */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "EQUALS; 42; NUMBER; true",
            "EQUALS; x42; NUMBER; false",
            "EQUALS; [\"a\", \"b\"]; ARRAY_TEXT; true",
            "EQUALS; [1, \"b\"]; ARRAY_NUMBER; false",
            "EQUALS; [true]; ARRAY_BOOLEAN; true",
            "EQUALS; yes; BOOLEAN; false",
            "EQUALS_ONE_OF; a, b; TEXT; true",
            "EQUALS_ONE_OF; ' '; TEXT; false",
            "GREATER_THAN; 1e3; TEXT; true",
            "REGEXP; (; TEXT; false",
            "SIZE_OF; 3; TEXT; true",
            "SIZE_OF; -1; TEXT; false",
            "EXISTS; ; TEXT; true",
    })
    void operatorValidatorsCheckValuesOfTheirType(String operator, String value, String type, boolean valid) {
        assertEquals(valid, Operator.valueOf(operator).getValidator().isValid(value, ConditionalMatchValueTypeConfig.Enum.forString(type)));
    }

    @Test
    void aHeaderWithTwoTextValuesKeepsThemThroughTheEditorModelAndBack() {
        // A header with two ARRAY_TEXT values is mapped into the editor model and then into a
        // fresh config; both values must come back as separate entries in their order.
        ConditionalMatchModelConfig stored = ConditionalMatchModelConfig.Factory.newInstance();
        stored.setName("tags");
        ConditionalMatchHeaderModelConfig header = stored.addNewHeader();
        header.setName("X-Tags");
        header.setOperator(ConditionalMatchOperatorConfig.EQUALS);
        header.addValue("a");
        header.addValue("b");
        header.setValueType(ConditionalMatchValueTypeConfig.ARRAY_TEXT);
        ConditionalMatchingModelMapper mapper = new ConditionalMatchingModelMapper();
        ConditionalMatchModelConfig saved = ConditionalMatchModelConfig.Factory.newInstance();
        mapper.mapToConditionalMatchModelConfig(mapper.mapFromConditionalMatchModelConfig(stored), saved);
        assertEquals(List.of("a", "b"), saved.getHeaderArray(0).getValueList());
    }

    @Test
    void dateDeltasShiftByEachUnitAndRejectUnknownOnes() {
        MockRequestPropertyResolver resolver = new MockRequestPropertyResolver();
        LocalDateTime start = LocalDateTime.of(2024, 5, 10, 12, 0);
        // Each signed amount applies with its unit: plus two days, minus three hours, plus 30 s
        // and plus 250 ms turn 12:00 into 09:00:30.250 two days later.
        assertEquals("2024-05-12 09:00:30.250", resolver.getFormatedDateWithDelta(start, "2D-3H30S250Ms", "yyyy-MM-dd HH:mm:ss.SSS"));
        // M means minutes here, so -1M turns 12:00 into 11:59; W is not a known unit and throws
        // IllegalArgumentException.
        assertEquals("10-05-2024 11:59", resolver.getFormatedDateWithDelta(start, "-1M", "dd-MM-yyyy HH:mm"));
        assertThrows(IllegalArgumentException.class, () -> resolver.getFormatedDateWithDelta(start, "2W", "dd-MM-yyyy"));
        // The request form parses the date with the given pattern first, so 10 shifted by -2D
        // gives 08 in the same format.
        assertEquals("08-05-2024", resolver.getFormattedRequestDateWithDelta("10-05-2024", "-2D", "dd-MM-yyyy"));
    }

    @Test
    void requestAndSignatureOfTheSameShapeHashAlike() {
        // The signature tree is items > [0] > sku, plus a tags item with no children. The request
        // adds tags before items and gives values to sku and to the tags array, yet both hashes
        // agree.
        ConditionalMatchSignatureModelConfig signature = ConditionalMatchSignatureModelConfig.Factory.newInstance();
        ConditionalMatchSignatureBodyItemModelConfig items = signature.addNewBodyItem();
        items.setName("items");
        ConditionalMatchSignatureBodyItemModelConfig first = items.addNewChild();
        first.setName("[0]");
        first.addNewChild().setName("sku");
        signature.addNewBodyItem().setName("tags");
        ConditionalMatchRequestTreeModel request = new ConditionalMatchRequestTreeModel();
        ConditionalMatchRequestBodyNodeModel itemList = ConditionalMatchRequestBodyNodeModel.createObjectOrArray("items");
        ConditionalMatchRequestBodyNodeModel item = ConditionalMatchRequestBodyNodeModel.createArrayObjectItem(0);
        item.addChild(ConditionalMatchRequestBodyNodeModel.createSimpleItem("sku", "A1"));
        itemList.addChild(item);
        ConditionalMatchRequestBodyNodeModel tags = ConditionalMatchRequestBodyNodeModel.createObjectOrArray("tags");
        tags.addChild(ConditionalMatchRequestBodyNodeModel.createArraySimpleItem(0, "new"));
        request.getBody().addChild(tags);
        request.getBody().addChild(itemList);

        // countRequestHash returns a long, so it is wrapped in a BigInteger to compare it with the
        // signature hash.
        BigInteger signatureHash = ConditionalMatchHashService.countSignatureHash(Optional.of(new AttributeSortedSignature(signature)));
        assertEquals(signatureHash, BigInteger.valueOf(ConditionalMatchHashService.countRequestHash(request)));
        // An extra field in the array item changes the shape, so the hashes no longer agree.
        item.addChild(ConditionalMatchRequestBodyNodeModel.createSimpleItem("price", "3"));
        assertNotEquals(signatureHash, BigInteger.valueOf(ConditionalMatchHashService.countRequestHash(request)));
        // An absent signature has no hash and gives null.
        assertEquals(null, ConditionalMatchHashService.countSignatureHash(Optional.empty()));
    }
}
