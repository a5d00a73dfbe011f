/*
 * Checks the label and editable combo box property expansion targets by dropping a
 * PropertyExpansion stub, whose toString gives the expansion text, onto each. The dropped text
 * must replace the label text or the combo selection. Appending must join the field text and the
 * expansion. The creation value and name must come from the component's current text and its
 * component name.
 */
package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansion;
import org.junit.jupiter.api.Test;

import java.awt.Point;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PropertyExpansionTargetsTest {
    /**
     * Only toString is overridden, and the assertions expect exactly its text to be inserted.
     */
    private final PropertyExpansion host = new PropertyExpansion() {
        @Override
        public String toString() {
            return "${#Project#host}";
        }
    };

    @Test
    void droppedExpansionReplacesLabelTextAndComboSelection() {
        JLabel label = new JLabel("old");
        label.setName("endpoint");
        JLabelPropertyExpansionTarget labelTarget = new JLabelPropertyExpansionTarget(label, null);
        // The label's old text is replaced outright, whatever the drop point.
        labelTarget.insertPropertyExpansion(host, new Point(3, 3));
        assertEquals("${#Project#host}", label.getText());
        assertEquals("http://${#Project#host}", labelTarget.appendPropertyExpansionToField("http://", "${#Project#host}"));
        assertEquals("http://${#Project#host}", labelTarget.getValueForCreation());
        assertEquals("endpoint", labelTarget.getNameForCreation());

        JComboBox<String> combo = new JComboBox<>();
        combo.setEditable(true);
        combo.setName("target");
        JComboBoxPropertyExpansionTarget comboTarget = new JComboBoxPropertyExpansionTarget(combo, null);
        // A combo with no items and no selection gives an empty creation value.
        assertEquals("", comboTarget.getValueForCreation());
        comboTarget.insertPropertyExpansion(host, new Point(0, 0));
        assertEquals("${#Project#host}", combo.getSelectedItem());
        assertEquals("a${#Project#host}", comboTarget.appendPropertyExpansionToField("a", "${#Project#host}"));
        // The creation value follows the appended text, so the append also set the combo's
        // selection.
        assertEquals("a${#Project#host}", comboTarget.getValueForCreation());
        assertEquals("target", comboTarget.getNameForCreation());
    }
}
