/*
 * Tests ConnectionSettingsPanel with KafkaConnectionSettings. Values are populated into the panel,
 * edited through its components, and saved back into the underlying KafkaConnectionSettingsConfig;
 * property expansions such as ${idle} are kept as text, and the panel's changed state follows the
 * edits. A number field whose text cannot be read must make saveSettings show a dialog and return
 * false, leaving the settings as they were. All panel work runs inside invokeAndWait, and the
 * config is checked afterwards on the test thread.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.ComponentFinder;
import com.eviware.soapui.DialogAnswers;
import com.eviware.soapui.config.KafkaConnectionSettingsConfig;
import com.eviware.soapui.config.KafkaSubscribeCloseConditionTypeConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonConnectionSettings.SettingsType;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaConnectionSettings;
import com.welvitro.soapui.ui.components.PropertiesTable;
import com.welvitro.soapui.ui.components.textfield.TextField;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ConnectionSettingsPanelTest {

    /**
     * Appends a name/value entry to the given properties; repeated names give separate entries.
     */
    private static void addProperty(PropertiesTypeConfig properties, String name, String value) {
        PropertyConfig property = properties.addNewProperty();
        property.setName(name);
        property.setValue(value);
    }

    @Test
    void reloadedSettingsSaveBackWithTheirExpressionsAndProperties() throws Exception {
        KafkaConnectionSettingsConfig config = KafkaConnectionSettingsConfig.Factory.newInstance();
        // SettingsType.BOTH gives the settings both publish and subscribe properties, which are
        // edited and checked below.
        KafkaConnectionSettings settings = new KafkaConnectionSettings(config, SettingsType.BOTH, true);
        settings.setSchemaRegistryUrl("http://localhost:8081");
        addProperty(settings.getPublishConnectionProperties(), "acks", "all");
        addProperty(settings.getSubscribeConnectionProperties(), "group.id", "orders");
        settings.setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS);
        settings.setMaxIdleTimeProperty("${idle}");
        settings.setMaxMessagesReceived(10);
        settings.setMaxRunTimeProperty("${run}");

        SwingUtilities.invokeAndWait(() -> {
            // The supplier lists the auth profile names the panel offers; the list includes a
            // separator entry.
            ConnectionSettingsPanel panel = new ConnectionSettingsPanel(
                    () -> List.of("No Authorization", "------------------", "Registry key"));
            panel.populate(settings, null);
            // Straight after populate the panel reports no user changes.
            assertFalse(panel.isUserMadeChanges(settings));

            // Reloading must still show expansions such as ${idle} as text in their fields.
            panel.reloadSettings(settings);
            assertNotNull(ComponentFinder.find(panel, TextField.class, f -> "${idle}".equals(f.getText())));
            // The first PropertiesTable found holds the publish properties; setting row 0, column
            // 1 changes the value of "acks" to "1".
            PropertiesTable publishTable = ComponentFinder.find(panel, PropertiesTable.class);
            publishTable.getModel().setValueAt("1", 0, 1);
            assertTrue(panel.isUserMadeChanges(settings));

            // saveSettings returns true and writes the values, after which the panel again reports
            // no user changes.
            assertTrue(panel.saveSettings(settings));
            assertFalse(panel.isUserMadeChanges(settings));
        });

        // Only the edited publish value changed; the subscribe property and the close condition
        // fields are saved as they were set.
        assertEquals("1", config.getPublishProperties().getPropertyArray(0).getValue());
        assertEquals("orders", config.getSubscribeProperties().getPropertyArray(0).getValue());
        assertEquals(List.of("${idle}", "10", "${run}"), List.of(config.getMaxIdleTimeProperty(),
                String.valueOf(config.getMaxMessagesReceived()), config.getMaxRunTimeProperty()));
        // The saved auth profile is the first name the supplier listed.
        assertEquals("No Authorization", config.getSchemaRegistryAuthProfile());
    }

    @Test
    void aNumberThePanelCannotReadIsReportedInsteadOfSaved() throws Exception {
        KafkaConnectionSettings settings = new KafkaConnectionSettings(KafkaConnectionSettingsConfig.Factory.newInstance(),
                SettingsType.SUBSCRIBE, false);
        settings.setMaxIdleTimeProperty("${idle}");
        AtomicReference<String> shown = new AtomicReference<>();
        // The answer is set up before the panel runs; it records the dialog's message and clicks
        // OK.
        CompletableFuture<Void> answered = DialogAnswers.answer(d -> {
            shown.set(ComponentFinder.find(d, JTextArea.class).getText());
            DialogAnswers.click("OK").accept(d);
        });

        SwingUtilities.invokeAndWait(() -> {
            ConnectionSettingsPanel panel = new ConnectionSettingsPanel(() -> List.of("No Authorization"));
            panel.populate(settings, null);
            // The leading space makes " 12" text the panel cannot read as a number, so saving
            // stops and the message dialog is shown.
            ComponentFinder.find(panel, TextField.class, f -> "${idle}".equals(f.getText())).setText(" 12");
            assertFalse(panel.saveSettings(settings));
        });

        // Waits until the dialog has been answered before reading the recorded message.
        answered.get();
        assertEquals("Idle Time must be a number from 0 or a property expansion such as ${name}.", shown.get());
        // The failed save leaves the settings holding their previous value.
        assertEquals("${idle}", settings.getMaxIdleTimeProperty());
    }
}
