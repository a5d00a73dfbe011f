/*
 * Swing panel that shows an AuthRepository's authorization profiles in a list on the left and an
 * editor form for the selected profile on the right. Data moves one way: the repository feeds
 * AuthListModel through its listener callbacks, the JList shows that model, and every selection
 * change runs displaySelectedAuthEntryParams, which swaps exactly one form into authParamsPanel.
 * Toolbar actions never edit the list directly; they call the repository, and the resulting
 * listener events rebuild the model and set the selection. The split pane also gets Enter-key
 * collapsing and accessible names for its divider buttons. release() must be called when the panel
 * is discarded so the repository stops calling into the model.
 */
package com.eviware.soapui.impl.AuthRepository.Impl;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthEntryType;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.AuthRepository.AuthRepositoryListener;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.editor.inspectors.auth.AbstractAuthenticationForm;
import com.eviware.soapui.support.editor.inspectors.auth.AuthorizationSelectionDialog;
import com.eviware.soapui.support.editor.inspectors.auth.AwsSignatureAuthForm;
import com.eviware.soapui.support.editor.inspectors.auth.BasicAuthenticationForm;
import com.eviware.soapui.support.editor.inspectors.auth.OAuthFormEx;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.svg.SVGIconUtils;
import com.eviware.soapui.support.swing.splitpane.SoapUIDivider;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Implements Releasable so that its owner can detach it from the repository's listeners and
 * release an open OAuth form.
 */
public class AuthRepositoryPanel extends JPanel implements Releasable {
    /**
     * Renders each profile as one panel: icon on the left, bold name in the centre and a "<type>
     * profile" line below. The same instance is reused for every row.
     */
    private class AuthListCellRenderer extends JPanel implements ListCellRenderer<AuthEntries.BaseAuthEntry> {
        private JLabel imageLabel;
        private JLabel captionLabel;
        private JLabel descriptionLabel;
        /**
         * Gives a 1-pixel top and bottom and a 10-pixel left and right inset around every row.
         */
        private Border emptyBorder = new EmptyBorder(1, 10, 1, 10);

        public AuthListCellRenderer() {
            this.imageLabel = new JLabel();
            this.captionLabel = new JLabel();
            Font f = this.captionLabel.getFont();
            // Style 1 is Font.BOLD, so the caption keeps the label's default family and size but
            // is drawn bold.
            this.captionLabel.setFont(new Font(f.getName(), 1, f.getSize()));
            this.descriptionLabel = new JLabel();
            setSize(300, 64);
            setLayout(new BorderLayout());
            add(this.imageLabel, BorderLayout.WEST);
            add(this.captionLabel, BorderLayout.CENTER);
            add(this.descriptionLabel, BorderLayout.AFTER_LAST_LINE);
        }

        /**
         * Refills the shared labels from the given entry and recolours the panel for the row's
         * state. It returns this, so nothing from an earlier row may carry over unless it is set
         * again here.
         */
        @Override
        public Component getListCellRendererComponent(JList<? extends AuthEntries.BaseAuthEntry> list,
                                                      AuthEntries.BaseAuthEntry value, int index, boolean isSelected, boolean cellHasFocus) {
            this.imageLabel.setIcon(value.getIcon());
            this.captionLabel.setText(value.getName());
            this.descriptionLabel.setText(String.format("%s profile", value.getType().toString()));
            // Because the row is a plain panel, screen readers get an accessible name such as
            // "MyProfile <type> profile button". The explicit property-change event announces the
            // new name for the reused component.
            String accessibleNameForProfile = value.getName() + " " + value.getType().toString() + " profile button";
            getAccessibleContext().setAccessibleName(accessibleNameForProfile);
            getAccessibleContext().firePropertyChange("AccessibleName", null, accessibleNameForProfile);
            setComponentOrientation(list.getComponentOrientation());
            Color bg = null;
            Color fg = null;
            JList.DropLocation dropLocation = list.getDropLocation();
            // During drag-and-drop, a drop that lands on this row (not between rows) is painted
            // like a selection, using the look-and-feel drop colours when they exist.
            if ((dropLocation != null) && (!dropLocation.isInsert()) && (dropLocation.getIndex() == index)) {
                bg = UIManager.getColor("List.dropCellBackground", list.getLocale());
                fg = UIManager.getColor("List.dropCellForeground", list.getLocale());
                isSelected = true;
            }
            if (isSelected) {
                // Selected rows use the navigator's selection background instead of the list's
                // own, unless a drop colour was picked above.
                setBackground(bg == null ? GlobalStyles.NavigatorStyle.SELECTED_BACKGROUND_COLOR
                        : bg);
                setForeground(fg == null ? list.getSelectionForeground() : fg);
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setBorder(this.emptyBorder);

            return this;
        }
    }

    private static MessageSupport messages = MessageSupport.getMessages(AuthRepositoryPanel.class);
    private final AuthRepository authRepository;
    /**
     * Right-hand container. It holds at most one child at a time: the empty hint panel or one of
     * the OAuth, AWS signature or basic forms.
     */
    private final JPanel authParamsPanel;
    /**
     * Raw JList over AuthListModel. getSelectedEntry casts its selected value back to a profile
     * entry.
     */
    private final JList authList;
    private final AuthListModel authListModel;
    /**
     * Each of these fields records the form now shown in authParamsPanel.
     * releaseCurrentAuthEntryParamsForm checks them in order and clears the first one set, so at
     * most one should be non-null.
     */
    private JPanel emptyPanel;
    private OAuthFormEx oauthForm;
    private Component oauthFormComponent;
    private Component awsSignatureAuthFormComponent;
    private JPanel basicFormComponent;
    private JButton authPanelRemoveButton;
    /**
     * Accessible names given to the split-pane divider's two one-touch buttons.
     */
    public static final String SHOW_LEFT_PANEL = "Show left panel";
    public static final String HIDE_LEFT_PANEL = "Hide left panel";
    private final static String EXPAND_COLLAPSE = "expandCollapse";

    /**
     * Builds the layout in this order: split pane, keyboard collapse, list and model, toolbar, and
     * then listener registration. displaySelectedAuthEntryParams runs last because it needs
     * authPanelRemoveButton to exist.
     */
    public AuthRepositoryPanel(AuthRepository authRepository) {
        this.authRepository = authRepository;

        setLayout(new BorderLayout());
        JPanel authListPanel = new JPanel(new BorderLayout());
        // Both sides get a 100x100 minimum, which limits how far a mouse drag can move the
        // divider.
        var minListSize = new Dimension(100, 100);
        authListPanel.setMinimumSize(minListSize);

        authParamsPanel = new JPanel(new BorderLayout());
        authParamsPanel.setBorder(BorderFactory.createEmptyBorder());
        var minParamsSize = new Dimension(100, 100);
        authParamsPanel.setMinimumSize(minParamsSize);


        JSplitPane horizontalSplit = UISupport.createHorizontalSplit();
        CommonJScrollPane commonJScrollPane = new CommonJScrollPane(authListPanel);
        Border matteBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, GlobalStyles.TabbedPaneControl.SELECTED_BORDER_COLOR);
        commonJScrollPane.setBorder(matteBorder);
        commonJScrollPane.setFocusable(true);
        authParamsPanel.setFocusable(true);
        horizontalSplit.setLeftComponent(commonJScrollPane);
        horizontalSplit.setRightComponent(authParamsPanel);
        horizontalSplit.setOneTouchExpandable(true);
        // Starts with a 300-pixel list. A resize weight of 0.3 gives the list 30% of any later
        // change in width.
        horizontalSplit.setDividerLocation(300);
        horizontalSplit.setResizeWeight(0.3);
        add(horizontalSplit, BorderLayout.CENTER);

        // With a Basic look and feel whose divider holds exactly two children, those children are
        // taken to be the one-touch buttons, and each gets an accessible name.
        if (horizontalSplit.getUI() != null) {
            SplitPaneUI ui = horizontalSplit.getUI();
            if (ui instanceof BasicSplitPaneUI) {
                BasicSplitPaneUI basicUi = (BasicSplitPaneUI) ui;
                Component divider = basicUi.getDivider();
                if (divider instanceof BasicSplitPaneDivider) {
                    BasicSplitPaneDivider basicDivider = (BasicSplitPaneDivider) divider;
                    Component[] comps = basicDivider.getComponents();
                    if (comps != null && comps.length == 2) {
                        JButton showLeftPanelButton = (JButton) comps[0];
                        JButton hideLeftPanelButton = (JButton) comps[1];
                        showLeftPanelButton.getAccessibleContext().setAccessibleName(SHOW_LEFT_PANEL);
                        hideLeftPanelButton.getAccessibleContext().setAccessibleName(HIDE_LEFT_PANEL);
                    }
                }
            }
        }

        Component[] components = horizontalSplit.getComponents();
        JButton leftButton = null;
        JButton rightButton = null;
        // Looks for a SoapUIDivider among the split pane's children. Only the first button is
        // used, to track whether the user is on the left side when Enter is pressed.
        leftButton = getButton(components, leftButton, rightButton);
        // The state lives in one-element arrays because the anonymous listeners below can only
        // capture effectively final locals. The arrays let them share values they can change.
        final boolean[] leftPanelFocused = new boolean[1];
        if (leftButton != null) {
            leftButton.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    leftPanelFocused[0] = true;
                }

                @Override
                public void focusLost(FocusEvent e) {
                    leftPanelFocused[0] = false;
                }
            });
        }

        // Enter is bound for any focused component inside the split pane. Each press toggles one
        // side collapsed or expanded.
        InputMap inputMap = horizontalSplit.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = horizontalSplit.getActionMap();
        final boolean[] isLeftCollapsed = new boolean[1];
        final boolean[] isRightCollapsed = new boolean[1];
        // Divider position saved just before a collapse, so the next Enter can restore it.
        int[] lastDivLoc = {horizontalSplit.getDividerLocation()};

        inputMap.put(KeyStroke.getKeyStroke("ENTER"), EXPAND_COLLAPSE);
        actionMap.put(EXPAND_COLLAPSE, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int width = horizontalSplit.getWidth();
                int divSize = horizontalSplit.getDividerSize();
                int divLoc = horizontalSplit.getDividerLocation();

                // When a side is already collapsed, Enter only restores the saved position and
                // clears that flag. The focus check is skipped in this case.
                if (isLeftCollapsed[0]) {
                    horizontalSplit.setDividerLocation(lastDivLoc[0]);
                    isLeftCollapsed[0] = false;
                } else if (isRightCollapsed[0]) {
                    horizontalSplit.setDividerLocation(lastDivLoc[0]);
                    isRightCollapsed[0] = false;
                } else {
                    // Neither side is collapsed yet, so the current position is saved first. The
                    // divider then moves to 0 to hide the list when the left divider button has
                    // focus, and otherwise moves to the far edge.
                    lastDivLoc[0] = divLoc;
                    if (leftPanelFocused[0]) {
                        horizontalSplit.setDividerLocation(0);
                        isLeftCollapsed[0] = true;
                    } else {
                        // Hides the right side. For example, a width of 800 with a 10-pixel
                        // divider puts the divider at 789, leaving the divider visible at the
                        // edge.
                        horizontalSplit.setDividerLocation(width - divSize - 1);
                        isRightCollapsed[0] = true;
                    }

                }

            }
        });


        // The model fills itself from the repository at once, before the JList is created over it.
        authListModel = new AuthListModel(authRepository);
        authList = new JList(authListModel);
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedValue always refers to the
        // single profile shown on the right.
        authList.setSelectionMode(0);
        authList.setCellRenderer(new AuthListCellRenderer());
        authList.setBorder(BorderFactory.createEmptyBorder());

        authListPanel.add(authList, BorderLayout.CENTER);
        // Every change of selection, including one made in code by the model's callbacks, rebuilds
        // the right-hand form.
        authList.addListSelectionListener(new AuthListSelectionListener());

        JToolBar authListToolBar = new JToolBar();
        Border toolbarBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, GlobalStyles.Table.HEADER_GRID_COLOR);
        authListToolBar.setBorder(toolbarBorder);
        authListToolBar.setRollover(true);
        ToolBarAddNewItem toolBarAddNewItem = new ToolBarAddNewItem();
        JButton authPanelAddButton = new JButton(toolBarAddNewItem);
        // Reads the hover and disabled icons from keys in the action's value table. This only
        // works if the action stored ImageIcons under those keys; otherwise the buttons get null.
        authPanelAddButton.setRolloverIcon((ImageIcon) toolBarAddNewItem.getValue("rolloverIcon"));
        authPanelAddButton.setDisabledIcon((ImageIcon) toolBarAddNewItem.getValue("disabledIcon"));
        authPanelAddButton.setName("AddNewAuthProfile");
        UISupport.setFocusOnBorderLessButton(authPanelAddButton);
        setButtonAddKeyListener(authPanelAddButton);
        authListToolBar.add(authPanelAddButton);
        ToolBarRemoveItem toolBarRemoveItem = new ToolBarRemoveItem();
        this.authPanelRemoveButton = new JButton(toolBarRemoveItem);
        this.authPanelRemoveButton.setRolloverIcon((ImageIcon) toolBarRemoveItem.getValue("rolloverIcon"));
        this.authPanelRemoveButton.setDisabledIcon((ImageIcon) toolBarRemoveItem.getValue("disabledIcon"));
        authPanelRemoveButton.setName("RemoveSelectedAuthProfile");
        // Starts disabled because nothing is selected yet. displaySelectedAuthEntryParams
        // re-enables it whenever a profile is selected.
        authPanelRemoveButton.setEnabled(false);
        UISupport.setFocusOnBorderLessButton(authPanelRemoveButton);
        setButtonAddKeyListener(authPanelRemoveButton);
        authListToolBar.add(authPanelRemoveButton);
        JButton authPanelRenameButton = new JButton(new ToolBarRenameItem());
        authPanelRenameButton.setName("RenameSelectedAuthProfile");
        authListToolBar.add(authPanelRenameButton);
        UISupport.setFocusOnBorderLessButton(authPanelRenameButton);
        setButtonAddKeyListener(authPanelRenameButton);
        authListPanel.add(authListToolBar, BorderLayout.PAGE_START);

        authListToolBar.setFloatable(false);
        // From here on the repository holds a reference to the model. release() removes it again.
        authRepository.addListener(this.authListModel);
        // First fill of the right side. With no selection this shows the empty hint panel and
        // keeps Remove disabled.
        displaySelectedAuthEntryParams();
    }

    /**
     * Scans the split pane's direct children for a SoapUIDivider with at least two children. It
     * names whichever of its first two children are buttons, and returns the first one, or null if
     * none is found. The rightButton argument is only used locally.
     */
    private static JButton getButton(Component[] components, JButton leftButton, JButton rightButton) {
        for (Component comp : components) {
            if (comp instanceof SoapUIDivider) {
                SoapUIDivider divider = (SoapUIDivider) comp;
                if (divider.getComponents().length >= 2) {
                    Component[] dividerComponents = divider.getComponents();
                    if (leftButton == null && dividerComponents[0] instanceof JButton) {
                        leftButton = (JButton) dividerComponents[0];
                        leftButton.getAccessibleContext().setAccessibleName(SHOW_LEFT_PANEL);
                    }

                    if (rightButton == null && dividerComponents[1] instanceof JButton) {
                        rightButton = (JButton) dividerComponents[1];
                        rightButton.getAccessibleContext().setAccessibleName(HIDE_LEFT_PANEL);
                    }
                }
            }

        }
        return leftButton;
    }

    /**
     * Makes Enter (key code 10, VK_ENTER) click the toolbar button. The event is consumed so that
     * the split pane's Enter binding above does not also collapse a side.
     */
    private void setButtonAddKeyListener(JButton button) {
        button.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == 10) {
                    button.doClick();
                    e.consume();
                }
            }
        });
    }

    /**
     * Returns the selected profile, or null when nothing is selected. The assert only holds if the
     * model contains nothing but profile entries.
     */
    @Nullable
    private AuthEntries.BaseAuthEntry getSelectedEntry() {
        Object selectedValue = authList.getSelectedValue();
        if (selectedValue != null) {
            assert selectedValue instanceof AuthEntries.BaseAuthEntry;
            return (AuthEntries.BaseAuthEntry) selectedValue;
        }
        return null;
    }

    /**
     * Removes the previous form before building the hint panel, so the caller only has to add the
     * result.
     */
    private JPanel createEmptyPanel() {
        releaseCurrentAuthEntryParamsForm();
        JPanel panelWithText = new JPanel(new BorderLayout());
        String emptyText = "<html>\n<body></div><div style=\"text-align:center\"><b>No authorization profiles added to the project yet.</b><br>Use the <i>Add</i> button on the toolbar to create a new profile.</div></body></html>";
        String noSelectionText = "<html>\n<body></div><div style=\"text-align:center\"><b>Select an authorization profile to display its parameters.</b><br>Use the <i>Add</i> button on the toolbar to create a new profile.<br>Use the <i>Remove</i> button to delete the selected profile.</div></body></html>";
        // The hint text depends on the model: with no profiles it explains how to add one; with
        // profiles it asks the user to select one or remove one.
        JLabel label = new JLabel(authListModel.size() > 0 ? noSelectionText : emptyText);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFocusable(true);
        panelWithText.add(label, BorderLayout.CENTER);
        panelWithText.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(AbstractAuthenticationForm.CARD_BORDER_COLOR),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        panelWithText.setBackground(AbstractAuthenticationForm.CARD_BACKGROUND_COLOR);
        return panelWithText;
    }

    private JPanel createBasicPanel(AuthEntries.BasicAuthEntry basicAuthEntry) {
        releaseCurrentAuthEntryParamsForm();
        // The second argument is null, so the form is created for the profile alone, with no
        // request attached.
        BasicAuthenticationForm<AbstractHttpRequest> basicForm = new BasicAuthenticationForm<>(basicAuthEntry, null);
        return basicForm.getComponent();
    }

    /**
     * Removes the form currently shown and clears its field. Only the OAuth form gets release()
     * called, and the first non-null field in this order decides which branch runs.
     */
    private void releaseCurrentAuthEntryParamsForm() {
        if (this.emptyPanel != null) {
            this.authParamsPanel.remove(this.emptyPanel);
            this.emptyPanel = null;
        } else if (this.oauthForm != null) {
            if (this.oauthFormComponent != null) {
                this.authParamsPanel.remove(this.oauthFormComponent);
                this.oauthFormComponent = null;
            }
            this.oauthForm.release();
            this.oauthForm = null;
        } else if (this.awsSignatureAuthFormComponent != null) {
            this.authParamsPanel.remove(this.awsSignatureAuthFormComponent);
            this.awsSignatureAuthFormComponent = null;
        } else if (this.basicFormComponent != null) {
            this.authParamsPanel.remove(this.basicFormComponent);
            this.basicFormComponent = null;
        }
    }

    /**
     * Central refresh step. It is called from the constructor and by every selection event. It
     * picks a form builder from the type of the selected entry, and falls back to the hint panel
     * when nothing is selected or no type matches.
     */
    protected void displaySelectedAuthEntryParams() {
        AuthEntries.BaseAuthEntry selectedEntry = getSelectedEntry();
        // Remove is available exactly when a profile is selected. Rename has no such guard and
        // returns early in its action instead.
        authPanelRemoveButton.setEnabled(selectedEntry != null);
        // The OAuth and AWS branches release the old form here. The basic and empty branches
        // release it inside createBasicPanel and createEmptyPanel.
        if (AuthEntryType.isOAuthEntry(selectedEntry)) {
            releaseCurrentAuthEntryParamsForm();
            this.oauthForm = AuthEntryType.buildOAuthFormEx(selectedEntry);
            // If the builder returns no form, the right side stays empty after the old form has
            // been released.
            if (this.oauthForm != null) {
                this.oauthFormComponent = this.oauthForm.getComponent();
                this.authParamsPanel.add(this.oauthFormComponent);
            }
        } else if (AuthEntryType.isAwsSignatureEntry(selectedEntry)) {
            releaseCurrentAuthEntryParamsForm();
            AwsSignatureAuthForm awsSignatureAuthForm = AuthEntryType.buildAwsSignatureAuthForm(selectedEntry);
            this.awsSignatureAuthFormComponent = awsSignatureAuthForm.getComponent();
            this.authParamsPanel.add(this.awsSignatureAuthFormComponent);
        } else if (AuthEntryType.isBasicEntry(selectedEntry)) {
            // The basic form also gets a left rule plus base-gap padding, which the other form
            // types do not get.
            this.basicFormComponent = createBasicPanel((AuthEntries.BasicAuthEntry) selectedEntry);

            Border basicFormMatteBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, GlobalStyles.TabbedPaneControl.SELECTED_BORDER_COLOR);
            Border basicFormEmptyBorder = BorderFactory.createEmptyBorder(GlobalStyles.Gap.BASE, GlobalStyles.Gap.BASE, GlobalStyles.Gap.BASE, GlobalStyles.Gap.BASE);
            Border basicFormBorder = BorderFactory.createCompoundBorder(basicFormMatteBorder, basicFormEmptyBorder);
            basicFormComponent.setBorder(basicFormBorder);
            this.authParamsPanel.add(this.basicFormComponent);
        } else {
            this.emptyPanel = createEmptyPanel();
            this.emptyPanel.setVisible(true);
            this.authParamsPanel.add(this.emptyPanel);
        }
        // The container's children changed, so it must be laid out again and repainted before the
        // new form appears.
        this.authParamsPanel.validate();
        this.authParamsPanel.repaint();
    }

    /**
     * Selects the named profile and scrolls to it. The selection listener then shows its form.
     */
    public void selectProfile(String profileName) {
        AuthEntries.BaseAuthEntry authEntry = this.authRepository.getEntry(profileName);
        authList.setSelectedValue(authEntry, true);
    }

    /**
     * Detaches the model from the repository and releases an open OAuth form. Other form types
     * have no release step here.
     */
    public void release() {
        if (this.oauthForm != null) {
            this.oauthForm.release();
        }
        if (this.authRepository != null) {
            this.authRepository.removeListener(this.authListModel);
        }
    }

    /**
     * Add action. The dialog receives the repository, and the list only changes when the
     * repository reports a new entry through entryAdded.
     */
    class ToolBarAddNewItem extends AbstractAction {
        public ToolBarAddNewItem() {
            SVGIconUtils.setStateImagesToAction(this, "/add.svg");
            putValue("ShortDescription", "Adds a new Authorization Profile");
        }

        public void actionPerformed(ActionEvent e) {
            new AuthorizationSelectionDialog<>(authRepository, null, null);
        }
    }

    /**
     * Remove action, shown with the delete icon in default, hover and disabled states.
     */
    class ToolBarRemoveItem extends AbstractAction {
        public ToolBarRemoveItem() {
            putValue("SmallIcon", SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.DEFAULT));
            putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.HOVERED));
            putValue("disabledIcon", SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.DISABLED));
            putValue("ShortDescription", "Removes the selected Authorization Profile");
        }

        /**
         * Does nothing without a selection. Otherwise it asks for confirmation before deleting by
         * name.
         */
        public void actionPerformed(ActionEvent e) {
            AuthEntries.BaseAuthEntry entry = getSelectedEntry();
            if (entry == null) {
                return;
            }
            // Holders are project items that reference the profile by name. If any exist, a
            // stronger warning says their authorization settings will be cleared.
            List<AuthProfileHolder> holderList = AuthRepositoryPanel.this.authRepository.getAuthProfileHolderListByEntryName(entry.getName());
            if (holderList.size() > 0) {
                if (UISupport.getDialogs().confirm("The selected profile is used by several project items like requests and test steps.\nAfter deleting this profile, their authorization settings will be cleared.\n\nDelete the selected profile?", "Delete")) {
                    authRepository.deleteEntry(entry.getName());
                    // Selects the first remaining profile after a delete so the right side keeps
                    // showing a form. When the list is empty, the hint panel shows instead.
                    if (!authRepository.getEntryList().isEmpty()) {
                        authList.setSelectedIndex(0);
                    }
                }
            } else if (UISupport.getDialogs().confirm("Delete the selected profile?", "Delete")) {
                authRepository.deleteEntry(entry.getName());
                if (!authRepository.getEntryList().isEmpty()) {
                    authList.setSelectedIndex(0);
                }
            }
        }
    }

    /**
     * Rename action. It prompts with the current name and hands the change to the repository.
     */
    class ToolBarRenameItem extends AbstractAction {
        public ToolBarRenameItem() {
            putValue("SmallIcon", SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.DEFAULT));
            putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.HOVERED));
            putValue("disabledIcon", SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.DISABLED));
            putValue("ShortDescription", "Renames the selected Authorization Profile");
        }

        public void actionPerformed(ActionEvent e) {
            AuthEntries.BaseAuthEntry entry = getSelectedEntry();
            if (entry == null) {
                return;
            }
            String oldName = entry.getName();
            String message = messages.get("AuthRepository.dialog.message.RenameProfile");
            String title = messages.get("AuthRepository.dialog.title.RenameProfile");
            // prompt returns null on cancel. Cancelling or keeping the same name leaves the
            // repository untouched.
            String newName = UISupport.prompt(message, title, oldName);
            if (newName != null && !StringUtils.sameString(newName, oldName)) {
                // Name validation is only offered by the Internal view, so the repository passed
                // in must also implement AuthRepository.Internal, or this cast fails.
                AuthRepository.Internal authRepositoryInternal = (AuthRepository.Internal) authRepository;
                if (authRepositoryInternal.isValidProfileName(newName, true)) {
                    authRepository.renameEntry(oldName, newName);
                }
            }
        }
    }

    /**
     * List model that mirrors the repository's entry list. It rebuilds itself completely on every
     * add, remove or rename event instead of patching single rows.
     */
    private class AuthListModel extends DefaultListModel<AuthEntries.BaseAuthEntry> implements AuthRepositoryListener {
        private final AuthRepository authRepository;

        public AuthListModel(AuthRepository authRepository) {
            this.authRepository = authRepository;
            updateAuthList();
        }

        /**
         * Clears the model first and then re-adds every entry in the repository's order, so the
         * list always matches getEntryList exactly.
         */
        private void updateAuthList() {
            clear();
            for (AuthEntries.BaseAuthEntry authEntry : authRepository.getEntryList()) {
                this.addElement(authEntry);
            }
        }

        /**
         * After the rebuild, the new entry is selected and scrolled into view, which opens its
         * form through the selection listener.
         */
        public void entryAdded(AuthEntries.BaseAuthEntry entry) {
            updateAuthList();
            AuthRepositoryPanel.this.authList.setSelectedValue(entry, true);
        }

        /**
         * Only rebuilds the list. The remove action then picks the first entry, if any remain.
         */
        public void entryRemoved(String entryName) {
            updateAuthList();
        }

        /**
         * Rebuilds, then looks up the renamed entry under its new name and selects it again so the
         * same profile stays shown.
         */
        public void entryRenamed(String oldName, String newName) {
            updateAuthList();
            AuthEntries.BaseAuthEntry entry = this.authRepository.getEntry(newName);
            AuthRepositoryPanel.this.authList.setSelectedValue(entry, true);
        }
    }

    /**
     * Forwards every selection event, including intermediate ones, to the panel's refresh method.
     */
    private class AuthListSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent event) {
            AuthRepositoryPanel.this.displaySelectedAuthEntryParams();
        }
    }
}
