/*
 * Expands ${...} references in text. expandProperties scans left to right, and findEnd finds the
 * brace that closes each reference while counting nested ones. The name between the braces is
 * itself expanded first, then resolve turns it into a value. Resolvers added through addResolver
 * are shared by all callers and tried first, in the order they were added. PropertyExpansionUtils
 * uses findEnd to find the same references.
 */
package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.propertyexpansion.resolvers.PropertyResolver;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Expands {@code ${name}} in a text. Nested expansions are expanded first; a name is then given to
 * the registered resolvers in turn, then looked up as {@code #System#name}, {@code #Env#name},
 * {@code #Global#name} or as a property of the context. With a model item in the context,
 * {@code #Project#name} is a property of its project and {@code step#name} one of the step of that
 * name in its test case. A name nothing resolves expands to "".
 */
public final class PropertyExpander {
    /**
     * Copy-on-write, so a resolver can be added while another thread loops over the list in
     * resolve; each loop sees a snapshot.
     */
    private static final List<PropertyResolver> resolvers = new CopyOnWriteArrayList<>();

    private PropertyExpander() {
    }

    public static void addResolver(PropertyResolver resolver) {
        resolvers.add(resolver);
    }

    public static String expandProperties(ModelItem modelItem, String content) {
        return expandProperties(new DefaultPropertyExpansionContext(modelItem), content);
    }

    public static String expandProperties(PropertyExpansionContext context, String content) {
        // Null, and text with no "${", come back as the same object and no new string is built.
        if (content == null || !content.contains("${")) {
            return content;
        }
        StringBuilder result = new StringBuilder();
        int position = 0;
        int start;
        // Example: "a${x}b" with x set to 1. start is 1 and findEnd gives 4. "a" is appended, the
        // name "x" resolves to "1" and position becomes 5. The tail "b" then gives "a1b".
        while ((start = content.indexOf("${", position)) >= 0) {
            int end = findEnd(content, start + 2);
            // An unclosed "${" stops the scan. Everything from position onward, that "${"
            // included, is then appended unchanged.
            if (end < 0) {
                break;
            }
            result.append(content, position, start);
            // The inner text is expanded first, so "${a${b}}" with b set to 1 looks up the name
            // "a1".
            String name = expandProperties(context, content.substring(start + 2, end));
            String value = resolve(context, name);
            // A name that nothing resolves leaves no text behind.
            result.append(value == null ? "" : value);
            position = end + 1;
        }
        return result.append(content.substring(position)).toString();
    }

    /**
     * Returns the index of the '}' that closes a reference whose name starts at from, or -1 when
     * there is none. Each "${" inside raises depth and skips its '{', and each '}' lowers depth; a
     * '}' at depth zero is the match. A lone '{' is not counted. Example: from 2 in "${a${b}}",
     * the "${" at 3 gives depth 1, the '}' at 6 brings it back to 0, and the '}' at 7 is returned.
     */
    static int findEnd(String content, int from) {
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

    /**
     * Sources are tried in a fixed order: resolvers, then the #System#, #Env# and #Global#
     * prefixes, then model-item properties, then context properties. The first non-null value
     * wins, so a resolver can shadow every later source.
     */
    private static String resolve(PropertyExpansionContext context, String name) {
        for (PropertyResolver resolver : resolvers) {
            // globalOverride is always passed as false here.
            String value = resolver.resolveProperty(context, name, false);
            if (value != null) {
                return value;
            }
        }
        if (name.startsWith("#System#")) {
            // 8 and 5 are the lengths of "#System#" and "#Env#" (and "#Global#" is also 8). A
            // prefixed name returns straight away even when its value is null, so the context is
            // never consulted for it.
            return System.getProperty(name.substring(8));
        }
        if (name.startsWith("#Env#")) {
            return System.getenv(name.substring(5));
        }
        if (name.startsWith("#Global#")) {
            return PropertyExpansionUtils.getGlobalProperty(name.substring(8));
        }
        // A null context skips both the model-item and the context lookups, giving null.
        TestProperty property = context == null ? null : findModelItemProperty(context.getModelItem(), name);
        if (property != null) {
            return property.getValue();
        }
        Object value = context == null ? null : context.getProperty(name);
        return value == null ? null : value.toString();
    }

    private static TestProperty findModelItemProperty(ModelItem modelItem, String name) {
        // Searching from index 1 skips a leading '#', so "#Project#x" gives 8 and "step#x" gives
        // 4. A name with no such '#' is a plain context name.
        int separator = name.indexOf('#', 1);
        if (modelItem == null || separator < 0) {
            return null;
        }
        Object holder = null;
        if (name.startsWith("#Project#")) {
            holder = findAncestor(modelItem, Project.class);
        } else if (!name.startsWith("#")) {
            TestCase testCase = findAncestor(modelItem, TestCase.class);
            String stepName = name.substring(0, separator);
            // When several steps share the name, the first in list order is used. With no
            // enclosing test case the holder is null.
            holder = testCase == null ? null : testCase.getTestStepList().stream()
                    .filter(step -> stepName.equals(step.getName())).findFirst().orElse(null);
        }
        // A holder that is not a TestPropertyHolder, or a missing property, gives null. The
        // property name is everything after the separator, so "step#a#b" asks for "a#b".
        return holder instanceof TestPropertyHolder propertyHolder
                ? propertyHolder.getProperty(name.substring(separator + 1)) : null;
    }

    /**
     * Walks up getParent starting from the item itself, so an item already of the type is returned
     * as is. Returns null when no ancestor matches.
     */
    private static <T> T findAncestor(ModelItem modelItem, Class<T> type) {
        for (ModelItem item = modelItem; item != null; item = item.getParent()) {
            if (type.isInstance(item)) {
                return type.cast(item);
            }
        }
        return null;
    }
}
