/*
 * mapLineNumber walks a Jackson token stream once, keeping a stack of the open objects and arrays,
 * and records a NodeRange for every value under its JSON pointer. Scalars are recorded as they are
 * read, and containers when they close, after all their members. Array elements take their index
 * from a counter in their container, and object members take the last field name, escaped by
 * processNodeName.
 */
package com.eviware.soapui.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each node of a JSON or YAML document, by its JSON pointer, to the lines it spans. A member
 * of an object starts on the line of its name.
 */
public class JsonLineNumberMapper {

    /**
     * The name as a JSON pointer segment: "~" becomes "~0" and "/" becomes "~1", so "/pets" gives
     * "~1pets".
     */
    public static String processNodeName(String name) {
        // The order matters: "~" is replaced first, because otherwise the "~" produced for "/"
        // would itself become "~0" and "/" would turn into "~01".
        return name.replace("~", "~0").replace("/", "~1");
    }

    /**
     * Reads the parser to the end. In YAML a container ends on the line of its last value; in JSON
     * on the line of its closing bracket.
     */
    public Map<JsonPointer, NodeRange> mapLineNumber(JsonParser parser, boolean isYaml) throws IOException {
        Map<JsonPointer, NodeRange> lines = new HashMap<>();
        Deque<Container> containers = new ArrayDeque<>();
        // The last field name and its line, used by the next value when that value's container is
        // an object.
        String name = null;
        int nameLine = 0;
        // The line of the last scalar, or of the last JSON container end; in YAML a closing
        // container takes this as its end line.
        int lastLine = 0;
        JsonToken token;
        while ((token = parser.nextToken()) != null) {
            int line = parser.currentTokenLocation().getLineNr();
            // A field name is not a node of its own; it is remembered for the value that follows
            // it.
            if (token == JsonToken.FIELD_NAME) {
                name = parser.currentName();
                nameLine = line;
                continue;
            }
            if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
                Container container = containers.pop();
                // For example, in the JSON {, "a": [, 1, ], } spread over five lines, /a/0 gets
                // 3–3, /a gets 2–4 (2–3 in YAML) and the root gets 1–5.
                lines.put(JsonPointer.compile(container.pointer), new NodeRange(container.startLine, isYaml ? lastLine : line));
                // In YAML lastLine is left at the last value's line, so every enclosing container
                // that closes next ends on that same line.
                lastLine = isYaml ? lastLine : line;
                continue;
            }
            Container parent = containers.peek();
            String pointer;
            int startLine = line;
            if (parent == null) {
                // A value with no open container is the root, and its pointer is the empty string.
                pointer = "";
            } else if (parent.array) {
                // The element takes the array's current count as its index, and the count then
                // goes up, so a third element gets "/2".
                pointer = parent.pointer + "/" + parent.size++;
            } else {
                pointer = parent.pointer + "/" + processNodeName(name);
                // A member starts on its name's line, so a value written on the line after its key
                // still starts at the key's line.
                startLine = nameLine;
            }
            if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                // A container is recorded only when it closes, once its end line is known.
                containers.push(new Container(pointer, token == JsonToken.START_ARRAY, startLine));
            } else {
                lines.put(JsonPointer.compile(pointer), new NodeRange(startLine, line));
                lastLine = line;
            }
        }
        return lines;
    }

    /**
     * One open container: its pointer, whether it is an array, the line it starts on and, for
     * arrays, how many elements have been seen.
     */
    private static class Container {
        final String pointer;
        final boolean array;
        final int startLine;
        /**
         * Counts the array elements seen so far; objects never use it.
         */
        int size;

        Container(String pointer, boolean array, int startLine) {
            this.pointer = pointer;
            this.array = array;
            this.startLine = startLine;
        }
    }
}
