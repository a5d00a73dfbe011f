/*
 * Decides from the first and last non-whitespace characters alone whether text looks like a JSON
 * object or array; nothing between them is parsed.
 */
package com.eviware.soapui.support;

/**
 * Quick checks of JSON text.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * True for text that is framed as a JSON object or array; the content is not parsed.
     */
    public static boolean seemsToBeJson(String content) {
        if (content == null) {
            return false;
        }
        String text = content.trim();
        // Since && binds tighter than ||, the brackets must match in kind: "{ ... ]" gives false,
        // and so do a lone "{" and text that is empty after trimming.
        return text.startsWith("{") && text.endsWith("}") || text.startsWith("[") && text.endsWith("]");
    }
}
