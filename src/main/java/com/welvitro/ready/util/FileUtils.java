/*
 * Cleans file names of the characters that common file systems reject.
 */
package com.welvitro.ready.util;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Replaces the characters that file names may not hold on common systems.
     */
    public static String escapeForbiddenCharacters(String fileName, String replacement) {
        // With the replacement _ the name a/b:c becomes a_b_c. A $ or backslash in the replacement
        // keeps replaceAll's special meaning.
        return fileName.replaceAll("[\\\\/:*?\"<>|]", replacement);
    }
}
