/*
 * Joins a request path and a typed default into the expansion text; e.g. path a.b with default
 * #Integer#42 gives ${#MockRequest#a.b;?:#Integer#42}.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings;

/**
 * Writes the expansion of a request value: "${#MockRequest#path;?:default}", where the default
 * is the response's value with its type prefix.
 */
public class MagicStringBuilder {

    public String build(String path, String typedDefaultValue) {
        return "${#MockRequest#" + path + ";?:" + typedDefaultValue + "}";
    }
}
