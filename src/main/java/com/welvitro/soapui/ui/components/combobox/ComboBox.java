/*
 * Styled JComboBox. Colours, font and popup border come from a ComboBoxStyle, and a private
 * BasicComboBoxUI subclass supplies a flat arrow button with a small triangle icon and paints the
 * current value through the renderer. One mouse listener on both the box and its arrow button
 * switches the background between the normal and hovered colours. updateUI() reinstalls that UI on
 * every look-and-feel update and reapplies the style. Optional chained calls add an extra-small
 * height, borders and type-ahead search that highlights matches in the open popup.
 */
package com.welvitro.soapui.ui.components.combobox;

import com.welvitro.ready.ui.style.ComboBoxStyle;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.text.JTextComponent;

/**
 * Combo box drawn from a ComboBoxStyle: flat arrow button, style colours with a hovered
 * background, and a StyledComboBoxUIRenderer for the values.
 */
public class ComboBox<T> extends JComboBox<T> implements ComboBoxable {
    /**
     * Preferred height set by withXSSize().
     */
    private static final int XS_HEIGHT = 24;
    private final ComboBoxStyle style;
    /**
     * Zero means the UI's preferred height is kept.
     */
    private int height;
    private boolean hovered;
    /**
     * One shared instance, so applyStyle() can remove it from the arrow button before adding it
     * and keep a single registration across repeated updateUI() calls.
     */
    private final MouseAdapter hoverListener = new MouseAdapter() {
        @Override
        public void mouseEntered(MouseEvent e) {
            setHovered(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setHovered(false);
        }
    };

    public ComboBox(ComboBoxModel<T> model, ComboBoxStyle style) {
        super(model);
        this.style = style;
        setRenderer(new StyledComboBoxUIRenderer(this, style));
        addMouseListener(hoverListener);
        // Needed here because the updateUI() call made during super(model) runs before style is
        // assigned.
        applyStyle();
    }

    /**
     * JComboBox's constructor calls this before style is set, hence the null check. Later calls
     * install a fresh StyledComboBoxUI, with a new arrow button, and restyle it.
     */
    @Override
    public void updateUI() {
        setUI(new StyledComboBoxUI());
        if (style != null) {
            applyStyle();
        }
    }

    private void applyStyle() {
        // Without a style font, the look-and-feel font stays.
        if (style.getFont() != null) {
            setFont(style.getFont());
        }
        setForeground(style.getFontColor());
        updateBackground();
        JButton arrowButton = getArrowButton();
        if (arrowButton != null) {
            arrowButton.removeMouseListener(hoverListener);
            arrowButton.addMouseListener(hoverListener);
        }
        // In BasicComboBoxUI the accessible child at index 0 is the popup; the border is set only
        // when it really is a JPopupMenu.
        if (getUI().getAccessibleChild(this, 0) instanceof JPopupMenu popup) {
            popup.setBorder(BorderFactory.createLineBorder(style.getBorderColor()));
        }
    }

    private void setHovered(boolean hovered) {
        this.hovered = hovered;
        updateBackground();
    }

    private void updateBackground() {
        // The hovered colour applies only while the box is enabled, so disabling a hovered box
        // returns it to the normal background.
        setBackground(hovered && isEnabled() ? style.getBackgroundHoveredColor() : style.getBackgroundColor());
    }

    private JButton getArrowButton() {
        // Null when another UI is installed; the callers check for this.
        return getUI() instanceof StyledComboBoxUI styledUI ? styledUI.getArrowButton() : null;
    }

    public ComboBoxStyle getStyle() {
        return style;
    }

    public ComboBox<T> withXSSize() {
        height = XS_HEIGHT;
        // Makes the layout ask getPreferredSize() again so the new height is used.
        revalidate();
        return this;
    }

    public ComboBox<T> withBorder(Border border) {
        setBorder(border);
        return this;
    }

    /**
     * Affects only the arrow button installed now; one created by a later updateUI() gets
     * createArrowButton()'s empty border instead.
     */
    public ComboBox<T> withArrowButtonBorder(Border border) {
        JButton arrowButton = getArrowButton();
        if (arrowButton != null) {
            arrowButton.setBorder(border);
        }
        return this;
    }

    /**
     * Makes the combo box editable. Typing opens the list and highlights the first item that
     * starts with the typed text, or else the first that contains it, ignoring case.
     */
    public ComboBox<T> withSearch() {
        setEditable(true);
        // Search is wired only when the editor component is a JTextComponent; otherwise the box
        // just becomes editable.
        if (getEditor().getEditorComponent() instanceof JTextComponent editor) {
            editor.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    int code = e.getKeyCode();
                    // Keys with no character, such as the arrows, and Enter, Escape and Tab are
                    // ignored, so moving through or confirming the list does not restart the
                    // search.
                    if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED || code == KeyEvent.VK_ENTER
                            || code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_TAB) {
                        return;
                    }
                    highlightMatch(editor.getText());
                }
            });
        }
        return this;
    }

    private void highlightMatch(String typed) {
        // Lower-casing both sides makes the match ignore case. An empty text skips the loop and
        // leaves match at -1, so nothing happens.
        String search = typed.toLowerCase();
        int match = -1;
        for (int i = 0; i < getItemCount() && !search.isEmpty(); i++) {
            String item = String.valueOf(getItemAt(i)).toLowerCase();
            // A prefix match ends the loop and wins over an earlier substring match. Example: with
            // items "Sub alpha" and "Alpha", typing "al" first records index 0 as a substring
            // match, then stops at index 1 as a prefix.
            if (item.startsWith(search)) {
                match = i;
                break;
            }
            // Only the first substring match is kept while the loop goes on looking for a prefix.
            if (match < 0 && item.contains(search)) {
                match = i;
            }
        }
        // Without a match, the popup and list stay as they are.
        if (match < 0 || !(getUI() instanceof StyledComboBoxUI styledUI)) {
            return;
        }
        // The popup is opened only for a box that is showing, because a popup needs its owner on
        // screen.
        if (isShowing() && !isPopupVisible()) {
            showPopup();
        }
        // Marks the row in the popup list only; the combo box's selected item does not change.
        styledUI.highlight(match);
    }

    public void setAccessibleName(String name) {
        getAccessibleContext().setAccessibleName(name);
    }

    public void updateModel(ComboBoxModel<T> model) {
        setModel(model);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Guards against calls that arrive before the constructor has stored the style.
        if (style != null) {
            updateBackground();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // An explicit setPreferredSize() wins over the stored height; the width always comes from
        // the UI.
        if (height > 0 && !isPreferredSizeSet()) {
            size.height = height;
        }
        return size;
    }

    /**
     * Downward triangle 8 wide and 4 high, with corners at (x, y), (x + 8, y) and (x + 4, y + 4).
     */
    private static class ArrowIcon implements Icon {
        private static final int WIDTH = 8;
        private static final int HEIGHT = 4;

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Draws on a copy of the graphics so the antialiasing and colour do not leak into the
            // caller's painting.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The colour follows the enabled state of the component being painted.
            g2.setColor(c.isEnabled() ? GlobalStyles.Common.ENABLED_TEXT_COLOR : GlobalStyles.Common.DISABLED_TEXT_COLOR);
            g2.fill(new Polygon(new int[]{x, x + WIDTH, x + WIDTH / 2}, new int[]{y, y, y + HEIGHT}, 3));
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return WIDTH;
        }

        @Override
        public int getIconHeight() {
            return HEIGHT;
        }
    }

    private static class StyledComboBoxUI extends BasicComboBoxUI {

        @Override
        protected JButton createArrowButton() {
            // Paints no border, fill or focus and cannot take focus, so only the icon shows over
            // the combo background. The empty border leaves 4 pixels on the left and 8 on the
            // right.
            JButton button = new JButton(new ArrowIcon());
            button.setName("ComboBox.arrowButton");
            button.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 8));
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.setFocusPainted(false);
            button.setFocusable(false);
            button.setOpaque(false);
            return button;
        }

        /**
         * Exposes BasicComboBoxUI's protected arrowButton field to ComboBox.
         */
        JButton getArrowButton() {
            return arrowButton;
        }

        void highlight(int index) {
            listBox.setSelectedIndex(index);
            listBox.ensureIndexIsVisible(index);
        }

        @Override
        public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
            // A disabled box always gets the text field disabled colour; an enabled one gets the
            // component background, which updateBackground() switches on hover.
            g.setColor(comboBox.isEnabled() ? comboBox.getBackground() : GlobalStyles.TextField.DISABLED_COLOR);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        @Override
        public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
            // Index -1 and false flags make the renderer draw the value as the current value,
            // never as selected or focused, whatever hasFocus says.
            Component component = comboBox.getRenderer().getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, false, false);
            // The final true makes the cell renderer pane validate the renderer component before
            // painting it.
            currentValuePane.paintComponent(g, component, comboBox, bounds.x, bounds.y, bounds.width, bounds.height, true);
        }
    }
}
