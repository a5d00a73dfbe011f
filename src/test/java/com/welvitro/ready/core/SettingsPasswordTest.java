/*
 * Checks the password-protected settings file. FileSettings encrypts it once setPassword is
 * called, ApplicationEnvironment.init asks for the password through a dialog, and a -v value
 * passed to CmdLineRunner opens it without an answered prompt. The test runs under the TempHome
 * extension, and any registered command-line runner is cleared before and after. Each init that
 * should prompt is paired with dialog answers started before it.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.TempHome;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.click;
import static com.eviware.soapui.DialogAnswers.type;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ExtendWith(TempHome.class)
class SettingsPasswordTest {

    @AfterEach
    void noCommandLine() {
        RuntimeEnvironment.setCmdLineRunner(null);
    }

    /**
     * init is expected to wait on the password dialog, so answers must already be polling. All of
     * them must finish within 10 seconds.
     */
    private static void init(CompletableFuture<Void> answered) throws Exception {
        ApplicationEnvironment.init();
        answered.get(10, TimeUnit.SECONDS);
    }

    @Test
    void encryptedSettingsAskForThePasswordAgainUntilRightOrCancelled() throws Exception {
        RuntimeEnvironment.setCmdLineRunner(null);
        Path file = ApplicationEnvironment.getSettingsFolder().resolve(ApplicationEnvironment.SETTINGS_FILE);
        FileSettings written = new FileSettings(file);
        written.setString("Test@name", "kept secret");
        written.setPassword("right".toCharArray());
        // Kept so the Cancel case can compare the file byte for byte.
        byte[] encrypted = Files.readAllBytes(file);
        // ISO-8859-1 maps every byte to one char, so any byte sequence decodes and can be searched
        // for the plain value.
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("kept secret"));

        // After Cancel the stored value is unreadable. Writing another key still leaves the file
        // byte-identical, so a locked file is not overwritten.
        init(answer(click("Cancel")));
        assertNull(ApplicationEnvironment.getSettings().getString("Test@name", null));
        ApplicationEnvironment.getSettings().setString("Test@other", "changed");
        assertArrayEquals(encrypted, Files.readAllBytes(file));

        // After "wrong" the dialog is shown again, and "right" unlocks it. That makes two answers
        // in order.
        init(answer(type("wrong", "OK"), type("right", "OK")));
        assertEquals("kept secret", ApplicationEnvironment.getSettings().getString("Test@name", null));
        ApplicationEnvironment.getSettings().setString("Test@added", "also secret");
        // A fresh reader shows that the value added through the unlocked environment was saved
        // encrypted with the same password.
        FileSettings reread = new FileSettings(file);
        assertTrue(reread.isLocked());
        assertFalse(reread.unlock("wrong".toCharArray()));
        assertTrue(reread.unlock("right".toCharArray()));
        assertEquals("also secret", reread.getString("Test@added", null));

        // The password is passed with -v. The init that follows starts no dialog answer and still
        // reads the value added above.
        new CmdLineRunner().run(new String[] {"-v", "right"});
        ApplicationEnvironment.init();
        assertEquals("also secret", ApplicationEnvironment.getSettings().getString("Test@added", null));
    }
}
