/*
 * Checks three things about ZipUtils. Zipping a folder keeps its contents, writing a map of line
 * lists produces one entry per key, and entry-name validation refuses names that resolve outside
 * the target directory. A small reader turns a zip back into a name-to-text map so each result can
 * be compared in a single assertion.
 */
package com.eviware.soapui.support;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ZipUtilsTest {
    @TempDir
    Path dir;

    /**
     * Every entry's bytes are decoded as UTF-8, so a directory entry would show up here as a name
     * with an empty value.
     */
    private Map<String, String> read(Path zip) throws IOException {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    void zipsFolderAndMapAndRestoresContent() throws Exception {
        Path docs = Files.createDirectories(dir.resolve("docs/sub"));
        Files.writeString(docs.resolve("y.txt"), "why");
        Files.writeString(dir.resolve("docs/x.txt"), "ex");
        Path zip = dir.resolve("out.zip");

        ZipUtils.zipFolder(dir.resolve("docs").toString(), zip.toString());
        // The exact map shows that names are prefixed with the zipped folder's own name, use
        // forward slashes, and that no separate directory entries are written.
        assertEquals(Map.of("docs/x.txt", "ex", "docs/sub/y.txt", "why"), read(zip));

        Map<String, List<Object>> data = new LinkedHashMap<>();
        data.put("a.txt", new ArrayList<>(List.of("a", 1)));
        // The same zip path is written again, and the old entries must be gone afterwards.
        ZipUtils.makeZipFileFrom(zip.toString(), data);
        // Each list element is written on its own line in its string form, so "a" and 1 give
        // "a\n1\n".
        assertEquals(Map.of("a.txt", "a\n1\n"), read(zip));
    }

    @Test
    void rejectsEntriesOutsideTheTarget() throws IOException {
        Path out = Files.createDirectories(dir.resolve("out"));
        assertDoesNotThrow(() -> ZipUtils.validateZipEntry(out.toString(), "sub/ok.txt"));
        assertThrows(IOException.class, () -> ZipUtils.validateZipEntry(out.toString(), "../x"));
        // The path dir/outside/x begins with the text of dir/out. The check must therefore compare
        // whole path components, not string prefixes.
        assertThrows(IOException.class, () -> ZipUtils.validateZipEntry(out.toString(), "../outside/x"));
    }
}
