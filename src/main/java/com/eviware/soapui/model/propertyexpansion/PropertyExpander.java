package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.propertyexpansion.resolvers.PropertyResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Expands {@code ${name}} in a text. Nested expansions are expanded first; a name is then given to
 * the registered resolvers in turn, then looked up as {@code #System#name}, {@code #Env#name},
 * {@code #Global#name} or as a property of the context. A name nothing resolves expands to "".
 */
public final class PropertyExpander {
    private static final List<PropertyResolver> resolvers = new CopyOnWriteArrayList<>();

    private PropertyExpander() {
    }

    public static void addResolver(PropertyResolver resolver) {
        resolvers.add(resolver);
    }

    public static String expandProperties(PropertyExpansionContext context, String content) {
        if (content == null || !content.contains("${")) {
            return content;
        }
        StringBuilder result = new StringBuilder();
        int position = 0;
        int start;
        while ((start = content.indexOf("${", position)) >= 0) {
            int end = findEnd(content, start + 2);
            if (end < 0) {
                break;
            }
            result.append(content, position, start);
            String name = expandProperties(context, content.substring(start + 2, end));
            String value = resolve(context, name);
            result.append(value == null ? "" : value);
            position = end + 1;
        }
        return result.append(content.substring(position)).toString();
    }

    private static int findEnd(String content, int from) {
        int depth = 0;
        for (int i = from; i < content.length(); i++) {
            if (content.startsWith("${", i)) {
                depth++;
                i++;
            } else if (content.charAt(i) == '}') {
                if (depth == 0) {
                    return i;
                }
                depth--;
            }
        }
        return -1;
    }

    private static String resolve(PropertyExpansionContext context, String name) {
        for (PropertyResolver resolver : resolvers) {
            String value = resolver.resolveProperty(context, name, false);
            if (value != null) {
                return value;
            }
        }
        if (name.startsWith("#System#")) {
            return System.getProperty(name.substring(8));
        }
        if (name.startsWith("#Env#")) {
            return System.getenv(name.substring(5));
        }
        if (name.startsWith("#Global#")) {
            return PropertyExpansionUtils.getGlobalProperty(name.substring(8));
        }
        Object value = context == null ? null : context.getProperty(name);
        return value == null ? null : value.toString();
    }
}
