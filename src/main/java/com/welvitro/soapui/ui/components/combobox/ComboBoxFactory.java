/*
 * Builds styled ComboBox and PinnableComboBox instances for different screens. Each public method
 * picks a style from GlobalStyles, and most of them pass it to the private createComboBox, which
 * sets the name, a rounded border in the style's border colour and a focus line border. Some
 * callers then change the size or the border. The environments and table variants skip that shared
 * path and set up their boxes themselves. ComboboxBorder supplies the rounded borders, with or
 * without an inner left margin.
 */
package com.welvitro.soapui.ui.components.combobox;

import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.support.TestStepAuthProfilesComboBoxModel;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.ComboBoxStyle;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class ComboBoxFactory {
    private static final MessageSupport messages = MessageSupport.getMessages(ComboBoxFactory.class);
    public static final String ENVIRONMENTS_TOOLBAR_COMBOBOX_NAME = "EnvironmentsComboBox";
    /**
     * Localised label text, read once from the message bundle when the class loads.
     */
    public static final String CONFIGURE_ENVIRONMENTS_ITEM = messages.get("ComboBoxFactory.Item.ConfigureEnvironments");
    private static final String AUTH_COMBO_BOX_NAME = "AuthorizationComboBox";

    /**
     * Uses an empty name and delegates to the named overload with the default style.
     */
    public static <T> ComboBox<T> createComboBox(ComboBoxModel<T> model) {
        return createComboBox("", model);
    }

    public static <T> ComboBox<T> createComboBox(String name, ComboBoxModel<T> model) {
        ComboBoxStyle comboBoxStyle = GlobalStyles.getDefaultComboBoxStyle();

        return createComboBox(model, comboBoxStyle, name);
    }

    public static <T> ComboBox<T> createGitPanelCombobox(String name, ComboBoxModel<T> model) {
        ComboBoxStyle comboBoxStyle = GlobalStyles.getGitPanelComboBoxStyle();

        // The XS size and a 1-pixel top empty border on the arrow button are chained onto the box
        // returned by the shared path.
        return createComboBox(model, comboBoxStyle, name)
                .withXSSize()
                .withArrowButtonBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
    }

    public static <T> ComboBox<T> createDataTypeCombobox(String name, ComboBoxModel<T> model) {
        ComboBoxStyle style = GlobalStyles.getDataTypeComboBoxStyle();
        // The final withBorder replaces the plain rounded border set by the shared path with one
        // that adds 8 pixels of left padding.
        return createComboBox(model, style, name)
                .withXSSize()
                .withBorder(ComboboxBorder.createComboboxBorder(style.getBorderColor(), 8));
    }

    public static <T> ComboBox<T> createPaginationComboBox(String name, ComboBoxModel<T> model) {
        ComboBoxStyle comboBoxStyle = GlobalStyles.getPaginationComboBoxStyle();

        return createComboBox(model, comboBoxStyle, name);
    }

    /**
     * This is the shared path for most factories. The name and rounded border are set here, so
     * callers that need other padding must call setBorder or withBorder afterwards to replace it.
     */
    private static <T> ComboBox<T> createComboBox(ComboBoxModel<T> model, ComboBoxStyle comboBoxStyle, String name) {
        ComboBox<T> comboBox = new ComboBox<>(model, comboBoxStyle);
        comboBox.setName(name);
        comboBox.setBorder(ComboboxBorder.createComboboxBorder(comboBoxStyle.getBorderColor()));
        UISupport.setFocusLineBorder(comboBox);
        return comboBox;
    }

    /**
     * This does not go through the shared path. It sets only the toolbar dropdown style and the
     * fixed name, with no border or focus line border call.
     */
    public static PinnableComboBox createEnvironmentsComboBox() {
        ComboBoxStyle comboBoxStyle = GlobalStyles.getToolbarDropDownStyle();
        PinnableComboBox comboBox = new PinnableComboBox(comboBoxStyle);
        comboBox.setName(ENVIRONMENTS_TOOLBAR_COMBOBOX_NAME);
        return comboBox;
    }

    /**
     * Wraps the test step in an auth-profile model and uses the fixed AuthorizationComboBox name.
     */
    public static ComboBox<?> createAuthComboBox(MultiConfigurationTestStep testStep) {
        return createAuthComboBox(new TestStepAuthProfilesComboBoxModel(testStep), AUTH_COMBO_BOX_NAME);
    }

    public static ComboBox<?> createAuthComboBox(ComboBoxModel<?> authProfilesModel, String comboBoxName) {
        ComboBoxStyle style = GlobalStyles.getAuthComboBoxStyle();
        ComboBox<?> authComboBox = createComboBox(authProfilesModel, style, comboBoxName);
        // Made non-editable, so the user can only pick listed profiles and cannot type a value.
        authComboBox.setEditable(false);
        authComboBox.setName(comboBoxName);
        authComboBox.setOpaque(true);
        // Overrides the border set in createComboBox with the variant that has an 8-pixel left
        // margin.
        authComboBox.setBorder(ComboboxBorder.createComboboxBorder(style.getBorderColor(), 8));
        UISupport.addTooltipListener(authComboBox, null);
        return authComboBox;
    }

    /**
     * Builds the box directly instead of using the shared path. It gets a square line border with
     * 8 pixels of inner left padding and no focus line border call.
     */
    public static ComboBox<?> createTableComboBox(String name, ComboBoxModel<?> model) {
        ComboBoxStyle comboBoxStyle = GlobalStyles.getTableComboBoxStyle();
        Border innerBorder = BorderFactory.createEmptyBorder(0, 8, 0, 0);
        ComboBox<?> tableComboBox = new ComboBox<>(model, comboBoxStyle);
        tableComboBox.setName(name);
        tableComboBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(comboBoxStyle.getBorderColor()), innerBorder));
        return tableComboBox;
    }

    public static ComboBox<?> createServiceVSetupViewCombobox(ComboBoxModel<?> model) {
        ComboBoxStyle style = GlobalStyles.getServiceVSetupViewComboBoxStyle();
        return createComboBox(model, style, "");
    }

    public static class ComboboxBorder {
        public static Border createComboboxBorder(Color color) {
            return new RoundedCornerBorder(color, GlobalStyles.defaultBorderArc());
        }

        /**
         * Puts an empty border inside the rounded outline. With leftMargin 8, the content sits 8
         * pixels from the left edge, while top, bottom and right padding stay at 0.
         */
        public static Border createComboboxBorder(Color color, int leftMargin) {
            return new CompoundBorder(ComboboxBorder.createComboboxBorder(color), BorderFactory.createEmptyBorder(0, leftMargin, 0, 0));
        }
    }

    public static class BranchComboboxRenderer extends StyledComboBoxUIRenderer {
        public BranchComboboxRenderer(JComboBox<?> comboBox, ComboBoxStyle comboBoxStyle) {
            super(comboBox, comboBoxStyle);
            // Assigned after the super call, so this width cap of 97% replaces any value the
            // superclass stored in itemConstraints.
            this.itemConstraints = "wmax 97%";
        }
    }
}
