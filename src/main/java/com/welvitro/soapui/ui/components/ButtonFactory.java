/*
 * Builds the application's styled Swing buttons, check boxes, radio buttons and links. Most
 * factories pick a preset from ButtonBuilder and wrap it in a new Button, and some then adjust
 * margins, size, key bindings or arc. Toolbar buttons also copy icons and a name out of the Swing
 * Action they run. Check box and radio button icons are SVG images loaded once into static fields
 * and shared by every control these methods create. Link, radio and check box factories add
 * listeners that swap colours, borders or icons on hover and focus, so they replace the
 * look-and-feel's default focus painting.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionSupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.toolbar.ToolbarButton;
import com.welvitro.soapui.ui.components.tools.SquareInsets;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ButtonFactory {

    /**
     * Fixed width given to popup menu buttons by preparePopupMenuButton; the height is taken from
     * the button itself.
     */
    private static final int POPUP_MENU_BUTTON_MIN_WIDTH = 168;

    /**
     * Each check box state has its own icon, built from two SVG files drawn in the default,
     * hovered or disabled state.
     */
    private static final ImageIcon CHECKBOX_ICON = SVGCollectionManager.getOrCreateImage(
            "/checkbox_default.svg",
            SVGIconState.DEFAULT
    );

    private static final ImageIcon CHECKBOX_HOVERED_ICON = SVGCollectionManager.getOrCreateImage(
            "/checkbox_default.svg",
            SVGIconState.HOVERED
    );

    private static final ImageIcon CHECKBOX_DISABLED_ICON = SVGCollectionManager.getOrCreateImage(
            "/checkbox_default.svg",
            SVGIconState.DISABLED
    );

    private static final ImageIcon CHECKBOX_SELECTED_ICON = SVGCollectionManager.getOrCreateImage(
            "/checkbox_selected_default.svg",
            SVGIconState.DEFAULT
    );

    private static final ImageIcon CHECKBOX_SELECTED_HOVERED_ICON = SVGCollectionManager.getOrCreateImage(
            "/checkbox_selected_default.svg",
            SVGIconState.HOVERED
    );

    private static final ImageIcon CHECKBOX_SELECTED_DISABLED_ICON = SVGCollectionManager.getOrCreateImage(
            "/checkbox_selected_default.svg",
            SVGIconState.DISABLED
    );

    /**
     * Radio buttons get a normal, a selected and a hovered icon; there is no disabled variant.
     */
    private static final ImageIcon RADIO_BUTTON_NOT_SELECTED_ICON = SVGCollectionManager.getOrCreateImage(
            "/radio_button_not_selected.svg",
            SVGIconState.DEFAULT
    );

    private static final ImageIcon RADIO_BUTTON_SELECTED_ICON = SVGCollectionManager.getOrCreateImage(
            "/radio_button_selected.svg",
            SVGIconState.DEFAULT
    );

    private static final ImageIcon RADIO_BUTTON_NOT_SELECTED_HOVERED_ICON = SVGCollectionManager.getOrCreateImage(
            "/radio_button_not_selected.svg",
            SVGIconState.HOVERED
    );

    /**
     * Key shared by the InputMap and ActionMap entries that make Enter click a popup menu button.
     */
    private static final String PRESS = "press";

    public static Button createButton(ButtonBuilder builder) {
        return new Button(builder);
    }

    @Deprecated(forRemoval = true)
    public static Button createDarkButton() {
        ButtonBuilder darkButtonBuilder = ButtonBuilder.dark();
        return new Button(darkButtonBuilder);
    }

    @Deprecated(forRemoval = true)
    public static Button createLightButton() {
        ButtonBuilder lightButtonBuilder = ButtonBuilder.light();
        return new Button(lightButtonBuilder);
    }

    /**
     * Same preset as the popup builder, except that the enabled and hovered border colours are
     * both set to the flyout menu border colour, so hovering does not change the border.
     */
    public static Button createPopupMenuButton() {
        ButtonBuilder popupMenuButtonBuilder = ButtonBuilder.popupMenuButton();
        popupMenuButtonBuilder.enabledBorderColor = GlobalStyles.AddFlyoutMenu.CONTENT_BUTTON_BORDER_COLOR;
        popupMenuButtonBuilder.hoveredBorderColor = GlobalStyles.AddFlyoutMenu.CONTENT_BUTTON_BORDER_COLOR;
        return new Button(popupMenuButtonBuilder);
    }

    /**
     * Call this after the button's text and icon are set: the height is read from the current
     * preferred size and then fixed along with the 168 px width, so later content changes will not
     * resize it. The Enter binding only works while the button has focus, and doClick fires its
     * action listeners just as a mouse click would.
     */
    public static Button preparePopupMenuButton(Button button) {
        final Dimension buttonSize = new Dimension(POPUP_MENU_BUTTON_MIN_WIDTH, (int) button.getPreferredSize().getHeight());
        button.setMinimumSize(buttonSize);
        button.setPreferredSize(buttonSize);

        final InputMap inputMap = button.getInputMap(JComponent.WHEN_FOCUSED);
        final ActionMap actionMap = button.getActionMap();

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), PRESS);
        actionMap.put(PRESS, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                button.doClick();
            }
        });

        return button;
    }

    public static Button createSystemMenuButton() {
        ButtonBuilder systemMenuButtonBuilder = ButtonBuilder.systemMenuButton();
        return new Button(systemMenuButtonBuilder);
    }

    public static Button createTitleBarButton(boolean isCloseButton) {
        ButtonBuilder buttonBuilder = ButtonBuilder.titleBarButton(isCloseButton);
        return new Button(buttonBuilder);
    }

    /**
     * Uses the white toolbar preset. alwaysLabeled is passed to the ToolbarButton before the
     * action is attached.
     */
    public static ToolbarButton createImportantToolbarButton(Action action, boolean alwaysLabeled) {
        ButtonBuilder toolbarButtonBuilder = ButtonBuilder.toolbarWhiteButton();
        ToolbarButton button = new ToolbarButton(toolbarButtonBuilder);
        button.setAlwaysLabeled(alwaysLabeled);
        configureToolbarButton(button, action);
        return button;
    }

    /**
     * Convenience overload that keeps the label visible.
     */
    public static ToolbarButton createImportantToolbarButton(Action action) {
        return createImportantToolbarButton(action, true);
    }

    public static ToolbarButton createToolbarButton(Action action) {
        ButtonBuilder toolbarButtonBuilder = ButtonBuilder.toolbarButton();
        ToolbarButton button = new ToolbarButton(toolbarButtonBuilder);
        configureToolbarButton(button, action);
        return button;
    }

    /**
     * Attaches the action, then copies any icons it carries under SMALL_ICON, "rolloverIcon" and
     * "disabledIcon". Absent keys leave the preset's icons unchanged. The values are cast to
     * ImageIcon, so an action that stores another Icon type fails here with a ClassCastException.
     * The action's NAME becomes the component name (not its text) and is converted with
     * String.valueOf.
     */
    private static void configureToolbarButton(Button button, Action action) {
        button.withAction(action);
        if (action.getValue(Action.SMALL_ICON) != null) {
            button.withIcon((ImageIcon) action.getValue(Action.SMALL_ICON));
        }
        if (action.getValue("rolloverIcon") != null) {
            button.withRolloverIcon((ImageIcon) action.getValue("rolloverIcon"));
        }
        if (action.getValue("disabledIcon") != null) {
            button.withDisabledIcon((ImageIcon) action.getValue("disabledIcon"));
        }
        if (action.getValue(Action.NAME) != null) {
            button.setName(String.valueOf(action.getValue(Action.NAME)));
        }
    }

    public static Button createPreferenceButton() {
        ButtonBuilder preferenceBuilder = ButtonBuilder.preference();
        return new Button(preferenceBuilder);
    }

    public static Button createWhiteButton() {
        ButtonBuilder whiteButtonBuilder = ButtonBuilder.white();
        return new Button(whiteButtonBuilder);
    }

    public static Button createDefaultActionButton() {
        ButtonBuilder builder = ButtonBuilder.defaultActionButton();
        return new Button(builder);
    }

    public static Button createModalDialogPrimaryButton() {
        ButtonBuilder builder = ButtonBuilder.modalDialogPrimaryButton();
        return new Button(builder);
    }

    /**
     * Text margin is fixed at 18 for both primary and secondary modal buttons.
     */
    public static Button createModalDialogButton(boolean isPrimaryButton) {
        ButtonBuilder builder = ButtonBuilder.modalDialogButton(isPrimaryButton);
        Button button = new Button(builder);
        button.setTextMargin(18);
        return button;
    }

    public static Button createBorderlessButton() {
        ButtonBuilder builder = ButtonBuilder.borderlessButton();
        return new Button(builder);
    }

    @Deprecated(forRemoval = true)
    public static Button createFlyoutMenusButton() {
        ButtonBuilder builder = ButtonBuilder.flyoutMenusButton();
        return new Button(builder);
    }

    public static Button createDesktopRoundedButton() {
        ButtonBuilder builder = ButtonBuilder.desktopRoundedButton();
        return new Button(builder);
    }

    @Deprecated(forRemoval = true)
    public static Button createImportApiDialogButton() {
        return new Button(ButtonBuilder.importApiDialogButton());
    }

    /**
     * The action is applied twice: once through the builder before build, and again with setAction
     * on the built button. The arc is set after build, which overrides whatever arc the preset
     * defines. A null action is accepted and is passed straight through.
     */
    public static Button createDesktopWhiteButton(Action action) {
        Button button = ButtonBuilder.desktopWhiteButton().withAction(action).build();
        button.setArc(GlobalStyles.defaultBorderArc());
        button.setAction(action);
        return button;
    }

    /**
     * Plain JButton drawn as a text link: no border, no filled background, a hand cursor and the
     * link colour.
     */
    public static JButton createLinkButton(Action action) {
        JButton button = new JButton(action);
        button.setBorder(null);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFont(FontFactory.createSemibold());
        button.setForeground(GlobalStyles.Button.LINK_COLOR);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // A JButton built from an Action takes its tooltip from the action's SHORT_DESCRIPTION, so
        // only actions that define one get the accessible tooltip.
        if (button.getToolTipText() != null) {
            UISupport.enableAccessibleTooltip(button, button.getToolTipText());
        }

        // Hover is shown only by changing the text colour; exiting always restores LINK_COLOR,
        // even if the caller set another foreground.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.setForeground(GlobalStyles.Button.LINK_HOVERED_COLOR);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.setForeground(GlobalStyles.Button.LINK_COLOR);
            }
        });
        return button;
    }

    /**
     * Transparent radio button with no border and no painted focus; the UISupport call supplies a
     * focus cue instead.
     */
    public static JRadioButton createRadioButton(String text) {
        JRadioButton button = new JRadioButton(text);
        button.setIcon(RADIO_BUTTON_NOT_SELECTED_ICON);
        button.setSelectedIcon(RADIO_BUTTON_SELECTED_ICON);
        button.setRolloverIcon(RADIO_BUTTON_NOT_SELECTED_HOVERED_ICON);
        button.setFont(FontFactory.createRegular());
        button.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);

        if (button.getToolTipText() != null) {
            UISupport.enableAccessibleTooltip(button, button.getToolTipText());
        }

        UISupport.setFocusOnBorderLessButton(button);
        return button;
    }

    /**
     * Public so that check boxes created elsewhere get the same icons, font, colour and 1 px empty
     * border as createCheckBox.
     */
    public static void setCheckBoxStyles(JCheckBox checkBox) {
        checkBox.setIcon(CHECKBOX_ICON);
        checkBox.setRolloverIcon(CHECKBOX_HOVERED_ICON);
        checkBox.setDisabledIcon(CHECKBOX_DISABLED_ICON);
        checkBox.setSelectedIcon(CHECKBOX_SELECTED_ICON);
        checkBox.setRolloverSelectedIcon(CHECKBOX_SELECTED_HOVERED_ICON);
        checkBox.setDisabledSelectedIcon(CHECKBOX_SELECTED_DISABLED_ICON);
        checkBox.setFocusPainted(false);
        checkBox.setBorder(new EmptyBorder(new SquareInsets(1)));
        checkBox.setFont(FontFactory.createRegular());
        checkBox.setForeground(GlobalStyles.Fonts.REGULAR_COLOR);
        checkBox.setContentAreaFilled(false);
    }

    /**
     * Adds a focus cue: on focus gain, a line border is drawn and the icon for the current
     * selection state is swapped for its hovered form. On focus loss, the border goes back to a 1
     * px empty border and that icon is restored. Only the icon for the state at the moment of the
     * focus event is changed.
     */
    public static JCheckBox createCheckBox(String text) {
        JCheckBox checkBox = new JCheckBox(text);
        ButtonFactory.setCheckBoxStyles(checkBox);
        checkBox.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                if (!checkBox.isSelected()) {
                    checkBox.setBorder(new LineBorder(GlobalStyles.CheckBoxes.BORDER_COLOR));
                    checkBox.setIcon(CHECKBOX_HOVERED_ICON);
                } else {
                    checkBox.setBorder(new LineBorder(GlobalStyles.CheckBoxes.HOVERED_SELECTED_COLOR));
                    checkBox.setSelectedIcon(CHECKBOX_SELECTED_HOVERED_ICON);
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                checkBox.setBorder(new EmptyBorder(1,1,1,1));
                if (!checkBox.isSelected()) {
                    checkBox.setIcon(CHECKBOX_ICON);
                } else {
                    checkBox.setSelectedIcon(CHECKBOX_SELECTED_ICON);
                }

            }
        });

        UISupport.setFocusOnBorderLessButton(checkBox);

        return checkBox;
    }

    /**
     * Unlike the Action overload, this returns a JLabel from UISupport.createLabelLink recoloured
     * with the link colour.
     */
    public static JLabel createLinkButton(String helpUrl, String helpLabelText) {
        JLabel link = UISupport.createLabelLink(helpUrl, helpLabelText);
        link.setForeground(GlobalStyles.Button.LINK_COLOR);
        return link;
    }

    /**
     * A null or empty label falls back to the action's name through ActionSupport.getNameOrEmpty.
     * The button is set to its S size, and the label is applied after the action so that it
     * replaces the action's own name as the text.
     */
    public static Button screenLevelActionButton(Action action, String label) {
        if (StringUtils.isNullOrEmpty(label)) {
            label = ActionSupport.getNameOrEmpty(action);
        }

        Button button = new Button(ButtonBuilder.screenLevelActionButton())
                .withSSize()
                .withAction(action)
                .withText(label);
        button.setTextMargin(GlobalStyles.Gap.DOUBLE_AND_HALF);
        return button;
    }

    /**
     * Declared as JButton, but it returns a Button built from the divider preset.
     */
    public static JButton createDividerButton() {
        ButtonBuilder builder = ButtonBuilder.dividerButton();
        return new Button(builder);
    }

    public static Button createFlatButton() {
        ButtonBuilder builder = ButtonBuilder.flatButton();
        return new Button(builder);
    }
}
