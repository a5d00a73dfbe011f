/*
 * Builds a single-column form on a dark panel where each label and each control gets its own row,
 * and overrides the SimpleForm append methods so that column, row and alignment arguments are
 * dropped. Most append methods create a styled control and then call append(name, label,
 * component). That method adds the label above the control, wires the label's mnemonic and
 * accessible name, and passes the control to addComponentToRow, which adds it and records it in
 * the inherited components map under its name. Labels made by createLabel are also kept in a map
 * for getLabel. Right-aligned rows are built as transparent nested MigLayout panels.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.textfield.PasswordField;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class ListStyleForm extends SimpleForm {
    /**
     * Labels made by createLabel, keyed by the caption after a colon has been appended, so a label
     * added with the caption "Host" is found with getLabel("Host:").
     */
    private Map<String, JLabel> labels = new HashMap<>();

    public ListStyleForm() {
        // One fill column with "wrap" means MigLayout breaks after every component, so each label
        // and each control takes a full row, with 8 pixel side gaps and 4 pixel row gaps; hidemode
        // 3 makes hidden components take no space.
        this(new MigLayout("wrap, hidemode 3", "8[grow,fill]8", "4[]4"));
    }

    /**
     * Creates the panel that all add and append methods write into; with a caller-supplied layout
     * the border and dark background stay the same, but row placement depends on that layout.
     */
    public ListStyleForm(LayoutManager layoutManager) {
        panel = new JPanel(layoutManager);
        panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        panel.setBackground(GlobalStyles.Dialog.DARK_BACKGROUND_COLOR);
    }

    /**
     * Returns null for an unknown caption; the key must include the trailing colon that
     * createLabel adds.
     */
    public JLabel getLabel(String caption) {
        return labels.get(caption);
    }

    @Override
    public JTextField appendTextField(String label, String name, String tooltip, int textFieldColumns) {
        TextField textField = TextFieldFactory.createTextField();
        textField.setName(name);
        textField.setColumns(textFieldColumns);
        // The tooltip goes through the inherited setToolTip helper, while the accessible
        // description always receives the raw tooltip, even when it is null or empty.
        setToolTip(textField, tooltip);
        textField.getAccessibleContext().setAccessibleDescription(tooltip);
        append(label, textField);
        return textField;
    }

    @Override
    public JComboBox appendComboBox(String label, Object[] values, String tooltip) {
        JComboBox comboBox = ComboBoxFactory.createComboBox("", new DefaultComboBoxModel(values));
        // defaultIfEmpty turns an empty tooltip into null, so an empty string never shows a blank
        // tooltip; null stays null.
        comboBox.setToolTipText(StringUtils.defaultIfEmpty(tooltip, null));
        comboBox.getAccessibleContext().setAccessibleDescription(tooltip);
        UISupport.setJcomboBoxRenderer(comboBox);
        append(label, comboBox);
        // Focus switches the background to the hovered color and back to white on loss, overriding
        // any background set earlier; only the array-based variant installs this listener.
        comboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                comboBox.setBackground(GlobalStyles.Common.BACKGROUND_HOVERED_COLOR);
            }

            @Override
            public void focusLost(FocusEvent e) {
                comboBox.setBackground(GlobalColors.WHITE);
            }
        });
        return comboBox;
    }

    @Override
    public JComboBox appendComboBox(String label, ComboBoxModel model, String tooltip) {
        // Uses the caller's model as given, without the renderer or the focus coloring that the
        // array variant adds.
        JComboBox comboBox = ComboBoxFactory.createComboBox("", model);
        comboBox.setToolTipText(StringUtils.defaultIfEmpty(tooltip, null));
        comboBox.getAccessibleContext().setAccessibleDescription(tooltip);
        append(label, comboBox);
        return comboBox;
    }

    public JComponent addPushedRightComponent(JComponent component) {
        // "push[]0" places a growing gap before the single cell, so the component sits at the
        // right edge of its row; the row panel is transparent so the dark form background shows
        // through.
        JPanel newPanel = new JPanel(new MigLayout("", "push[]0", "0[]0"));
        newPanel.setOpaque(false);
        newPanel.add(component);
        panel.add(newPanel);
        return component;
    }

    @Override
    public JButton addRightButton(Action action) {
        JButton button = ButtonFactory.createDefaultActionButton().withAction(action);
        addPushedRightComponent(button);
        return button;
    }

    public JComponent addPushedRightComponent(String label, JComponent component) {
        // "0[]push[]0" keeps the label at the left edge and pushes the component to the right edge
        // of the same row; a null label still adds an empty JLabel cell, as in
        // addButtonWithoutLabelToTheRight.
        JPanel newPanel = new JPanel(new MigLayout("", "0[]push[]0", "0[]0"));
        newPanel.setOpaque(false);
        newPanel.add(createLabel(label));
        newPanel.add(component);
        panel.add(newPanel);
        return component;
    }

    @Override
    public JCheckBox appendCheckBox(String caption, String label, boolean selected) {
        JCheckBox checkBox = ButtonFactory.createCheckBox(label);
        checkBox.setBackground(GlobalStyles.Dialog.DARK_BACKGROUND_COLOR);
        checkBox.setSelected(selected);
        checkBox.getAccessibleContext().setAccessibleDescription(label);
        // The check box is registered under the caption before the layout is chosen, so every
        // branch below records it.
        components.put(caption, checkBox);
        // Three layouts: without a caption the box stands alone with its own text; with a caption
        // but no label text, the caption becomes the box text on a single row; with both, the
        // caption gets its own label row above the box.
        if (com.eviware.soapui.support.StringUtils.isNullOrEmpty(caption)) {
            append(checkBox);
        } else {
            if (com.eviware.soapui.support.StringUtils.isNullOrEmpty(label)) {
                checkBox.setText(caption);
                append(checkBox);
            } else {
                append(caption, checkBox);
            }
        }
        return checkBox;
    }

    @Override
    public JRadioButton appendRadioButton(String caption, String label, ButtonGroup group, boolean selected) {
        JRadioButton radioButton = ButtonFactory.createRadioButton(label);
        radioButton.setBackground(GlobalStyles.Dialog.DARK_BACKGROUND_COLOR);
        radioButton.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        radioButton.setSelected(selected);
        // The caption serves as both the accessible description and the row label; a null group
        // leaves the button ungrouped.
        radioButton.getAccessibleContext().setAccessibleDescription(caption);
        if (group != null) {
            group.add(radioButton);
        }
        components.put(caption, radioButton);
        append(caption, radioButton);
        return radioButton;
    }

    @Override
    public JPasswordField appendPasswordField(String label, String tooltip) {
        PasswordField passwordField = TextFieldFactory.createPasswordTextField();
        // Width comes from the inherited defaultTextFieldColumns rather than from a caller value.
        passwordField.setColumns(defaultTextFieldColumns);
        passwordField.setToolTipText(StringUtils.defaultIfEmpty(tooltip, null));
        passwordField.getAccessibleContext().setAccessibleDescription(tooltip);
        append(label, passwordField);
        return passwordField;
    }

    @Override
    public void addSpace(int size) {
    }

    @Override
    public JButton addButtonWithoutLabelToTheRight(String text, ActionListener actionListener) {
        // A null label produces an empty left cell, so the button sits alone at the right; the
        // text is set afterwards because appendButtonToRight creates an unlabeled white button.
        JButton button = appendButtonToRight(null, "");
        button.setText(text);
        button.addActionListener(actionListener);
        return button;
    }

    public JButton appendButtonToRight(String label, String tooltip) {
        JButton button = ButtonFactory.createWhiteButton();
        button.setToolTipText(StringUtils.defaultIfEmpty(tooltip, null));
        button.getAccessibleContext().setAccessibleDescription(tooltip);
        // The label goes at the left of the same row and the button at the right, instead of a
        // label row above.
        addPushedRightComponent(label, button);
        return button;
    }

    @Override
    public JButton appendButton(String label, String tooltip) {
        JButton button = ButtonFactory.createWhiteButton();
        button.setToolTipText(StringUtils.defaultIfEmpty(tooltip, null));
        button.getAccessibleContext().setAccessibleDescription(tooltip);
        append(label, button);
        return button;
    }

    @Override
    public void appendSeparator(JSeparator separator) {
        // The separator built by the inherited createSeparator takes a full row like any other
        // component.
        panel.add(createSeparator(separator));
    }

    @Override
    public void addComponentWithoutLabel(JComponent component) {
        panel.add(component);
    }

    @Override
    public <T extends JComponent> T addLeftComponent(T component) {
        panel.add(component);
        return component;
    }

    @Override
    public void addRightComponent(JComponent component) {
        panel.add(component);
    }

    @Override
    public void addComponent(JComponent component) {
        panel.add(component);
    }

    public List<Component> getPanelComponents() {
        // Arrays.asList wraps the array that getComponents returns, so the list has a fixed size
        // and calling add or remove on it throws.
        return Arrays.asList(panel.getComponents());
    }

    @Override
    public void appendFixed(String label, JComponent component) {
        append(label, component);
    }

    @Override
    protected <T extends JComponent> T append(String name, JComponent label, T component, String alignments, int column, int columnSpan) {
        // Alignment, column and span have no meaning in the single-column layout and are dropped;
        // the given label component is used as is.
        return append(name, label, component);
    }

    @Override
    public void append(JComponent component) {
        panel.add(component);
        // LabelHider gets no label and -1, the same arguments that unlabeled components receive in
        // append(name, label, component).
        component.addComponentListener(new LabelHider(null, -1));
    }

    @Override
    public <T extends JComponent> void addComponentToRow(String name, T component, String alignments, int column, int row, int columnSpan) {
        // Row, column and alignment are dropped; the component is simply added after the existing
        // rows.
        addComponentToRow(name, component);
    }

    @Override
    public void addComponentWithoutLabel(JComponent component, String alignment) {
        panel.add(component);
    }

    @Override
    public <T extends JComponent> T append(String caption, T component, String alignments) {
        // A null caption creates no label row at all, while an empty caption still adds an empty
        // label row and stores it in labels under "".
        JLabel label = null;
        if (caption != null) {
            label = createLabel(caption);
        }
        return append(caption, label, component);
    }

    private JLabel createLabel(String caption) {
        // A colon is appended unless the caption already ends with one or is empty: "Host" becomes
        // "Host:", while "Host:" and "" stay unchanged.
        if (caption != null) {
            caption = caption.endsWith(":") || caption.isEmpty() ? caption : caption + ":";
        }
        JLabel label = new JLabel(caption);
        label.setFont(GlobalStyles.Fonts.createRegular(12));
        label.setForeground(GlobalStyles.Fonts.LIGHT_COLOR);
        label.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        label.setVerticalAlignment(SwingConstants.TOP);
        // A labelFont set on the form replaces the regular 12 point font set above.
        if (labelFont != null) {
            label.setFont(labelFont);
        }
        // A later label with the same caption replaces the earlier one in the map; null captions
        // are never stored.
        if (caption != null) {
            labels.put(caption, label);
        }
        return label;
    }

    public <T extends JComponent> T append(String name, JComponent label, T component) {
        if (label != null) {
            // The label is added before the component, so under the wrap layout it sits on the row
            // above; LabelHider and LabelEnabler receive this label and listen for the component's
            // show and hide events and for changes to its enabled property.
            panel.add(label);
            component.addComponentListener(new LabelHider(label, -1));
            component.addPropertyChangeListener("enabled", new LabelEnabler(label));
            if (label instanceof JLabel) {
                JLabel jLabel = (JLabel) label;
                jLabel.setLabelFor(component);
                String text = jLabel.getText();
                // An ampersand marks the mnemonic: "&Host:" is shown as "Host:", with index 0
                // underlined and H as the mnemonic key.
                int index = text.indexOf('&');
                if (index >= 0) {
                    jLabel.setText(text.substring(0, index) + text.substring(index + 1));
                    jLabel.setDisplayedMnemonicIndex(index);
                    jLabel.setDisplayedMnemonic(text.charAt(index + 1));
                }
                if (component.getAccessibleContext() != null) {
                    component.getAccessibleContext().setAccessibleName(text);
                }
            }
        } else {
            component.addComponentListener(new LabelHider(null, -1));
        }
        addComponentToRow(name, component);
        return component;
    }

    private <T extends JComponent> void addComponentToRow(String name, T component) {
        // Nested panels are made transparent so the dark form background shows behind them; other
        // components keep their own background.
        if (component instanceof JPanel) {
            component.setOpaque(false);
        }
        panel.add(component);
        components.put(name, component);
    }
}
