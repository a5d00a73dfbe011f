/*
 * Checks that the preferences dialog stores its page values only on OK, and that those values come
 * back after the environment restarts. Setup starts the environment on a temporary user.home, so
 * settings are read from and written to that folder. All dialog building and clicking happens on
 * the event thread.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.model.settings.Settings;
import com.welvitro.ready.core.ApplicationEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PreferencesActionTest {
    @TempDir
    Path home;
    private String userHome;

    @BeforeEach
    void startEnvironment() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        ApplicationEnvironment.init();
    }

    @AfterEach
    void stopEnvironment() {
        ApplicationEnvironment.shutdown();
        System.setProperty("user.home", userHome);
    }

    /**
     * Returns the form panel of the page selected in the dialog's GroupedPrefsList, which is the
     * page shown when the dialog opens; find returns the first component of the given class.
     */
    private static Container openPage(JDialog dialog) {
        return find(dialog, GroupedPrefsList.class).getSelected().getForm().getPanel();
    }

    private static void press(JDialog dialog, String button) {
        button(dialog, button).doClick();
    }

    @Test
    void okStoresThePageValuesWhichComeBackAfterARestart() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = new PreferencesAction().createDialog();
            // The value is edited and then cancelled, so the next dialog must still show the
            // default "25", proving Cancel stored nothing.
            find(openPage(dialog), JTextField.class).setText("7");
            press(dialog, "Cancel");

            dialog = new PreferencesAction().createDialog();
            Container page = openPage(dialog);
            JTextField limit = find(page, JTextField.class);
            assertEquals("25", limit.getText());
            limit.setText("40");
            // The combo box shows "Conditional Match", while the stored value checked below is
            // "CONDITIONAL_MATCH".
            find(page, JComboBox.class).setSelectedItem("Conditional Match");
            button(page, "Ignore headers").setSelected(true);
            press(dialog, "OK");
        });

        // The restart re-reads settings from the temporary home, so the checks below see only
        // values that OK actually stored.
        ApplicationEnvironment.shutdown();
        ApplicationEnvironment.init();
        Settings settings = ApplicationEnvironment.getSettings();
        assertEquals(40, settings.getLong(VirtTransactionLogPrefs.LIMIT, 0));
        assertEquals("CONDITIONAL_MATCH", settings.getString(VirtTransactionLogPrefs.DEFAULT_DISPATCH_STRATEGY, null));
        assertTrue(settings.getBoolean(VirtTransactionLogPrefs.IGNORE_HEADERS, false));
        // The ignore-empty-arrays option was never touched; because the fallback passed is true,
        // this check passes only if OK also stored false for it.
        assertFalse(settings.getBoolean(VirtTransactionLogPrefs.IGNORE_EMPTY_ARRAYS, true));

        SwingUtilities.invokeAndWait(() -> {
            Container page = openPage(new PreferencesAction().createDialog());
            assertEquals("40", find(page, JTextField.class).getText());
            assertEquals("Conditional Match", find(page, JComboBox.class).getSelectedItem());
        });
    }
}
