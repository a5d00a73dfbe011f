/*
 * Checks that ListStyleForm keeps a name for each appended field. It reads and writes every field
 * through maps keyed by that name, and it keeps each caption label in step with its field's text,
 * mnemonic, enabled state and visibility.
 */
package com.eviware.soapui.support.components;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ListStyleFormTest {

    @Test
    void valuesRoundTripThroughTheNamedFields() throws Exception {
        ListStyleForm form = new ListStyleForm();
        SwingUtilities.invokeAndWait(() -> {
            JTextField limit = form.appendTextField("Logs to keep", "");
            JPasswordField secret = form.appendPasswordField("Secret", "");
            JComboBox<?> strategy = form.appendComboBox("Strategy", new Object[]{"SEQUENCE", "RANDOM"}, null);
            JCheckBox expand = form.appendCheckBox("Expand", "Enable expansion", false);

            Map<String, String> empty = new HashMap<>();
            // Untouched fields give their starting values: empty text, the first combo item when
            // none is chosen, and "false" for the box.
            form.getValues(empty);
            assertEquals(Map.of("Logs to keep", "", "Secret", "", "Strategy", "SEQUENCE", "Expand", "false"), empty);

            // The password goes in and comes back out as plain text, the same way as the other
            // values.
            Map<String, String> stored = Map.of("Logs to keep", "100", "Secret", "s3cret", "Strategy", "RANDOM", "Expand", "true");
            form.setValues(stored);
            assertEquals("100", limit.getText());
            assertEquals("s3cret", new String(secret.getPassword()));
            assertEquals("RANDOM", strategy.getSelectedItem());
            assertTrue(expand.isSelected());
            Map<String, String> read = new HashMap<>();
            form.getValues(read);
            // Reading back must give exactly the map that was set, so no field may drop or change
            // a value.
            assertEquals(stored, read);
        });
    }

    @Test
    void captionLabelFollowsItsField() throws Exception {
        ListStyleForm form = new ListStyleForm();
        JTextField[] host = new JTextField[1];
        SwingUtilities.invokeAndWait(() -> host[0] = form.appendTextField("&Host", "host name"));
        // The label is found under the raw caption plus a colon. The ampersand is removed from the
        // shown text and turns the following "H" into the mnemonic.
        JLabel label = form.getLabel("&Host:");
        assertEquals("Host:", label.getText());
        assertEquals('H', label.getDisplayedMnemonic());
        assertSame(host[0], label.getLabelFor());

        SwingUtilities.invokeAndWait(() -> {
            host[0].setEnabled(false);
            host[0].setVisible(false);
        });
        // This empty task flushes changes queued by listeners before the label is checked off the
        // event thread.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(label.isEnabled());
        assertFalse(label.isVisible());
    }
}
