/*
 * One panel and one label are reused for every cell: each call refills the text, font, foreground,
 * background and, when they changed, the label's layout constraints. The returned component is
 * therefore the same object on every call, and callers must not keep it between calls. The
 * background is chosen in a fixed order: the closed combo's display, then the item under the
 * pointer, then the combo's current value, then the plain background.
 */
package com.welvitro.soapui.ui.components.combobox;

import com.welvitro.ready.ui.style.ComboBoxStyle;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Renders combo box values as a label inside a padded panel, coloured from a ComboBoxStyle: the
 * item under the pointer gets the hovered background and the combo's current value the selected
 * one. Subclasses may set itemConstraints, the MigLayout constraints of the label.
 */
public class StyledComboBoxUIRenderer implements ListCellRenderer<Object> {
    protected String itemConstraints = "";
    private final JComboBox<?> comboBox;
    private final ComboBoxStyle comboBoxStyle;
    private final JPanel panel = new JPanel(new MigLayout("insets 0", "[grow, fill]", "[grow, center]"));
    private final JLabel label = new JLabel();
    /**
     * Starts as null, so the first render always applies itemConstraints, even when they are the
     * empty string.
     */
    private String appliedConstraints;

    public StyledComboBoxUIRenderer(JComboBox<?> comboBox, ComboBoxStyle comboBoxStyle) {
        this.comboBox = comboBox;
        this.comboBoxStyle = comboBoxStyle;
        panel.setOpaque(true);
        panel.add(label);
        setEmptyBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
    }

    public void setEmptyBorder(Border border) {
        panel.setBorder(border);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Constraints are reapplied only when a subclass has changed itemConstraints, so normal
        // painting does not reset the layout; a change takes effect at the next render.
        if (!Objects.equals(appliedConstraints, itemConstraints)) {
            ((MigLayout) panel.getLayout()).setComponentConstraints(label, itemConstraints);
            appliedConstraints = itemConstraints;
        }
        // A null value shows as an empty label rather than the text "null".
        label.setText(value == null ? "" : value.toString());
        // The style's font wins; the combo's own font is used only when the style has none.
        label.setFont(comboBoxStyle.getFont() != null ? comboBoxStyle.getFont() : comboBox.getFont());
        label.setForeground(comboBox.isEnabled() ? comboBoxStyle.getFontColor() : GlobalStyles.Common.DISABLED_TEXT_COLOR);
        panel.setBackground(getBackground(value, index, isSelected));
        return panel;
    }

    private Color getBackground(Object value, int index, boolean isSelected) {
        // Swing passes index -1 when it renders the closed combo's display area, which follows the
        // combo's own background, or the disabled field colour when the combo is disabled.
        if (index < 0) {
            return comboBox.isEnabled() ? comboBox.getBackground() : GlobalStyles.TextField.DISABLED_COLOR;
        }
        // The list's selection in the popup is the row under the pointer, so hovering wins over
        // the current value. For example, with items A and B, B current and the pointer on A, A
        // gets the hovered colour and B the selected colour.
        if (isSelected) {
            return comboBoxStyle.getBackgroundHoveredColor();
        }
        // Uses equals, so a distinct object that is equal to the current value is also marked as
        // selected.
        if (value != null && value.equals(comboBox.getSelectedItem())) {
            return comboBoxStyle.getBackgroundSelectedColor();
        }
        return comboBoxStyle.getBackgroundColor();
    }
}
