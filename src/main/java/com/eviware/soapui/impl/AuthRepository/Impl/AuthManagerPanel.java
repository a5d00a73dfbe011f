/*
 * Shows a project's model items in a two-column tree table: each item's name, and the
 * authorization profile it holds or takes from an ancestor. The inner tree model reads rows from a
 * filtered project model and writes edits back. Choosing a profile in the method column stores it
 * on the item, can set every descendant to inherit from its parent, and records an analytics
 * action. The renderer resolves each item's profile through parent and service inheritance and
 * shows a lock or unsupported icon. A double click passes the resolved profile name to the
 * optional listener. The model is registered as a repository listener on construction, and
 * release() unregisters it.
 */
package com.eviware.soapui.impl.AuthRepository.Impl;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.AuthRepository.AuthRepositoryListener;
import com.eviware.soapui.impl.AuthRepository.BuiltInProfileHelper;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.TestRequest;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.SamplerTestStep;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNode;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNodeFactoryRegistry;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.editor.inspectors.auth.AuthProfileComboBox;
import com.eviware.soapui.support.editor.inspectors.auth.AuthProfileComboBoxItem;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.ui.FilteredModelItemTreeModel;
import com.eviware.soapui.ui.NavigatorModelItemFilter;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * The panel passes itself to the tree model as the filter, so its accepts method decides which
 * model items take part in the tree.
 */
public class AuthManagerPanel extends JPanel implements Releasable, NavigatorModelItemFilter {
    /**
     * Column indices shared by the model's getValueAt/setValueAt, the cell editor and
     * selectHolder's row search.
     */
    public final int columnIdxAuthscope = 0;
    public final int columnIdxAuthmethod = 1;
    private final AuthRepository authRepository;
    private final Project project;
    /**
     * May be null; double clicks then do nothing.
     */
    private final AuthManagerPanel.AuthManagerPanelEventListener eventListener;
    private AuthManagerPanel.AuthTree mainTree;
    private AuthManagerPanel.AuthTreeModel treeModel;

    public AuthManagerPanel(AuthRepository authRepository, @Nullable AuthManagerPanelEventListener eventListener) {
        super(new BorderLayout());
        this.setName("AuthManagerPanel");

        this.authRepository = authRepository;
        this.eventListener = eventListener;

        // The cast requires the repository to also implement AuthRepository.Internal; any other
        // implementation fails here with a ClassCastException.
        this.project = ((AuthRepository.Internal)authRepository).getProject();

        buildUI();
    }

    private void buildUI() {
        this.treeModel = new AuthManagerPanel.AuthTreeModel(this);
        // Registering the model lets repository removals and renames repaint the tree; release()
        // undoes this registration.
        authRepository.addListener(treeModel);
        this.mainTree = new AuthManagerPanel.AuthTree(treeModel);

        add(new CommonJScrollPane(mainTree));
    }

    @Nullable
    protected AuthProfileHolder getActualAuthProfile(ModelItem modelItem) {
        if (modelItem == null) {
            return null;
        }
        if (modelItem instanceof AuthProfileHolder) {
            return (AuthProfileHolder)modelItem;
        }

        return this.getActualAuthProfile(modelItem.getParent());
    }

    /**
     * The node must be a SoapUITreeNode; any other object fails with a ClassCastException.
     */
    protected ModelItem getModelItemFromTreeNode(Object node) {
        SoapUITreeNode treeNode = (SoapUITreeNode)node;
        return treeNode.getModelItem();
    }

    @Nullable
    protected AuthProfileHolder getAuthProfileHolderFromNode(Object node) {
        ModelItem modelItem = getModelItemFromTreeNode(node);
        return getActualAuthProfile(modelItem);
    }

    @Nullable
    protected String getInheritedProfileName(ModelItem modelItem) {
        if (modelItem == null) {
            return null;
        }

        AuthProfileHolder authProfileHolder = getActualAuthProfile(modelItem);
        if (authProfileHolder == null) {
            return null;
        }

        String result = authProfileHolder.getAuthProfile();
        if (StringUtils.isNullOrEmpty(result) || AuthEntryTypeConfig.NO_AUTHORIZATION.toString().equals(result)) {
            return null;
        }

        if (AuthEntryTypeConfig.INHERIT_FROM_PARENT.toString().equals(result)) {
            // At the top of the hierarchy the parent is null, so an unbroken chain of
            // inherit-from-parent values resolves to null.
            return this.getInheritedProfileName(modelItem.getParent());
        }

        if (AuthEntryTypeConfig.INHERIT_FROM_SERVICE.toString().equals(result)) {
            // Only multi-configuration steps and sampler steps with an operation are followed to
            // their interface. Other items, or a sampler with a null operation, drop through and
            // return the inherit-from-service value itself.
            if (modelItem instanceof MultiConfigurationTestStep) {
                return getInheritedProfileName(((MultiConfigurationTestStep)modelItem).getInterface());
            } else if (modelItem instanceof SamplerTestStep) {
                TestRequest testRequest = ((SamplerTestStep)modelItem).getTestRequest();
                Operation operation = testRequest.getOperation();
                if (operation != null) {
                    return getInheritedProfileName(operation.getInterface());
                }
            }
        }

        return result;
    }

    @Override
    public boolean accepts(ModelItem modelItem) {
        return modelItem instanceof AuthProfileHolder;
    }

    @Override
    public boolean canExclude(Class<? extends ModelItem> itemClass) {
        return false;
    }

    @Override
    public void release() {
        if (treeModel != null) {
            authRepository.removeListener(treeModel);
            treeModel.release();
            treeModel = null;
        }
    }

    /**
     * Searches the visible rows for the first one whose scope column matches holderName and
     * returns silently if none matches. It then expands every ancestor and selects that row.
     */
    public void selectHolder(String holderName, boolean collapseOther) {
        int rowIdx = this.treeModel.getRow(0, holderName);
        if (rowIdx < 0) {
            return;
        }

        // The path is taken before any collapse, so it still identifies the node after rows shift.
        TreePath treePath = this.mainTree.getPathForRow(rowIdx);
        if (collapseOther) {
            this.mainTree.collapseAll();
        }

        TreePath parentPath = treePath.getParentPath();
        while (parentPath != null) {
            this.mainTree.expandPath(parentPath);

            parentPath = parentPath.getParentPath();
        }
        this.mainTree.expandPath(parentPath);
        // Collapsing and expanding renumber the rows, so the row is looked up again from the path
        // before selecting.
        rowIdx = this.mainTree.getRowForPath(treePath);
        this.mainTree.getSelectionModel().setSelectionInterval(rowIdx, rowIdx);
    }

    /**
     * The root node comes from the project tree node factory, while child counts, children and
     * leaf tests are delegated to innerModel. Nodes returned here must therefore be
     * SoapUITreeNodes that innerModel understands.
     */
    protected class AuthTreeModel extends AbstractTreeTableModel implements AuthRepositoryListener, Releasable {
        private final String[] columnNames = {"Authorization Scope",
                "Authorization Method"};
        private final FilteredModelItemTreeModel innerModel;


        public AuthTreeModel(NavigatorModelItemFilter filter) {
            super(ProjectTreeNodeFactoryRegistry.getFactory().createProjectTreeNode(project, new FilteredModelItemTreeModel(project, filter)));

            this.innerModel = new FilteredModelItemTreeModel(project, filter);
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * Only the authorization method column can be edited; the scope column stays read-only.
         */
        public boolean isCellEditable(Object node, int column) {
            if (column == columnIdxAuthmethod) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isLeaf(Object node) {
            return innerModel.isLeaf(node);
        }

        /**
         * The holder is resolved through ancestors, so a non-holder node shows its nearest
         * holder's profile. A node with no holder above it gives null in both columns, and
         * getCellEditor then falls back to the default editor. The method column shows the display
         * name, not the stored profile name.
         */
        public Object getValueAt(Object node, int column) {
            AuthProfileHolder authProfileHolder = getAuthProfileHolderFromNode(node);
            if (authProfileHolder == null) {
                return null;
            }
            if (column == columnIdxAuthmethod) {
                String profile = authProfileHolder.getAuthProfile();
                return BuiltInProfileHelper.getBuiltInProfileDisplayName(profile);
            } else if (column == columnIdxAuthscope) {
                ModelItem modelItem = getModelItemFromTreeNode(node);
                assert modelItem != null;
                return modelItem.getName();
            }

            return null;
        }

        /**
         * Writes the profile only when the node's own item is a holder; unlike getValueAt, there
         * is no ancestor lookup. When toAllChildren is set, every descendant at any depth gets
         * inherit-from-parent. For example, assigning "P" to a suite sets the suite to "P" and all
         * its test cases and steps to inherit.
         */
        private void applySelectedProfile(String profileName, Object node, boolean toAllChildren) {
            AuthProfileHolder authProfileHolder = null;
            ModelItem modelItem = getModelItemFromTreeNode(node);
            if (modelItem instanceof AuthProfileHolder) {
                authProfileHolder = (AuthProfileHolder)modelItem;
            }
            if (authProfileHolder != null) {
                authProfileHolder.setAuthProfile(profileName);
            }

            if (toAllChildren) {
                SoapUITreeNode parentNode = (SoapUITreeNode)node;
                for (int i = 0; i < parentNode.getChildCount(); i++) {
                    SoapUITreeNode childNode = parentNode.getChildNode(i);
                    applySelectedProfile(AuthEntryTypeConfig.INHERIT_FROM_PARENT.toString(), childNode, true);
                }
            }
        }

        /**
         * Ignores null values, the dashed entry and values equal to the current display name. The
         * comparison uses display names because getValueAt returns them. The early exits also skip
         * the repaint.
         */
        public void setValueAt(Object value, Object node, int column) {
            if (column == columnIdxAuthmethod) {
                if (value == null) {
                    return;
                }
                String selectedValue = value.toString();
                if ("------------------".equals(selectedValue)) {
                    return;
                }

                Object oldValue = getValueAt(node, column);
                if (oldValue != null && oldValue.toString().equals(selectedValue)) {
                    return;
                }


                boolean applyToChildren = false;
                // Leaves never prompt; for other nodes the user's answer decides whether
                // descendants are set to inherit.
                if (!isLeaf(node)) {
                    applyToChildren = UISupport.getDialogs().confirm("Apply selected profile to all children items?", "Profile Selection");
                }

                // Turns the chosen display name back into the profile name that is stored and
                // tracked.
                String profile = BuiltInProfileHelper.getBuiltInProfileName(selectedValue);
                applySelectedProfile(profile, node, applyToChildren);
                AuthEntries.BaseAuthEntry selectedAuthEntry = authRepository.getEntry(profile);
                // A null entry means the profile is not in the repository, as with the built-in
                // choices. The profile string itself is then reported as the type.
                if (selectedAuthEntry != null) {
                    AuthEntryTypeConfig.Enum type = selectedAuthEntry.getType();
                    Analytics.trackAction(
                            ReadyApiActions.ASSIGN_AUTHORIZATION_FROM_AUTH_MANAGER,
                            "Type", type.toString(),
                            "AuthorizationType", type.toString(),
                            "ApplyToChildren", Boolean.toString(applyToChildren));
                } else {
                    Analytics.trackAction(
                            ReadyApiActions.ASSIGN_AUTHORIZATION_FROM_AUTH_MANAGER,
                            "Type", profile,
                            "AuthorizationType", profile,
                            "ApplyToChildren", Boolean.toString(applyToChildren));
                }
            }

            // Reached for every column once the early exits pass, so the renderer recomputes icons
            // after a change.
            mainTree.repaint();
        }

        public int getChildCount(Object parent) {
            return innerModel.getChildCount(parent);
        }

        public Object getChild(Object parent, int index) {
            return innerModel.getChild(parent, index);
        }

        public int getIndexOfChild(Object parent, Object child) {
            return innerModel.getIndexOfChild(parent, child);
        }

        @Override
        public void entryAdded(AuthEntries.BaseAuthEntry entry) {
        }

        @Override
        public void entryRemoved(String entryName) {
            mainTree.repaint();
        }

        @Override
        public void entryRenamed(String oldName, String newName) {
            mainTree.repaint();
        }

        @Nullable
        public SoapUITreeNode findNodeByName(SoapUITreeNode fromNode, String holderName) {
            SoapUITreeNode parentNode;
            if (fromNode == null) {
                parentNode = innerModel.getRoot();
            } else {
                parentNode = fromNode;
            }
            for (int i = 0; i < parentNode.getChildCount(); i++) {
                SoapUITreeNode childNode = parentNode.getChildNode(i);
                String nodeName = getValueAt(childNode, columnIdxAuthscope).toString();
                if (StringUtils.sameText(nodeName, holderName)) {
                    return childNode;
                }
                SoapUITreeNode node = findNodeByName(childNode, holderName);
                if (node != null) {
                    return node;
                }
            }
            return null;
        }

        public int getRow(int columnIdx, String value) {
            // Scans only rows currently visible in the tree table, so items under collapsed nodes
            // are not found; -1 means no match.
            for (int i = 0; i < mainTree.getRowCount(); i++) {
                Object rawValue = mainTree.getValueAt(i, columnIdx);
                if (rawValue != null) {
                    String columnValue = rawValue.toString();
                    if (StringUtils.sameText(value, columnValue)) {
                        return i;
                    }
                }
            }

            return -1;
        }

        @Override
        public void release() {
            this.innerModel.release();
            ProjectTreeNode projectTreeNode = (ProjectTreeNode)this.getRoot();
            projectTreeNode.release();
        }

    }

    protected class AuthTree extends JXTreeTable {
        /**
         * The root row stays visible so the project itself can be assigned a profile. Selecting a
         * row does not expand it, and the tree starts fully expanded.
         */
        public AuthTree(AuthTreeModel authTreeModel) {
            super(authTreeModel);

            this.setRootVisible(true);
            this.setFocusable(true);
            this.setFocusTraversalKeysEnabled(true);
            this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.setTreeCellRenderer(new AuthTree.AuthTreeCellRenderer());

            this.getTableHeader().setDefaultRenderer(new SimpleHeaderCellRenderer());

            this.setSelectionBackground(GlobalStyles.NavigatorStyle.SELECTED_BACKGROUND_COLOR);
            this.setSelectionForeground(GlobalStyles.NavigatorStyle.SELECTED_FOREGROUND_COLOR);

            this.setExpandsSelectedPaths(false);

            this.addMouseListener(new AuthManagerPanel.AuthTree.AuthTreeMouseListener());
            keyboardNavigationWithTab();

            expandAll();
        }

        public void keyboardNavigationWithTab() {
            // Tab on the last cell and Shift+Tab on the first cell move focus out of the table.
            // Consuming the event stops the table from also handling the key; in every other cell
            // the table's own Tab handling applies.
            this.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    int row = getSelectedRow();
                    int col = getSelectedColumn();
                    int rowCount = getRowCount();
                    int colCount = getColumnCount();

                    if (e.getKeyCode() == KeyEvent.VK_TAB && !e.isShiftDown()) {
                        if (row == rowCount - 1 && col == colCount - 1) {
                            transferFocus();
                            e.consume();
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
                        if (row == 0 && col == 0) {
                            transferFocusBackward();
                            e.consume();
                        }
                    }
                }
            });
        }

        public TableCellEditor getCellEditor(int row, int column) {

            Object value = super.getValueAt(row, column);
            if (value != null) {
                if (column == columnIdxAuthmethod) {
                    TreePath treePath = this.getPathForRow(row);
                    Object node = treePath.getLastPathComponent();
                    AuthProfileComboBoxItem[] items = createProfilesComboBoxContent(getModelItemFromTreeNode(node));
                    AuthManagerPanel.AuthTree.AuthorizationMethodComboBox comboBox = new AuthManagerPanel.AuthTree.AuthorizationMethodComboBox(items, AuthManagerPanel.this.authRepository);
                    return new DefaultCellEditor(comboBox);
                }else {
                    return getDefaultEditor(value.getClass());
                }
            }

            return super.getCellEditor(row, column);
        }

        private AuthProfileComboBoxItem[] createProfilesComboBoxContent(ModelItem modelItem) {
            // Repository profile names come first, using the name as the display text. The three
            // built-in entries follow only when the item is a holder that supports them; for
            // example, two repository profiles plus built-in support give five items.
            List<AuthProfileComboBoxItem> comboBoxItems = new ArrayList<>();

            List<String> modelItemProfileNames = authRepository.getProfileNamesForModelItem(modelItem, true);
            for (String profile : modelItemProfileNames) {
                comboBoxItems.add(new AuthProfileComboBoxItem(profile, profile));
            }
            if (modelItem instanceof AuthProfileHolder && ((AuthProfileHolder)modelItem).areBuiltInProfilesSupported()) {
                comboBoxItems.add(new AuthProfileComboBoxItem(AuthEntryTypeConfig.BASIC.toString(), "Basic (Built-in)"));
                comboBoxItems.add(new AuthProfileComboBoxItem(AuthEntryTypeConfig.NTLM.toString(), "NTLM (Built-in)"));
                comboBoxItems.add(new AuthProfileComboBoxItem(AuthEntryTypeConfig.SPNEGO_KERBEROS.toString(), "SPNEGO/Kerberos (Built-in)"));
            }
            return comboBoxItems.toArray(new AuthProfileComboBoxItem[0]);
        }


        /**
         * Profiles are matched by display name because the cell value handed to the editor is the
         * display name from getValueAt.
         */
        private class AuthorizationMethodComboBox extends AuthProfileComboBox {
            public AuthorizationMethodComboBox(AuthProfileComboBoxItem[] items, AuthRepository authRepository) {
                super(items, authRepository);
            }

            @Override
            @Nullable
            protected AuthProfileComboBoxItem getComboBoxItemForProfile(String profile) {
                int count = this.getItemCount();
                for (int i = 0; i < count; i++) {
                    AuthProfileComboBoxItem itemAtIndex = this.getItemAt(i);
                    String displayName = itemAtIndex.getDisplayName();
                    if (StringUtils.sameText(profile, displayName)) {
                        return itemAtIndex;
                    }
                }
                return  null;
            }
        }

        public class AuthTreeMouseListener extends MouseAdapter {
            /**
             * Acts only on double clicks, and only when a listener exists. The clicked item's
             * profile is resolved through inheritance, and nothing is reported when no profile
             * applies.
             */
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    if (eventListener != null) {
                        TreePath path = mainTree.getPathForLocation((int)e.getPoint().getX(), (int)e.getPoint().getY());
                        if (path == null) {
                            return;
                        }

                        SoapUITreeNode node = (SoapUITreeNode)path.getLastPathComponent();
                        if (node == null) {
                            return;
                        }

                        ModelItem modelItem = getModelItemFromTreeNode(node);
                        if (modelItem == null) {
                            return;
                        }

                        String profileName = getInheritedProfileName(modelItem);
                        if (profileName == null || AuthEntryTypeConfig.NO_AUTHORIZATION.toString().equals(profileName)) {
                            return;
                        }

                        eventListener.onDiscoverProfile(profileName);
                    }
                }
            }
        }

        /**
         * One panel and two labels are reused for every row, so each call must reset every
         * property it sets.
         */
        protected class AuthTreeCellRenderer implements TreeCellRenderer {
            private final JPanel basePanel;
            private final JLabel textLabel;
            private final JLabel lockIconLabel;
            private final ImageIcon lockIcon;
            private final ImageIcon emptyIcon;
            private final ImageIcon unsupportedIcon;

            /**
             * Icons are loaded once per renderer rather than on each paint.
             */
            AuthTreeCellRenderer() {
                this.basePanel = new JPanel(new BorderLayout());
                this.textLabel = new JLabel();
                this.lockIconLabel = new JLabel();
                this.lockIcon = SVGCollectionManager.getOrCreateImage("/encrypted.svg", SVGIconState.DEFAULT);
                this.emptyIcon = UISupport.createImageIcon("/transparent.png");
                this.unsupportedIcon = UISupport.createImageIcon("/auth_unsupported.png");

                // "Before" and "After" are BorderLayout's line-begin and line-end positions, so
                // the lock icon follows the item name.
                this.basePanel.add(this.textLabel, "Before");
                this.basePanel.add(this.lockIconLabel, "After");

                this.basePanel.setOpaque(false);
            }

            /**
             * Returns null when the value is not a SoapUITreeNode or has no model item. Only
             * holder items show a lock or unsupported icon; a non-holder keeps the empty icon even
             * when an ancestor's profile applies.
             */
            private Component buildComponent(JTree tree, Object value) {
                ModelItem modelItem = null;
                if (value instanceof SoapUITreeNode) {
                    modelItem = getModelItemFromTreeNode(value);
                }
                if (modelItem != null) {
                    String text = modelItem.getName();
                    ImageIcon icon = modelItem.getIcon();
                    this.textLabel.setIcon(icon);
                    // The trailing spaces keep the name apart from the lock icon.
                    this.textLabel.setText(String.format("%s    ", text));
                    // Resetting to the transparent icon clears any icon left by the previous row,
                    // while the label keeps the same width.
                    this.lockIconLabel.setIcon(this.emptyIcon);

                    String profileName = getInheritedProfileName(modelItem);
                    if (profileName != null && !AuthEntryTypeConfig.NO_AUTHORIZATION.toString().equals(profileName)) {
                        if (modelItem instanceof AuthProfileHolder) {
                            AuthProfileHolder authProfileHolder = (AuthProfileHolder)modelItem;
                            // The holder decides whether the resolved profile works for it: a lock
                            // if supported, the unsupported icon otherwise.
                            if (authProfileHolder.isAuthProfileSupported(profileName)) {
                                this.lockIconLabel.setIcon(this.lockIcon);
                            } else {
                                this.lockIconLabel.setIcon(this.unsupportedIcon);
                            }
                        }
                    }

                    tree.repaint();

                    return this.basePanel;
                }

                return null;
            }

            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                return this.buildComponent(tree, value);
            }

        }

    }

    /**
     * Receives the resolved profile name of a double-clicked item; never called with null or the
     * no-authorization value.
     */
    public interface AuthManagerPanelEventListener {
        void onDiscoverProfile(String authProfile);
    }
}
