/*
 * Builds the workspace tree on a SoapUITreeModel and a JTree subclass, and wires selection and
 * mouse events to the desktop. Selection changes publish the selected item and open its panel. The
 * mouse listener tracks the hovered row in hoverRow, runs hover actions on click and builds
 * right-click menus. Hover action icons are never added as components: getHoverActionBounds
 * computes where each one sits, and the same rectangles drive painting, click hit-testing and
 * tooltips, so all three stay aligned.
 */
package com.eviware.soapui.ui;

import com.eviware.soapui.impl.wsdl.actions.testcase.AddWsdlTestStepAction;
import com.eviware.soapui.impl.wsdl.actions.teststep.InsertWsdlTestStepAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.util.MenuUtil;
import com.eviware.soapui.model.util.ModelItemIconFactory;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.action.NavigatorActionDescription;
import com.eviware.soapui.support.action.NavigatorActionProvider;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.onboarding.EntryRegistry;
import com.eviware.soapui.support.onboarding.EntryType;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.SelectedModelItemProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The tree of the workspace's projects. Selecting an item opens its desktop panel, a right-click
 * shows its actions, and a node with hover actions shows them at the right edge of its row while
 * it is hovered or selected.
 */
public class Navigator extends JPanel {
    /**
     * Pixels added to each icon's slot, which separates neighbouring icons and keeps the rightmost
     * one off the visible right edge.
     */
    private static final int ACTION_GAP = 4;

    private final SoapUITreeModel treeModel;
    private final JTree tree;
    /**
     * Row under the mouse, or -1 when there is none; only the mouse listener writes it, and
     * painting reads it.
     */
    private int hoverRow = -1;

    public Navigator(Workspace workspace) {
        super(new BorderLayout());
        setName("Navigator");
        treeModel = new SoapUITreeModel(workspace);
        tree = new NavigatorTree(treeModel);
        tree.setName("NavigatorTree");
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);
        // Row 0 is the workspace root, expanded so its projects show at once.
        tree.expandRow(0);
        tree.setCellRenderer(new ModelItemTreeCellRenderer());
        // Fires only when the selection changes; a cleared selection publishes null and opens
        // nothing. Clicking an already selected row is handled by mouseClicked instead.
        tree.addTreeSelectionListener(e -> {
            TreePath path = tree.getSelectionPath();
            SelectedModelItemProvider.getInstance().setSelectedModelItem(path == null ? null
                    : ((SoapUITreeNode) path.getLastPathComponent()).getModelItem());
            if (path != null) {
                ApplicationEnvironment.getDesktop().showDesktopPanel(((SoapUITreeNode) path.getLastPathComponent()).getModelItem());
            }
        });
        // One listener object serves both click and motion events, since hover tracking needs
        // mouseMoved and mouseExited.
        MouseAdapter mouseListener = new NavigatorMouseListener();
        tree.addMouseListener(mouseListener);
        tree.addMouseMotionListener(mouseListener);
        // Registration makes Swing ask NavigatorTree.getToolTipText for the hovered action's text.
        ToolTipManager.sharedInstance().registerComponent(tree);
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * Shows a node with its item's name and icon, or the icon ModelItemIconFactory gives its kind.
     */
    public static class ModelItemTreeCellRenderer extends DefaultTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            ModelItem modelItem = ((SoapUITreeNode) value).getModelItem();
            // An item's own icon wins, and only a null one falls back to the factory.
            setIcon(modelItem.getIcon() != null ? modelItem.getIcon() : ModelItemIconFactory.getIcon(modelItem));
            return this;
        }
    }

    public JTree getNavigatorTree() {
        return tree;
    }

    /**
     * Selects the item's node, expanded, which opens the item's panel.
     */
    public void selectModelItem(ModelItem modelItem) {
        // Setting the selection fires the selection listener, so the item's panel opens as part of
        // this call.
        TreePath path = treeModel.getPath(treeModel.getTreeNode(modelItem));
        tree.setSelectionPath(path);
        tree.expandPath(path);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // addNotify runs each time the panel joins a displayed hierarchy, so the registration
        // repeats if the panel is removed and added again.
        EntryRegistry.register(EntryType.PANEL, "READY_API_NAVIGATOR", this);
    }

    public SoapUITreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Where the row's hover action is drawn, counted from the right edge of the visible tree; null
     * when the row shows no such action.
     */
    private Rectangle getHoverActionBounds(int row, int actionIdx) {
        TreePath path = tree.getPathForRow(row);
        // An action shows only on the hovered or a selected row of a node that implements
        // NavigatorActionProvider, and only for indexes below its hover action count. Callers can
        // therefore probe indexes 0, 1, 2 and stop at the first null.
        if (path == null || row != hoverRow && !tree.isRowSelected(row)
                || !(path.getLastPathComponent() instanceof NavigatorActionProvider provider)
                || actionIdx >= provider.getNodeHoverActionCount()) {
            return null;
        }
        NavigatorActionDescription description = provider.getNodeHoverActionDescription(actionIdx);
        if (description == null) {
            return null;
        }
        Icon icon = description.getIcon();
        Rectangle rowBounds = tree.getRowBounds(row);
        Rectangle visible = tree.getVisibleRect();
        // Slots fill leftward from the right edge of the visible area, each one icon width plus
        // ACTION_GAP wide: with a visible area spanning 0 to 200 and 14-pixel icons, action 0
        // starts at 182 and action 1 at 164. Using the visible rectangle keeps the icons at the
        // right edge when the tree scrolls sideways.
        int x = visible.x + visible.width - (actionIdx + 1) * (icon.getIconWidth() + ACTION_GAP);
        // The icon is centred vertically: a 20-pixel row at y 40 with a 14-pixel icon gives y 43.
        return new Rectangle(x, rowBounds.y + (rowBounds.height - icon.getIconHeight()) / 2, icon.getIconWidth(),
                icon.getIconHeight());
    }

    private int getHoverActionAt(MouseEvent e) {
        // The closest row is found even when the pointer is beyond the last row, but such a point
        // lies outside every action rectangle. The row is -1 only when the tree has no rows, and
        // the loop stops at the first index with no bounds.
        int row = tree.getClosestRowForLocation(e.getX(), e.getY());
        for (int i = 0; row >= 0 && getHoverActionBounds(row, i) != null; i++) {
            if (getHoverActionBounds(row, i).contains(e.getPoint())) {
                return i;
            }
        }
        return -1;
    }

    private class NavigatorTree extends JTree {
        NavigatorTree(SoapUITreeModel model) {
            super(model);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Icons are drawn after the normal painting, so they sit on top of the row's label.
            super.paintComponent(g);
            for (int row = 0; row < getRowCount(); row++) {
                Rectangle bounds;
                for (int i = 0; (bounds = getHoverActionBounds(row, i)) != null; i++) {
                    // The cast holds because getHoverActionBounds returns non-null only for
                    // NavigatorActionProvider nodes.
                    NavigatorActionProvider provider = (NavigatorActionProvider) getPathForRow(row).getLastPathComponent();
                    provider.getNodeHoverActionDescription(i).getIcon().paintIcon(this, g, bounds.x, bounds.y);
                }
            }
        }

        @Override
        public String getToolTipText(MouseEvent e) {
            int action = getHoverActionAt(e);
            // Null means no tooltip, so only the action icons show one.
            if (action < 0) {
                return null;
            }
            TreePath path = getClosestPathForLocation(e.getX(), e.getY());
            return ((NavigatorActionProvider) path.getLastPathComponent()).getNodeHoverActionDescription(action)
                    .getDescription();
        }
    }

    /**
     * A test case's menu gets "Add Step" and a step's "Insert Step", with an entry per registered
     * step type.
     */
    private static void addStepMenu(JPopupMenu popup, ModelItem modelItem) {
        if (!(modelItem instanceof WsdlTestCase) && !(modelItem instanceof WsdlTestStep)) {
            return;
        }
        JMenu menu = new JMenu(modelItem instanceof WsdlTestCase ? "Add Step" : "Insert Step");
        // One entry per factory the registry lists, in its order; each entry keeps its factory and
        // the item the menu was built for.
        for (WsdlTestStepFactory factory : WsdlTestStepRegistry.getInstance().getFactories()) {
            menu.add(new AbstractAction(factory.getTestStepName()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (modelItem instanceof WsdlTestCase testCase) {
                        new AddWsdlTestStepAction().perform(testCase, factory, null);
                    } else {
                        new InsertWsdlTestStepAction().perform((WsdlTestStep) modelItem, factory);
                    }
                }
            });
        }
        // Inserting at index 0 puts the step menu above the node's own actions.
        popup.insert(menu, 0);
    }

    private class NavigatorMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            int action = getHoverActionAt(e);
            TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
            // A click on a hover action runs it at the screen point and skips opening a panel.
            // Otherwise a left click on an actual row opens its panel again, which covers an
            // already selected row whose selection listener will not fire. getRowForLocation gives
            // -1 outside a row's bounds.
            if (action >= 0) {
                ((NavigatorActionProvider) path.getLastPathComponent()).performHoverAction(action, e.getXOnScreen(), e.getYOnScreen());
            } else if (SwingUtilities.isLeftMouseButton(e) && tree.getRowForLocation(e.getX(), e.getY()) >= 0) {
                ApplicationEnvironment.getDesktop().showDesktopPanel(((SoapUITreeNode) path.getLastPathComponent()).getModelItem());
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Popups are checked on both press and release because the popup trigger comes on
            // press on some platforms and on release on others.
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            int row = tree.getRowForLocation(e.getX(), e.getY());
            if (!e.isPopupTrigger() || row < 0) {
                return;
            }
            // Selecting first makes the right-clicked node the selection, which also opens its
            // panel through the selection listener.
            tree.setSelectionRow(row);
            SoapUITreeNode node = (SoapUITreeNode) tree.getPathForRow(row).getLastPathComponent();
            JPopupMenu popup = ActionListBuilder.buildPopup(node.getActions());
            addStepMenu(popup, node.getModelItem());
            // Runs after addStepMenu, so it sees the popup with the step submenu already inserted.
            MenuUtil.updateAddInsertTestStepMenu(popup, node.getModelItem());
            // A node with no actions shows no empty popup.
            if (popup.getComponentCount() > 0) {
                popup.show(tree, e.getX(), e.getY());
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            int row = tree.getClosestRowForLocation(e.getX(), e.getY());
            Rectangle bounds = tree.getRowBounds(row);
            // The closest row may not contain the pointer, for example below the last row, so the
            // vertical check maps such points to -1.
            setHoverRow(bounds != null && e.getY() >= bounds.y && e.getY() < bounds.y + bounds.height ? row : -1);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setHoverRow(-1);
        }

        private void setHoverRow(int row) {
            // Repainting only on change avoids a repaint on every motion event. The whole tree is
            // repainted because the old row loses its icons and the new row gains them.
            if (row != hoverRow) {
                hoverRow = row;
                tree.repaint();
            }
        }
    }
}
