/*
 * A Swing password field that shows a placeholder hint inside itself while it is empty and either
 * unfocused or disabled. Its border colour follows focus, mouse hover, a required flag and an
 * error mode. The hint is written into the document as real text, so the showingHintText flag
 * makes getText report an empty string while the hint is displayed. Focus, enable, paste and
 * setHintText all swap the hint in and out through showHintText and hideHintText. Every border
 * change rebuilds a compound border from the current TextFieldStyle, and the with methods return
 * the field so calls can be chained.
 */
package com.welvitro.soapui.ui.components.textfield;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.components.JUndoablePasswordField;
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

public class PasswordField extends JUndoablePasswordField implements FocusListener, HasErrorMode {

    private static final int TEXT_LEFT_MARGIN = 8;
    private static final int PREFERRED_WIDTH = 60;
    private static final int TEXT_VERTICAL_OFFSET = 3;

    private String hintText;
    /**
     * True while the document holds the hint rather than user input; it starts true, so a new
     * empty field counts as showing a hint even before one is set.
     */
    private boolean showingHintText;
    /**
     * When false the border is padding only, with no outline.
     */
    private boolean hasBorder;
    private boolean errorMode;
    /**
     * Colour saved on mouse entry and restored on mouse exit, so hovering does not lose the
     * active, required or default colour.
     */
    private Color currentBorderColor;
    private TextFieldStyle style;

    public PasswordField() {
        super.addFocusListener(this);
        // The style must exist before setErrorMode runs, because that method reads its colours
        // from it.
        style = new TextFieldStyle();
        setErrorMode(false);
        setForeground(style.getForegroundColor());
        setBackground(style.getBackgroundColor());
        // hasBorder is still false at this point, so this installs only the padding.
        setTextFieldBorder(style.getBorderColor());
        addMouseListener(new MouseAdapter() {
            private boolean canBeHovered() {
                // Hover styling applies only to an enabled field without focus, so a focused field
                // keeps its active border.
                if (PasswordField.this.isEnabled() && !PasswordField.this.hasFocus()) {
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
        // The height stays 24; withWidth and withMaximumWidth reuse it and change only the width.
        // The minimum size is set to this same 60 by 24.
        setPreferredSize(new Dimension(PREFERRED_WIDTH, 24));
        setMinimumSize(getPreferredSize());
    }

    private void extractCurrentBorderColor() {
        // Borders built by setTextFieldBorder are compound, and with hasBorder false their outside
        // part is null, so the Optional falls back to the style's default border colour.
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
        // Padding of 3 pixels above and below and 8 on the left keeps the text off the edge,
        // whether or not an outline is drawn.
        Border marginBorder = new EmptyBorder(TEXT_VERTICAL_OFFSET, TEXT_LEFT_MARGIN, TEXT_VERTICAL_OFFSET, 0);
        Border outsideBorder = null;
        if (hasBorder) {
            outsideBorder = BorderFactory.createLineBorder(color);
        }
        // CompoundBorder accepts a null outside border, which leaves only the padding.
        CompoundBorder border = new CompoundBorder(outsideBorder, marginBorder);
        setBorder(border);
    }

    @Override
    public void focusGained(FocusEvent e) {
        setTextFieldBorder(style.getBorderActiveColor());
        hideHintText();
    }

    @Override
    public void focusLost(FocusEvent e) {
        setTextFieldBorder(style.getBorderColor());
        showHintText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackground(style.getBackgroundColor());
        } else {
            // Disabling restores the hint when there is no input, because a disabled field will
            // not get the focus that would clear it.
            setBackground(style.getBackgroundDisabledColor());
            showHintText();
        }
    }

    public PasswordField withStyle(TextFieldStyle style) {
        // The style object itself is stored, so a later setRequired call mutates the instance
        // passed in here.
        this.style = style;
        setBackground(style.getBackgroundColor());
        setForeground(style.getForegroundColor());
        setTextFieldBorder(style.getBorderColor());
        return this;
    }

    public PasswordField withText(String text) {
        setText(text);
        return this;
    }

    public PasswordField withHint(String hint) {
        setHintText(hint);
        return this;
    }

    public PasswordField withBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        setTextFieldBorder(style.getBorderColor());
        return this;
    }

    public PasswordField withHidePassword(boolean hidePassword) {
        setHidePassword(hidePassword);
        return this;
    }

    public PasswordField withWidth(int width) {
        setPreferredSize(new Dimension(width, (int) getPreferredSize().getHeight()));
        return this;
    }

    public PasswordField withMaximumWidth(int width) {
        setMaximumSize(new Dimension(width, (int) getPreferredSize().getHeight()));
        return this;
    }

    public PasswordField withColumns(int columns) {
        setColumns(columns);
        return this;
    }

    @Override
    public void setText(String text) {
        // Only non-empty text clears the hint flag and applies the normal or error colour; null or
        // empty text leaves the flag unchanged.
        if (!StringUtils.isNullOrEmpty(text)) {
            setForeground(errorMode ? style.getErrorModeForegroundColor() : style.getForegroundColor());
            showingHintText = false;
        }
        super.setText(text);
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        // A null event reuses the focus-lost path: the border returns to the default colour and
        // the new hint is shown if there is no user text.
        focusLost(null);
    }

    private void hideHintText() {
        // getText reports empty while the hint shows, so this branch also removes a displayed
        // hint. super.setText bypasses the flag handling in setText.
        if (StringUtils.isNullOrEmpty(getText())) {
            super.setText("");
            setForeground(errorMode ? style.getErrorModeForegroundColor() : style.getForegroundColor());
            showingHintText = false;
        }
    }

    private void showHintText() {
        if (StringUtils.isNullOrEmpty(getText())) {
            // The hint goes in through the superclass, so setText does not treat it as user input.
            super.setText(hintText);
            setForeground(style.getForegroundHintColor());
            showingHintText = true;
        }
    }

    @Override
    public String getText() {
        // With the hint "Password" displayed and no input, callers get an empty string, not the
        // hint.
        return showingHintText ? "" : super.getText();
    }

    @Override
    public void paste() {
        // The hint is removed first so that pasted text is not inserted into it; it is then
        // restored if the paste left the field empty.
        hideHintText();
        super.paste();
        showHintText();
    }

    @Override
    public void setBorder(Border border) {
        // A null border leaves the current padded border in place.
        if (border == null)
            return;
        super.setBorder(border);
    }

    public void setRequired(boolean required) {
        // The border is redrawn with the style's border colour, which is read after the required
        // state changes.
        style.setRequired(required);
        setTextFieldBorder(style.getBorderColor());
    }

    public void setErrorMode(boolean errorModeEnable) {
        errorMode = errorModeEnable;
        setBackground(errorMode ? style.getErrorModeBackgroundColor() : style.getBackgroundColor());
        setForeground(errorMode ? style.getErrorModeForegroundColor() : style.getForegroundColor());
    }
}
