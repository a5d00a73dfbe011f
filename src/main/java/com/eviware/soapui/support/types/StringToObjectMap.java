/*
 * A plain HashMap with String keys and values of any type; it adds no behaviour, and iteration
 * order is unspecified.
 */
package com.eviware.soapui.support.types;

import java.util.HashMap;

public class StringToObjectMap extends HashMap<String, Object> {
}
