/*
 * Paints the button entirely through StyledButtonUI, which asks the button for colours by state on
 * each paint. Sizes, margins and the font come from subclass hooks read in doInitialize, and the
 * setters change them later with revalidate or repaint. paddingBorder supplies the horizontal
 * padding and getButtonSize the size, so layout and painting use the same fields. A beta icon
 * widens the button and is painted over its top right corner.
 */
package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Button that paints its own rounded background, outline and text in colours chosen by state:
 * disabled, clicked, hovered (or keyboard focused) and enabled. Subclasses supply the
 * colours, fonts and sizes, and must call doInitialize() once those are available.
 */
public abstract class BaseButton extends JButton {
    /**
     * Corners are square until setRounded(true); arc is ignored while this is false.
     */
    private boolean rounded;
    private int arc;
    private int height;
    /**
     * -1 means not set. doInitialize then takes the subclass margin, while a value set earlier is
     * kept.
     */
    private int textMargin = -1;
    /**
     * Also -1 when not set; doInitialize then falls back to the text margin.
     */
    private int iconMargin = -1;
    private boolean beta;
    private ImageIcon betaIcon;

    /**
     * Horizontal padding: the text margin when there is text, the icon margin for an icon alone.
     */
    private final AbstractBorder paddingBorder = new AbstractBorder() {
        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            String text = getText();
            // Read on every layout, so the padding follows text changes. An unset margin of -1, as
            // before doInitialize, gives 0.
            int margin = Math.max(0, text == null || text.isEmpty() ? iconMargin : textMargin);
            insets.set(0, margin, 0, margin);
            return insets;
        }
    };

    protected BaseButton(String text, Action action, boolean enabled) {
        super(text);
        // The arc starts from GlobalStyles but takes effect only once rounded is set.
        arc = GlobalStyles.defaultBorderArc();
        if (action != null) {
            // setAction takes the text and enabled state from the action. When the action has no
            // name the text would be lost, so the constructor's text is put back.
            setAction(action);
            if (text != null && action.getValue(Action.NAME) == null) {
                setText(text);
            }
        }
        // The button is enabled only if both the flag and the action allow it.
        setEnabled(enabled && (action == null || action.isEnabled()));
    }

    /**
     * The order matters: the font is set before layout, and the margins must be known before the
     * padding border is installed. height takes getButtonHeight, which returns the field itself
     * unless a subclass overrides it.
     */
    protected void doInitialize() {
        setFont(getDefaultFont());
        height = getButtonHeight();
        if (textMargin < 0) {
            textMargin = getMarginWidth();
        }
        if (iconMargin < 0) {
            iconMargin = textMargin;
        }
        setBorder(paddingBorder);
        // The button is not opaque, so the parent shows through the rounded corners that are left
        // unpainted.
        setOpaque(false);
        // Without rollover the model never reports a hover, and the hovered colours would never be
        // chosen.
        setRolloverEnabled(true);
        revalidate();
        repaint();
    }

    @Override
    public void updateUI() {
        // JButton's constructor calls updateUI, so StyledButtonUI is installed from the start and
        // again whenever the look and feel changes. The look and feel's own button painting is
        // never used.
        setUI(new StyledButtonUI());
    }

    public int getButtonHeight() {
        return height;
    }

    protected abstract Font getDefaultFont();

    protected abstract Color getEnabledColor();

    protected abstract Color getEnabledBorderColor();

    protected abstract Color getEnabledTextColor();

    protected abstract Color getDisabledColor();

    protected abstract Color getDisabledBorderColor();

    protected abstract Color getDisabledTextColor();

    protected abstract Color getHoveredColor();

    protected abstract Color getHoveredBorderColor();

    protected abstract Color getHoveredTextColor();

    protected abstract Color getClickedColor();

    protected abstract Color getClickedBorderColor();

    protected abstract Color getClickedTextColor();

    protected abstract Color getCheckedColor();

    protected abstract Color getCheckedBorderColor();

    protected abstract Color getCheckedTextColor();

    protected abstract Font getCheckedFont();

    protected abstract int getMarginWidth();

    protected abstract int getMinWidth();

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        repaint();
    }

    public void setArc(int arc) {
        this.arc = arc;
        repaint();
    }

    /**
     * A height of 0 or less leaves the UI's own height in getButtonSize.
     */
    public void setHeight(int height) {
        this.height = height;
        revalidate();
    }

    public void setTextMargin(int textMargin) {
        this.textMargin = textMargin;
        revalidate();
        repaint();
    }

    public void setIconMargin(int iconMargin) {
        this.iconMargin = iconMargin;
        revalidate();
        repaint();
    }

    public void setHorizontalTextAlign(int alignment) {
        setHorizontalAlignment(alignment);
    }

    public void setBeta(boolean beta) {
        this.beta = beta;
        revalidate();
        repaint();
    }

    public void setBetaIcon(ImageIcon betaIcon) {
        this.betaIcon = betaIcon;
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        // A preferred size set explicitly wins; otherwise getButtonSize decides.
        return isPreferredSizeSet() ? super.getPreferredSize() : getButtonSize();
    }

    /**
     * The size the content needs, at least the minimum width and with the button height, whatever
     * preferred size was set on the button.
     */
    public Dimension getButtonSize() {
        // A UI size of 60 by 20 with a 10-pixel beta icon gives width 70. A minimum width of 80
        // raises it to 80, and height 28 replaces 20. Height 0 keeps the UI's height.
        Dimension size = getUI().getPreferredSize(this);
        if (showsBetaIcon()) {
            size.width += betaIcon.getIconWidth();
        }
        size.width = Math.max(size.width, getMinWidth());
        if (height > 0) {
            size.height = height;
        }
        return size;
    }

    private boolean showsBetaIcon() {
        return beta && betaIcon != null;
    }

    /**
     * The order sets the priority: disabled, then pressed while armed (the held button with the
     * pointer still over it), then hovered or focused when focus painting is on, then enabled.
     */
    private Color stateColor(Color disabled, Color clicked, Color hovered, Color enabled) {
        ButtonModel model = getModel();
        if (!isEnabled()) {
            return disabled;
        }
        if (model.isPressed() && model.isArmed()) {
            return clicked;
        }
        if (model.isRollover() || (isFocusPainted() && isFocusOwner())) {
            return hovered;
        }
        return enabled;
    }

    private Color backgroundColor() {
        return stateColor(getDisabledColor(), getClickedColor(), getHoveredColor(), getEnabledColor());
    }

    private Color outlineColor() {
        return stateColor(getDisabledBorderColor(), getClickedBorderColor(), getHoveredBorderColor(),
                getEnabledBorderColor());
    }

    private Color textColor() {
        return stateColor(getDisabledTextColor(), getClickedTextColor(), getHoveredTextColor(),
                getEnabledTextColor());
    }

    private static class StyledButtonUI extends BasicButtonUI {

        @Override
        public void paint(Graphics g, JComponent c) {
            BaseButton button = (BaseButton) c;
            int width = c.getWidth();
            int height = c.getHeight();
            // An arc of 0 draws square corners when rounding is off.
            int arc = button.rounded ? button.arc : 0;
            // A copy keeps antialiasing and colours from leaking into the text and icon that
            // super.paint draws with g.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Color background = button.backgroundColor();
            // A null colour, or content-area filling turned off, skips the fill. The outline below
            // follows isBorderPainted the same way.
            if (button.isContentAreaFilled() && background != null) {
                g2.setColor(background);
                g2.fillRoundRect(0, 0, width, height, arc, arc);
            }
            Color outline = button.outlineColor();
            if (button.isBorderPainted() && outline != null) {
                g2.setColor(outline);
                // width - 1 and height - 1 keep the outline's right and bottom edges inside the
                // component.
                g2.drawRoundRect(0, 0, width - 1, height - 1, arc, arc);
            }
            g2.dispose();

            // Draws the icon and the text, the text through paintText below.
            super.paint(g, c);

            if (button.showsBetaIcon()) {
                // Drawn last so it sits above the text, 2 pixels in from the top right corner.
                button.betaIcon.paintIcon(c, g, width - button.betaIcon.getIconWidth() - 2, 2);
            }
        }

        @Override
        protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
            Color color = ((BaseButton) b).textColor();
            // Falls back to the foreground when the subclass returns null for the current state.
            g.setColor(color != null ? color : b.getForeground());
            FontMetrics metrics = g.getFontMetrics();
            // Keeps the mnemonic underline and shifts the text by the UI's text offset.
            BasicGraphicsUtils.drawStringUnderlineCharAt(b, (Graphics2D) g, text, b.getDisplayedMnemonicIndex(),
                    textRect.x + getTextShiftOffset(), textRect.y + metrics.getAscent() + getTextShiftOffset());
        }

        /**
         * Left empty so a press shows only through the clicked colours, with no fill from the look
         * and feel.
         */
        @Override
        protected void paintButtonPressed(Graphics g, AbstractButton b) {
        }

        /**
         * Left empty; focus shows only through the hovered colours when focus painting is on.
         */
        @Override
        protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
        }
    }
}
