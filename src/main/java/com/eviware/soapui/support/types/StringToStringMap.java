/*
 * A plain HashMap from String keys to String values; it adds no behaviour, and iteration order is
 * unspecified.
 */
package com.eviware.soapui.support.types;

import java.util.HashMap;

public class StringToStringMap extends HashMap<String, String> {
}
