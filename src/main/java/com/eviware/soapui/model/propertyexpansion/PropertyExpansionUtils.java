/*
 * Two helpers share this class: the global property lookup that PropertyExpander uses for #Global#
 * names, and extraction of ${...} references from a bean's text property. Extraction uses the same
 * brace matching as expansion.
 */
package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers around property expansions.
 */
public final class PropertyExpansionUtils {

    private PropertyExpansionUtils() {
    }

    /**
     * The global properties are the JVM's system properties; null for a name that is not set.
     */
    public static String getGlobalProperty(String name) {
        return System.getProperty(name);
    }

    /**
     * The expansions in the text value of the target's bean property, outermost ones, in order.
     */
    public static List<PropertyExpansion> extractPropertyExpansions(ModelItem modelItem, Object target,
            String propertyName) {
        String value;
        try {
            // Invokes the getter found by JavaBeans introspection; its result must be a String, or
            // the cast throws ClassCastException.
            value = (String) new PropertyDescriptor(propertyName, target.getClass()).getReadMethod().invoke(target);
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            // Failed introspection, an inaccessible getter or a getter that throws all become
            // IllegalArgumentException, with the cause kept.
            throw new IllegalArgumentException("No text property " + propertyName + " in " + target, e);
        }
        List<PropertyExpansion> result = new ArrayList<>();
        // A null value gives an empty list.
        int start = value == null ? -1 : value.indexOf("${");
        while (start >= 0) {
            // findEnd is shared with expansion, so nested references stay inside their outer one
            // and are not listed on their own. An unclosed "${" ends the scan.
            int end = PropertyExpander.findEnd(value, start + 2);
            if (end < 0) {
                break;
            }
            // The text includes "${" and the closing '}'. Example: "a${x}b${y${z}}" gives "${x}"
            // and then "${y${z}}".
            String expansion = value.substring(start, end + 1);
            result.add(new PropertyExpansion() {
                @Override
                public String toString() {
                    return expansion;
                }
            });
            // The scan restarts after the closing brace, which is what keeps inner references out
            // of the list.
            start = value.indexOf("${", end + 1);
        }
        return result;
    }
}
