/*
 * Lays out a FormLayout panel whose columns are a 5px gap, labels in column 2, a gap, components
 * in column 4 (which grows) and a closing gap. Every row-adding append goes through nextRow, which
 * puts a 5px spacer before each new content row. Labelled appends also attach a LabelEnabler and a
 * LabelHider, so the label follows the component's enabled state and visibility, and record the
 * component under its caption in components for getValues and setValues.
 */
package com.eviware.soapui.support.components;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

/**
 * Builds a two-column form, labels on the left and components on the right, one row per appended
 * field. Components appended with a name are kept under that name, so getValues and setValues can
 * read and write the whole form as strings: text for text components, the selected item for combo
 * boxes, "true" or "false" for check boxes and radio buttons, and the path for file components.
 */
public class SimpleForm {
    private static final int LABEL_COLUMN = 2;
    private static final int COMPONENT_COLUMN = 4;
    private static final int DEFAULT_SPACE = 5;
    private static final String DEFAULT_ALIGNMENTS = "fill,center";
    /**
     * Client property key under which a key-to-item map is kept on combo boxes built from a map;
     * getValue and setValue read it back.
     */
    private static final String ITEM_KEYS = "SimpleForm.itemKeys";

    protected JPanel panel;
    /**
     * Caption to component; appending a second component under the same caption replaces the first
     * here, though both stay on the panel.
     */
    protected Map<String, JComponent> components = new HashMap<>();
    /**
     * Column width for text and password fields that do not pass their own.
     */
    protected int defaultTextFieldColumns = 30;
    /**
     * Applied only to labels created after it is set; existing labels keep their font.
     */
    protected Font labelFont;
    /**
     * One instance is reused for every add; each xy or xyw call resets position, span and
     * alignments before the panel receives it.
     */
    private final CellConstraints cellConstraints = new CellConstraints();

    public SimpleForm() {
        panel = new JPanel(new FormLayout("5px,left:pref,5px,left:default:grow,5px", ""));
    }

    public JPanel getPanel() {
        return panel;
    }

    private FormLayout getLayout() {
        // Every method depends on the panel keeping this FormLayout; replacing it through the
        // protected field makes this cast fail.
        return (FormLayout) panel.getLayout();
    }

    /**
     * Appends a content row, preceded by a spacing row unless it is the first row, and returns its
     * index.
     */
    private int nextRow() {
        FormLayout layout = getLayout();
        if (layout.getRowCount() > 0) {
            layout.appendRow(RowSpec.decode(DEFAULT_SPACE + "px"));
        }
        layout.appendRow(RowSpec.decode("top:pref"));
        // The row count is the 1-based index of the row just added. Example: an empty layout gives
        // row 1; the next call adds spacer 2 and returns 3, then spacer 4 and row 5.
        return layout.getRowCount();
    }

    public void addSpace() {
        addSpace(DEFAULT_SPACE);
    }

    public void addSpace(int size) {
        // Adds a bare row with no content; the next append still adds its own 5px spacer after it.
        getLayout().appendRow(RowSpec.decode(size + "px"));
    }

    public void setToolTip(JComponent component, String tooltip) {
        // An empty or null tooltip clears the tooltip, while the accessible description gets the
        // value as given.
        component.setToolTipText(tooltip == null || tooltip.isEmpty() ? null : tooltip);
        component.getAccessibleContext().setAccessibleDescription(tooltip);
    }

    public <T extends JComponent> T append(String caption, T component) {
        return append(caption, component, DEFAULT_ALIGNMENTS);
    }

    public <T extends JComponent> T append(String caption, T component, String alignments) {
        JLabel label = null;
        if (caption != null) {
            // Adds a colon unless one is present or the caption is empty: "Name" shows "Name:",
            // while "Host:" and "" stay as they are. A null caption gives no label at all.
            label = new JLabel(caption.endsWith(":") || caption.isEmpty() ? caption : caption + ":");
            if (labelFont != null) {
                label.setFont(labelFont);
            }
        }
        // The caption, without the added colon, is also the key in components; a null caption
        // leaves the component out of getValues and setValues.
        return append(caption, label, component, alignments, COMPONENT_COLUMN, 1);
    }

    protected <T extends JComponent> T append(String name, JComponent label, T component, String alignments, int column, int columnSpan) {
        int row = nextRow();
        // The row above is the spacer nextRow just inserted; the first row has none, so -1 tells
        // LabelHider there is nothing to collapse.
        int gapRow = row > 1 ? row - 1 : -1;
        if (label != null) {
            panel.add(label, cellConstraints.xy(LABEL_COLUMN, row));
            component.addPropertyChangeListener("enabled", new LabelEnabler(label));
            if (label instanceof JLabel jLabel) {
                // Ties the label to the component, so the label's mnemonic moves focus there.
                jLabel.setLabelFor(component);
            }
        }
        // Added even without a label, so the spacer above still collapses when the component
        // hides.
        component.addComponentListener(new LabelHider(label, gapRow));
        addComponentToRow(name, component, alignments, column, row, columnSpan);
        return component;
    }

    public <T extends JComponent> void addComponentToRow(String name, T component, String alignments, int column, int row, int columnSpan) {
        // Example: a span of 3 from LABEL_COLUMN covers columns 2 to 4, the label column, the gap
        // and the component column.
        panel.add(component, cellConstraints.xyw(column, row, columnSpan, alignments));
        if (name != null) {
            components.put(name, component);
        }
    }

    public void appendFixed(String label, JComponent component) {
        // "left,center" keeps the component at its preferred width instead of filling the column
        // as "fill,center" does.
        append(label, component, "left,center");
    }

    public void append(JComponent component) {
        int row = nextRow();
        // Spans the label and component columns with the gap between; it is not named, so
        // getValues skips it.
        panel.add(component, cellConstraints.xyw(LABEL_COLUMN, row, COMPONENT_COLUMN - LABEL_COLUMN + 1));
    }

    public void addComponent(JComponent component) {
        append(component);
    }

    public void addComponentWithoutLabel(JComponent component) {
        addComponentWithoutLabel(component, "left,center");
    }

    public void addComponentWithoutLabel(JComponent component, String alignment) {
        // Placed in the component column with no label, name or LabelHider, so it takes no part in
        // getValues or hiding.
        panel.add(component, cellConstraints.xy(COMPONENT_COLUMN, nextRow(), alignment));
    }

    public <T extends JComponent> T addLeftComponent(T component) {
        panel.add(component, cellConstraints.xy(LABEL_COLUMN, nextRow()));
        return component;
    }

    public void addRightComponent(JComponent component) {
        addComponentWithoutLabel(component, "right,center");
    }

    public JButton addRightButton(Action action) {
        JButton button = new JButton(action);
        addRightComponent(button);
        return button;
    }

    public JButton addButtonWithoutLabelToTheRight(String text, ActionListener actionListener) {
        JButton button = new JButton(text);
        button.addActionListener(actionListener);
        addRightComponent(button);
        return button;
    }

    public JButton appendButton(String label, String tooltip) {
        JButton button = new JButton();
        setToolTip(button, tooltip);
        // Keyed by its label, and as an AbstractButton it reports isSelected as "true" or "false"
        // in getValues.
        append(label, button, "left,center");
        return button;
    }

    public JTextField appendTextField(String label, String tooltip) {
        // The label is also the component name here, and append keys the field in components by
        // the same label.
        return appendTextField(label, label, tooltip, defaultTextFieldColumns);
    }

    public JTextField appendTextField(String label, String name, String tooltip, int textFieldColumns) {
        JUndoableTextField textField = new JUndoableTextField(true);
        // Only the Swing component name comes from name; the components key is still label.
        textField.setName(name);
        textField.setColumns(textFieldColumns);
        setToolTip(textField, tooltip);
        append(label, textField, "left,center");
        return textField;
    }

    public JPasswordField appendPasswordField(String label, String tooltip) {
        JUndoablePasswordField passwordField = new JUndoablePasswordField();
        // JUndoablePasswordField starts unmasked, so masking is switched on here.
        passwordField.setHidePassword(true);
        passwordField.setColumns(defaultTextFieldColumns);
        setToolTip(passwordField, tooltip);
        append(label, passwordField, "left,center");
        return passwordField;
    }

    public JComboBox appendComboBox(String label, Object[] values, String tooltip) {
        return appendComboBox(label, new DefaultComboBoxModel(values), tooltip);
    }

    /**
     * Shows the map's values as the items; getValues and setValues use the keys as strings.
     */
    public JComboBox appendComboBox(String label, Map<?, String> items) {
        // Items appear in the map's iteration order, which for a HashMap is not insertion order.
        JComboBox comboBox = appendComboBox(label, items.values().toArray(), null);
        comboBox.putClientProperty(ITEM_KEYS, items);
        return comboBox;
    }

    public JComboBox appendComboBox(String label, ComboBoxModel model, String tooltip) {
        JComboBox comboBox = new JComboBox(model);
        setToolTip(comboBox, tooltip);
        append(label, comboBox, "left,center");
        return comboBox;
    }

    public JCheckBox appendCheckBox(String caption, String label, boolean selected) {
        JCheckBox checkBox = new JCheckBox(label, selected);
        // caption serves as the row label, the components key and the accessible description;
        // label is the text beside the box.
        checkBox.getAccessibleContext().setAccessibleDescription(caption);
        append(caption, checkBox);
        return checkBox;
    }

    public JRadioButton appendRadioButton(String caption, String label, ButtonGroup group, boolean selected) {
        JRadioButton radioButton = new JRadioButton(label, selected);
        // A null group leaves the radio button independent of any others.
        if (group != null) {
            group.add(radioButton);
        }
        append(caption, radioButton);
        return radioButton;
    }

    public void appendSeparator(JSeparator separator) {
        panel.add(createSeparator(separator), cellConstraints.xyw(LABEL_COLUMN, nextRow(), COMPONENT_COLUMN - LABEL_COLUMN + 1));
    }

    protected JComponent createSeparator(JSeparator separator) {
        JPanel separatorPanel = new JPanel(new BorderLayout());
        separatorPanel.setOpaque(false);
        // The 5px empty border above and below spaces the line from neighbouring rows;
        // transparency lets the form background show through.
        separatorPanel.setBorder(BorderFactory.createEmptyBorder(DEFAULT_SPACE, 0, DEFAULT_SPACE, 0));
        separatorPanel.add(separator, BorderLayout.CENTER);
        return separatorPanel;
    }

    /**
     * Puts the value of every named component into values, keyed by its name. Combo boxes with no
     * selection are left out.
     */
    public void getValues(Map<String, String> values) {
        // Iteration follows the HashMap, so the order of puts into values is not defined;
        // components of unsupported kinds give null and are left out as well.
        components.forEach((name, component) -> {
            String value = getValue(component);
            if (value != null) {
                values.put(name, value);
            }
        });
    }

    /**
     * Sets each named component whose name is a key in values; other components keep their value.
     */
    public void setValues(Map<String, String> values) {
        values.forEach((name, value) -> {
            // Keys that name no component are ignored.
            JComponent component = components.get(name);
            if (component != null) {
                setValue(component, value);
            }
        });
    }

    private static String getValue(JComponent component) {
        if (component instanceof JTextComponent textComponent) {
            return textComponent.getText();
        }
        if (component instanceof JComboBox<?> comboBox) {
            Object selectedItem = comboBox.getSelectedItem();
            if (selectedItem != null && comboBox.getClientProperty(ITEM_KEYS) instanceof Map<?, ?> items) {
                // Example: with items {1 → "One"} and "One" selected, this returns "1"; a selected
                // item not among the map's values is returned as its own string.
                return items.entrySet().stream().filter(item -> selectedItem.equals(item.getValue()))
                        .map(item -> String.valueOf(item.getKey())).findFirst().orElse(String.valueOf(selectedItem));
            }
            return selectedItem == null ? null : String.valueOf(selectedItem);
        }
        if (component instanceof AbstractButton button) {
            return String.valueOf(button.isSelected());
        }
        if (component instanceof FileFormComponent fileFormComponent) {
            return fileFormComponent.getValue();
        }
        return null;
    }

    private static void setValue(JComponent component, String value) {
        if (component instanceof JTextComponent textComponent) {
            textComponent.setText(value);
        } else if (component instanceof JComboBox<?> comboBox) {
            // Reverse lookup: "1" selects "One" in that example; a string matching no key is
            // selected as it is, and when values repeat, the first matching entry in iteration
            // order wins.
            comboBox.setSelectedItem(comboBox.getClientProperty(ITEM_KEYS) instanceof Map<?, ?> items
                    ? items.entrySet().stream().filter(item -> String.valueOf(item.getKey()).equals(value))
                            .<Object>map(Map.Entry::getValue).findFirst().orElse(value)
                    : value);
        } else if (component instanceof AbstractButton button) {
            // parseBoolean gives true only for "true" in any letter case; anything else, null
            // included, deselects.
            button.setSelected(Boolean.parseBoolean(value));
        } else if (component instanceof FileFormComponent fileFormComponent) {
            fileFormComponent.setValue(value);
        }
    }
}
