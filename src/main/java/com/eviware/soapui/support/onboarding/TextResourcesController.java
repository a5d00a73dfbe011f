/*
 * Loads each fragment of the tour's popup page from the class path on first request and caches it
 * in a concurrent map keyed by the Resource constant. Each Resource constant names a file under
 * /onboarding/. clear empties the cache, so the next request reads the file again.
 */
package com.eviware.soapui.support.onboarding;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The texts the tour's popup page is made of, read from /onboarding/ once and kept until cleared.
 */
public final class TextResourcesController {
    private static final Map<Resource, String> TEXTS = new ConcurrentHashMap<>();

    private TextResourcesController() {
    }

    public static String getTextResource(Resource resource) {
        // computeIfAbsent reads a missing text only once, even with concurrent callers. If read
        // throws, nothing is cached and the exception reaches the caller.
        return TEXTS.computeIfAbsent(resource, TextResourcesController::read);
    }

    public static void clear() {
        TEXTS.clear();
    }

    private static String read(Resource resource) {
        try (InputStream in = TextResourcesController.class.getResourceAsStream("/onboarding/" + resource.file)) {
            // The text is decoded as UTF-8 whatever the platform charset, and the try block closes
            // the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public enum Resource {
        PAGE("page.html"),
        LIGHT_STYLE("light-style.css"),
        DARK_STYLE("dark-style.css"),
        START_PROGRESS_ELEMENT("start-progress.html"),
        DONE_PROGRESS_ELEMENT("done-progress.html"),
        CURRENT_PROGRESS_ELEMENT("current-progress.html"),
        FUTURE_PROGRESS_ELEMENT("future-progress.html"),
        LAST_PROGRESS_ELEMENT("last-progress.html"),
        DARK_START_PROGRESS_ELEMENT("dark-start-progress.html"),
        DARK_DONE_PROGRESS_ELEMENT("dark-done-progress.html"),
        DARK_CURRENT_PROGRESS_ELEMENT("dark-current-progress.html"),
        DARK_FUTURE_PROGRESS_ELEMENT("dark-future-progress.html"),
        DARK_LAST_PROGRESS_ELEMENT("dark-last-progress.html"),
        PROJECT_IMG("project.svg"),
        TEST_SUITE_IMG("test-suite.svg"),
        TEST_CASE_IMG("test-case.svg"),
        REPORT_IMG("report.svg");

        /**
         * The file name relative to /onboarding/, so PAGE reads /onboarding/page.html.
         */
        private final String file;

        Resource(String file) {
            this.file = file;
        }
    }
}
