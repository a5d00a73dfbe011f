/*
 * Collects files in a concurrent set and deletes them all from one shutdown hook. The hook is
 * registered when the class is first used. A file added twice is kept once, and files can be
 * registered from any thread.
 */
package com.welvitro.ready.util;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

/**
 * Deletes files and folders, with their content, when the program exits.
 */
public final class FileRemover {
    private static final Set<File> files = ConcurrentHashMap.newKeySet();

    static {
        // The import makes this Commons IO's deleteQuietly rather than this package's own
        // FileUtils. deleteQuietly removes folders with their content and ignores failures.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> files.forEach(FileUtils::deleteQuietly),
                "FileRemover"));
    }

    private FileRemover() {
    }

    public static void addFileToDelete(File file) {
        files.add(file);
    }
}
