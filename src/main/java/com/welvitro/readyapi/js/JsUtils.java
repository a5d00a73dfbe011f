/*
 * Copies script values into Java lists, maps and plain values. wrapJsObject chooses the thread,
 * and wrap does the recursive copy, switching to the JavaFX thread when a script object must be
 * read from elsewhere.
 */
package com.welvitro.readyapi.js;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import netscape.javascript.JSObject;

/**
 * Turns values that page scripts hand to Java into plain Java values.
 */
public final class JsUtils {

    private JsUtils() {
    }

    /**
     * Null and undefined become null, arrays lists and other objects maps of their own properties,
     * converted in depth; strings, numbers and booleans stay. Script objects are read on the JavaFX
     * thread, which a caller on another thread waits for.
     */
    public static Object wrapJsObject(Object value) {
        // Values that are not script objects need no engine access, so only a script object read
        // off the JavaFX thread is handed over. On the JavaFX thread the copy runs directly, since
        // waiting there for a queued task would never finish.
        if (!(value instanceof JSObject) || Platform.isFxApplicationThread()) {
            return wrap(value);
        }
        FutureTask<Object> task = new FutureTask<>(() -> wrap(value));
        Platform.runLater(task);
        try {
            // Blocks until the JavaFX thread has run the copy.
            return task.get();
        } catch (InterruptedException e) {
            // An interrupted wait restores the flag and returns null, the same result as an
            // undefined value.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            // A failure inside the copy comes back as an IllegalStateException carrying the
            // original cause.
            throw new IllegalStateException(e.getCause());
        }
    }

    private static Object wrap(Object value) {
        // A Java string whose text is undefined also becomes null.
        if (value == null || "undefined".equals(value)) {
            return null;
        }
        if (!(value instanceof JSObject object)) {
            return value;
        }
        // The test runs in the script engine with this bound to the object.
        if (Boolean.TRUE.equals(object.eval("Array.isArray(this)"))) {
            List<Object> list = new ArrayList<>();
            // The length may arrive as any Number type, so intValue is taken.
            int length = ((Number) object.getMember("length")).intValue();
            for (int i = 0; i < length; i++) {
                list.add(wrap(object.getSlot(i)));
            }
            return list;
        }
        // Own property names include non-enumerable ones, and the map keeps their order. Values
        // are copied recursively.
        JSObject names = (JSObject) object.eval("Object.getOwnPropertyNames(this)");
        Map<String, Object> map = new LinkedHashMap<>();
        int length = ((Number) names.getMember("length")).intValue();
        for (int i = 0; i < length; i++) {
            String name = (String) names.getSlot(i);
            map.put(name, wrap(object.getMember(name)));
        }
        return map;
    }
}
