/*
 * A Swing text field that shows a hint inside itself while it holds no input and is either
 * unfocused or disabled. Its outline colour tracks focus, hover, a required flag and an error
 * mode. The hint lives in the document as ordinary text, and the showingHintText flag hides it
 * from getText. Focus changes, enabling, pasting and setHintText call showHintText or hideHintText
 * to put the hint in or take it out. Each border update rebuilds a padded compound border from the
 * current TextFieldStyle, and the chainable with methods configure a new field in one expression.
 */
package com.welvitro.soapui.ui.components.textfield;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.components.JUndoableTextField;
import com.eviware.soapui.support.swing.JTextComponentPopupMenu;
import com.welvitro.ready.ui.swing.common.HasErrorMode;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class TextField extends JUndoableTextField implements FocusListener, HasErrorMode {

    private static final int TEXT_LEFT_MARGIN = 8;
    private static final int PREFERRED_WIDTH = 60;
    private static final int TEXT_VERTICAL_OFFSET = 3;

    private String hintText;
    /**
     * Marks that the document currently holds the hint; it is initially true, so getText returns
     * empty until real text is set.
     */
    private boolean showingHintText;
    /**
     * Off by default, so only the padding is drawn until withBorder(true) is called.
     */
    private boolean hasBorder;
    private boolean errorMode;
    /**
     * Remembers the outline colour on mouse entry, so mouse exit can return to whichever colour
     * was active.
     */
    private Color currentBorderColor;
    private TextFieldStyle style;

    public TextField() {
        super.addFocusListener(this);
        // Created first because setErrorMode and the colour calls below read from it.
        style = new TextFieldStyle();
        setErrorMode(false);
        setForeground(style.getForegroundColor());
        setBackground(style.getBackgroundColor());
        setTextFieldBorder(style.getBorderColor());
        addMouseListener(new MouseAdapter() {
            private boolean canBeHovered() {
                // Hover is ignored when the field is disabled or focused, which keeps the focus
                // colour visible.
                if (TextField.this.isEnabled() && !TextField.this.hasFocus()) {
                    return true;
                }
                return false;
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                if (canBeHovered()) {
                    extractCurrentBorderColor();
                    setTextFieldBorder(style.getBorderHoveredColor());
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseEntered(e);
                if (canBeHovered()) {
                    setTextFieldBorder(currentBorderColor);
                }
            }
        });

        JTextComponentPopupMenu.add(this);
        showingHintText = true;
        setFont(FontFactory.createRegular());
        setPreferredSize(new Dimension(PREFERRED_WIDTH, 24));
        // The minimum size copies the preferred 60 by 24, and withWidth changes only the width.
        setMinimumSize(getPreferredSize());
    }

    private void extractCurrentBorderColor() {
        // With hasBorder false the compound border's outside part is null, so the style's default
        // colour is used instead.
        Border border = getBorder();
        if (border instanceof LineBorder) {
            currentBorderColor = ((LineBorder) border).getLineColor();
        } else if (border instanceof CompoundBorder) {
            currentBorderColor = Optional.ofNullable((LineBorder) ((CompoundBorder) border).getOutsideBorder())
                    .map(LineBorder::getLineColor).orElse(style.getBorderColor());
        } else {
            currentBorderColor = style.getBorderColor();
        }
    }

    private void setTextFieldBorder(Color color) {
        // The text is inset 8 pixels on the left and 3 at the top and bottom, with nothing on the
        // right.
        Border marginBorder = new EmptyBorder(TEXT_VERTICAL_OFFSET, TEXT_LEFT_MARGIN, TEXT_VERTICAL_OFFSET, 0);
        Border outsideBorder = null;
        if (hasBorder) {
            outsideBorder = BorderFactory.createLineBorder(color);
        }
        CompoundBorder border = new CompoundBorder(outsideBorder, marginBorder);
        setBorder(border);
    }

    @Override
    public void focusGained(FocusEvent e) {
        setTextFieldBorder(style.getBorderActiveColor());
        // This clears a displayed hint so typing starts in an empty document.
        hideHintText();
    }

    @Override
    public void focusLost(FocusEvent e) {
        setTextFieldBorder(style.getBorderColor());
        // Also reached from setHintText with a null event.
        showHintText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackground(style.getBackgroundColor());
        } else {
            setBackground(style.getBackgroundDisabledColor());
            // A disabled empty field shows its hint, since it cannot gain focus to clear it.
            showHintText();
        }
    }

    public TextField withStyle(TextFieldStyle style) {
        // The passed style instance is kept, not copied, so setRequired changes it for any field
        // sharing it.
        this.style = style;
        setBackground(style.getBackgroundColor());
        setForeground(style.getForegroundColor());
        setTextFieldBorder(style.getBorderColor());
        return this;
    }

    public TextField withText(String text) {
        setText(text);
        return this;
    }

    public TextField withHint(String hint) {
        setHintText(hint);
        return this;
    }

    public TextField withBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        setTextFieldBorder(style.getBorderColor());
        return this;
    }

    public TextField withWidth(int width) {
        setPreferredSize(new Dimension(width, (int) getPreferredSize().getHeight()));
        return this;
    }

    public TextField withColumns(int columns) {
        setColumns(columns);
        return this;
    }

    @Override
    public void setText(String text) {
        // Null or empty text neither clears the hint flag nor changes the colour; non-empty text
        // marks the field as holding user input.
        if (!StringUtils.isNullOrEmpty(text)) {
            setForeground(errorMode ? style.getErrorModeForegroundColor() : style.getForegroundColor());
            showingHintText = false;
        }
        super.setText(text);
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        // This resets the border to the default colour and shows the hint at once when the field
        // is empty.
        focusLost(null);
    }

    private void hideHintText() {
        // This is true both for a truly empty field and one showing its hint; super.setText keeps
        // the flag logic in setText out of the way.
        if (StringUtils.isNullOrEmpty(getText())) {
            super.setText("");
            setForeground(errorMode ? style.getErrorModeForegroundColor() : style.getForegroundColor());
            showingHintText = false;
        }
    }

    private void showHintText() {
        if (StringUtils.isNullOrEmpty(getText())) {
            // The hint text is drawn in the hint colour and flagged, so getText hides it.
            super.setText(hintText);
            setForeground(style.getForegroundHintColor());
            showingHintText = true;
        }
    }

    @Override
    public String getText() {
        // For example, with the hint "Search" displayed, this returns "".
        return showingHintText ? "" : super.getText();
    }

    @Override
    public void paste() {
        // Pasted content must not be appended to the hint, so the hint is cleared first and shown
        // again only if nothing was pasted.
        hideHintText();
        super.paste();
        showHintText();
    }

    @Override
    public void setBorder(Border border) {
        // A null border keeps the current border instead of removing the padding.
        if (border == null)
            return;
        super.setBorder(border);
    }

    public void setRequired(boolean required) {
        style.setRequired(required);
        setTextFieldBorder(style.getBorderColor());
    }

    public void setErrorMode(boolean errorModeEnable) {
        errorMode = errorModeEnable;
        // Both colours follow the mode; the style supplies the error and normal variants.
        setBackground(errorMode ? style.getErrorModeBackgroundColor() : style.getBackgroundColor());
        setForeground(errorMode ? style.getErrorModeForegroundColor() : style.getForegroundColor());
    }
}
