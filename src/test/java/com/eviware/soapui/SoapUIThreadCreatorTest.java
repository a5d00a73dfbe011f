/*
 * Checks how the thread factory names its threads and which context class loader it gives them,
 * both before and after the application environment starts. The test points user.home at a
 * temporary folder and sets the current thread's context loader to an empty loader. It then shuts
 * the environment down and creates threads from two factories. The finally block shuts the
 * environment down again and restores both the loader and the property.
 */
package com.eviware.soapui;

import com.welvitro.ready.core.ApplicationEnvironment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SoapUIThreadCreatorTest {
    /**
     * Group 1 is a number per factory and group 2 counts the threads of that factory; group 1 is
     * only ever compared between threads, never against a fixed value.
     */
    private static final Pattern NAME = Pattern.compile("SoapUI-creator-(\\d+)-thread-(\\d+)");

    @TempDir
    Path home;

    /**
     * Fails with the thread's name as the message unless the whole name matches NAME, so callers
     * can read groups without getting an unmatched matcher.
     */
    private static Matcher name(Thread thread) {
        Matcher m = NAME.matcher(thread.getName());
        assertTrue(m.matches(), thread.getName());
        return m;
    }

    @Test
    void namesThreadsPerFactoryAndGivesThemTheExtensionClassLoader() throws Exception {
        String oldHome = System.getProperty("user.home");
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        // With a null parent this loader sees only bootstrap classes and is a distinct instance,
        // so the identity checks below can tell it apart from the extension loader.
        ClassLoader other = new URLClassLoader(new URL[0], null);
        System.setProperty("user.home", home.toString());
        try {
            Thread.currentThread().setContextClassLoader(other);
            // With the environment down, a1 is expected to inherit the caller's context loader,
            // which here is other.
            ApplicationEnvironment.shutdown();
            SoapUIThreadCreator a = new SoapUIThreadCreator();
            SoapUIThreadCreator b = new SoapUIThreadCreator();
            Thread a1 = a.newThread(() -> { });
            assertSame(other, a1.getContextClassLoader());

            ApplicationEnvironment.init();
            Thread a2 = a.newThread(() -> { });
            Thread b1 = b.newThread(() -> { });
            assertSame(ApplicationEnvironment.getSoapUICore().getExtensionClassLoader(), a2.getContextClassLoader());
            assertNotEquals(other, a2.getContextClassLoader());

            // a1 and a2 come from factory a, so they share group 1 and count 1 then 2; b1 gets a
            // different group 1 and starts again at 1.
            assertEquals(name(a1).group(1), name(a2).group(1));
            assertNotEquals(name(a1).group(1), name(b1).group(1));
            assertEquals("1", name(a1).group(2));
            assertEquals("2", name(a2).group(2));
            assertEquals("1", name(b1).group(2));
        } finally {
            ApplicationEnvironment.shutdown();
            Thread.currentThread().setContextClassLoader(oldLoader);
            System.setProperty("user.home", oldHome);
        }
    }
}
