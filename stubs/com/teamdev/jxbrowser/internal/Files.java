package com.teamdev.jxbrowser.internal;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.file.PathUtils;

/**
 * Stand-in for the one file helper of an embedded browser library that is not served: deletes a
 * directory with everything in it.
 */
public final class Files {

    private Files() {
    }

    public static void deleteDir(Path directory) throws IOException {
        PathUtils.deleteDirectory(directory);
    }
}
