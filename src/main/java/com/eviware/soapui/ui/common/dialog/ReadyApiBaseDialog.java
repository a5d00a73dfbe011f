/*
 * A modal dialog base owned by the main frame: subclasses supply buildContent, and the base wraps
 * it with a bottom bar that holds an optional help link and a row of buttons. Showing the dialog
 * runs doBeforeShow, whose initLayout builds everything once through createFrameAndContent, packs
 * it and binds Escape to cancel. createFrameAndContent creates buttonsPanel and bottomPanel before
 * calling buildContent, so subclasses may add buttons there, and it moves the cancel button
 * afterwards. dialogApproved records approval and disposes, while cancel, Escape and closing the
 * window only dispose, so callers read isApproved once the modal show returns.
 */
package com.eviware.soapui.ui.common.dialog;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.common.button.CancelButton;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

public abstract class ReadyApiBaseDialog extends JDialog {

    protected static final int BOTTOM_PANEL_BORDER_GAP = 12;

    /**
     * The empty border is 12 at the top, bottom and right and 0 at the left; the bottom panel's
     * own layout adds a 20-pixel left inset.
     */
    protected Border defaultEmptyBorder = BorderFactory.createEmptyBorder(BOTTOM_PANEL_BORDER_GAP, 0, BOTTOM_PANEL_BORDER_GAP, BOTTOM_PANEL_BORDER_GAP);

    /**
     * Becomes true only in dialogApproved; cancel, Escape and the window close button all leave it
     * false.
     */
    private boolean approved = false;

    /**
     * Guards initLayout so the component tree is built and added only once, even if the dialog is
     * shown again.
     */
    protected boolean layoutInitialized = false;

    protected JPanel buttonsPanel;

    protected String helpLinkText;

    protected String helpLinkUrl;

    protected JPanel helpLinkPanel;

    protected JPanel bottomPanel;

    public static final String CANCEL_ACTION_NAME = "Cancel";

    public static final String DEFAULT_OK_ACTION_NAME = "OK";

    /**
     * A null preferredSize leaves the size to pack().
     */
    public ReadyApiBaseDialog(String caption, @Nullable Dimension preferredSize) {
        super(UISupport.getMainFrame());
        this.setModal(true);
        this.setTitle(caption);
        this.setIconImages(UISupport.getFrameIcons());

        if (preferredSize != null) {
            this.setPreferredSize(preferredSize);
        }
    }

    /**
     * The help link becomes visible only when both text and URL are non-null; see
     * createFrameAndContent.
     */
    public ReadyApiBaseDialog(String caption, @Nullable Dimension preferredSize, @Nullable String helpLinkText, @Nullable String helpLinkUrl) {
        this(caption, preferredSize);
        this.helpLinkText = helpLinkText;
        this.helpLinkUrl = helpLinkUrl;
    }

    /**
     * Scans from the end and moves only the first CancelButton found. On a Mac it goes to index 0;
     * elsewhere it goes to the end. Example, not on a Mac: [Cancel, Save, Help] finds Cancel at 0,
     * which is not the last index (2), so the panel becomes [Save, Help, Cancel].
     */
    protected void positionCancelButton() {
        for (int i = buttonsPanel.getComponents().length - 1; i >= 0; i--) {
            if (buttonsPanel.getComponents()[i] instanceof CancelButton) {
                Component component = buttonsPanel.getComponents()[i];

                if (UISupport.isMac()) {
                    if (i != 0) {
                        buttonsPanel.remove(i);
                        buttonsPanel.add(component, 0);
                    }
                } else {
                    if (i != (buttonsPanel.getComponents().length - 1)) {
                        buttonsPanel.remove(i);
                        buttonsPanel.add(component);
                    }
                }
                break;
            }
        }
    }

    public ReadyApiBaseDialog(String caption, @Nullable Dimension preferredSize, @Nullable Dimension minimumSize, @Nullable String helpLinkText, @Nullable String helpLinkUrl) {
        this(caption, preferredSize, helpLinkText, helpLinkUrl);
        this.setMinimumSize(minimumSize);
    }

    protected Color getBottomPanelDelimeterColor() {
        return GlobalStyles.defaultBorderColor();
    }


    protected Color getDefaultBackgroundColor() {
        return GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
    }

    protected Border getDefaultBottomPanelBorder() {
        // This adds a one-pixel top line in the delimiter color above the default padding.
        return new CompoundBorder(new MatteBorder(1, 0, 0, 0, getBottomPanelDelimeterColor()), defaultEmptyBorder);
    }

    protected JComponent createFrameAndContent() {

        boolean hasHelpLink = this.helpLinkText != null && this.helpLinkUrl != null;
        // There is one zero-inset column, and wrap puts each added component on its own row. The
        // content row grows, and push places the bottom panel at the bottom edge. hidemode 3 lets
        // hidden children take no space.
        final JPanel rootPanel = new JPanel( new MigLayout( "wrap, hidemode 3", "0[grow, fill]0", "0[grow,fill]push[]0" ) ); //grow column and row.
        rootPanel.setBackground(getDefaultBackgroundColor());

        helpLinkPanel = new JPanel(new MigLayout("wrap", "0[]0", "0[]0"));
        helpLinkPanel.setBackground(getDefaultBackgroundColor());
        // The link label is built even without a help link; the panel is simply hidden then.
        helpLinkPanel.add(UISupport.createLabelExternalLink(this.helpLinkUrl, this.helpLinkText));
        helpLinkPanel.setVisible(hasHelpLink);

        buildButtonsPanel();
        buttonsPanel.setBackground(getDefaultBackgroundColor());

        // The help link sits in the first column after a 20-pixel gap, and the push gap puts
        // buttonsPanel flush right.
        bottomPanel = new JPanel(new MigLayout("hidemode 2", "20[]push[]0", "0[]0"));
        bottomPanel.setBackground(getDefaultBackgroundColor());
        bottomPanel.setBorder(getDefaultBottomPanelBorder());

        bottomPanel.add(helpLinkPanel);
        bottomPanel.add(buttonsPanel);

        // This runs after buttonsPanel and bottomPanel exist, so buildContent can add buttons or
        // call setBottomPanelVisible. The border and background set next replace any the subclass
        // set on its component.
        JComponent contentComponent = buildContent();
        contentComponent.setBorder(buildContentBorder());
        contentComponent.setBackground(getDefaultBackgroundColor());

        rootPanel.add(contentComponent);

        // This runs after buildContent so cancel buttons added there are repositioned too.
        positionCancelButton();

        rootPanel.add(bottomPanel);

        return rootPanel;

    }

    protected void buildButtonsPanel() {
        this.buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
    }

    protected Border buildContentBorder() {
        return new MatteBorder(1, 0, 0, 0, GlobalStyles.defaultBorderColor());
    }


    public abstract JComponent buildContent();

    /**
     * Returns true only on the call that builds the layout, and false afterwards. Escape is bound
     * for the whole focused window and routes to dialogCancelled.
     */
    public boolean initLayout() {

        if (!layoutInitialized) {
            this.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
            this.getContentPane().add(createFrameAndContent());
            this.pack();
            this.setResizable(false);
            this.getRootPane().registerKeyboardAction(escapeKeyActionListener(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            layoutInitialized = true;

            return true;
        }

        return false;

    }

    protected ActionListener escapeKeyActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialogCancelled();
            }
        };
    }

    @Override
    public void show() {
        doBeforeShow();
        // The dialog is modal, so this blocks until the dialog is disposed; isApproved is
        // meaningful after it returns.
        super.show();
    }

    /**
     * The dialog is packed while non-resizable, and is then made resizable and recentred on every
     * show.
     */
    protected void doBeforeShow() {
        initLayout();
        this.setResizable(true);
        UISupport.centerDialog(this);
    }

    /**
     * buttonsPanel is null until createFrameAndContent runs, so this is only usable from
     * buildContent or after initLayout.
     */
    public void addButton(JButton b) {
        this.buttonsPanel.add(b);
    }

    public class DefaultCancelButtonAction extends AbstractAction {
        public DefaultCancelButtonAction() {
            super(ReadyApiBaseDialog.CANCEL_ACTION_NAME);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            dialogCancelled();
        }
    }

    public class DefaultOkButtonAction extends AbstractAction {

        public DefaultOkButtonAction() {
            this(DEFAULT_OK_ACTION_NAME);
        }

        public DefaultOkButtonAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Subclasses override checkOkButtonConditions to veto; on false the dialog stays open
            // and approved stays false.
            if (checkOkButtonConditions()) {
                dialogApproved();
            }
        }
    }

    protected JButton addDefaultButton() {
        JButton defaultButton = ButtonFactory.createModalDialogButton(true).withAction(new DefaultOkButtonAction());
        addDefaultButton(defaultButton);
        return defaultButton;
    }

    protected void addDefaultButton(JButton defaultButton) {
        addButton(defaultButton);
        // As the root pane's default button, it is triggered by Enter while the dialog has focus.
        this.rootPane.setDefaultButton(defaultButton);
    }

    protected void setBottomPanelVisible(boolean visible) {
        // bottomPanel is created in createFrameAndContent, so calls made before then do nothing.
        if (bottomPanel != null) {
            bottomPanel.setVisible(visible);
        }
    }

    protected void dialogCancelled() {
        this.dispose();
    }

    protected boolean checkOkButtonConditions() {
        return true;
    }

    protected void dialogApproved() {
        // Set before dispose so a caller returning from the modal show already sees true.
        approved = true;
        this.dispose();
    }

    public boolean isApproved() {
        return approved;
    }

    public void addCancelButton() {
        addCancelButton(null);
    }

    /**
     * Set only by addCancelButton; it stays null otherwise.
     */
    protected Button cancelButton;

    public void addCancelButton(@Nullable Action action) {
        this.cancelButton = ButtonFactory.createModalDialogButton(false);
        this.cancelButton.withText(CANCEL_ACTION_NAME);
        // With no action given, the button falls back to DefaultCancelButtonAction, which disposes
        // without approving.
        this.cancelButton.withAction(action != null ? action : new DefaultCancelButtonAction());
        addButton(this.cancelButton);
    }
}
