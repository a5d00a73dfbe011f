/*
 * Helpers for the JSON magic-string code. keyPath escapes an object key into a bracketed JSONPath
 * segment. mapToStringWithType turns a JSON leaf into a string prefixed by its ValueType, and
 * mapToJsonNodeWithType turns such a string back into a node. The static block builds, once, a
 * regex that matches any string starting with one of the ValueType prefixes; the reverse mapping
 * uses it to decide whether to strip a prefix.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Pattern;

public class JsonStringUtils {
    private static final String TYPED_STRING_PREFIX_REGEX;
    
    static {
        // Builds ^(p1|p2|...).* from every ValueType prefix. Each prefix is quoted so that its
        // characters match literally.
        StringBuilder regexBuilder = new StringBuilder();
        regexBuilder.append("^(");
        
        for (ValueType type : ValueType.values()) {
            regexBuilder.append(Pattern.quote(type.getPrefix())).append("|");
        }
        
        // Removes the trailing "|" left by the loop before the group is closed.
        regexBuilder.setLength(regexBuilder.length() - 1);
        regexBuilder.append(").*");
        
        TYPED_STRING_PREFIX_REGEX = regexBuilder.toString();
    }
    
    /**
     * Writes a JSON object key as a bracketed path segment, e.g. "a.b" gives "['a.b']", so the key
     * is never read as a path expression.
     */
    public static String keyPath(final String key) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled again; for example, the key it's becomes ['it\'s'].
        return "['" + key.replace("\\", "\\\\").replace("'", "\\'") + "']";
    }

    public static String mapToStringWithType(JsonNode node) {
        String stringWithType;
        
        if (node.isBoolean()) {
            stringWithType = ValueType.BOOLEAN.getPrefix() + node.asBoolean();
        } else if (node.isInt()) {
            stringWithType = ValueType.INTEGER.getPrefix() + node.asInt();
        } else if (node.isDouble()) {
            stringWithType = ValueType.DOUBLE.getPrefix() + node.asDouble();
        } else if (node.isLong()) {
            stringWithType = ValueType.LONG.getPrefix() + node.asLong();
        } else if (node.isBigDecimal()) {
            stringWithType = ValueType.BIGDECIMAL.getPrefix() + node.decimalValue();
        } else if (node.isBigInteger()) {
            stringWithType = ValueType.BIGINTEGER.getPrefix() + node.bigIntegerValue();
        } else if (node.isNull()) {
            // A JSON null becomes the NULL prefix followed by "null".
            stringWithType = ValueType.NULL.getPrefix() + node.asText();
        } else {
            // Text and any other remaining nodes take this branch with their asText value.
            stringWithType = node.asText();
       
            // don't insert String type prefix if the magic string is empty
            if (!stringWithType.isEmpty()) {
                stringWithType = ValueType.STRING.getPrefix() + node.asText();
            }
        }
        
        return stringWithType;
    }

    public static JsonNode mapToJsonNodeWithType(String stringWithType) {
        // Which type the string has is decided by ValueType.fromString.
        ValueType type = ValueType.fromString(stringWithType);
        
        String value = stringWithType;
        
        // The prefix is stripped only when the string starts with a known prefix; DOTALL lets .*
        // cross line breaks, so values that span several lines still match. For example, the
        // INTEGER prefix followed by "42" leaves "42".
        if (Pattern.compile(TYPED_STRING_PREFIX_REGEX, Pattern.DOTALL).matcher(stringWithType).matches()) {
            value = stringWithType.substring(type.getPrefix().length());
        }
        
        switch(type) {
        case BOOLEAN:
            // Boolean.parseBoolean gives true only for "true" in any case and false for anything
            // else. The numeric parsers below throw NumberFormatException on text they cannot
            // read.
            return JsonNodeFactory.instance.booleanNode(Boolean.parseBoolean(value));
        case INTEGER:
            return JsonNodeFactory.instance.numberNode(Integer.parseInt(value));
        case LONG:
            return JsonNodeFactory.instance.numberNode(Long.parseLong(value));
        case DOUBLE:
            return JsonNodeFactory.instance.numberNode(Double.parseDouble(value));
        case BIGDECIMAL:
            return JsonNodeFactory.instance.numberNode(new BigDecimal(value));
        case BIGINTEGER:
            return JsonNodeFactory.instance.numberNode(new BigInteger(value));
        case NULL:
            // The text after the prefix is ignored for nulls.
            return JsonNodeFactory.instance.nullNode();
        case STRING:
        default:
            // When no prefix matched, value is the whole input, so an untagged string becomes a
            // text node unchanged.
            return JsonNodeFactory.instance.textNode(value);
        }
    }
}
