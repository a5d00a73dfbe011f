/*
 * Shows a project's REST services, resources, methods and requests in a JTree and publishes the
 * user's picks through a Selection object. A filter admits only those four model item types, a
 * FilteredModelItemTreeModel feeds the tree, and the root is a project node that the registered
 * factory builds once the model exists. Every selection change becomes the list of model items
 * behind the selected nodes and is pushed to Selection, which notifies its listeners. Removing the
 * panel releases the project node.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNode;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNodeFactoryRegistry;
import com.eviware.soapui.ui.FilteredModelItemTreeModel;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.NavigatorModelItemFilter;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The REST APIs of a project with their resources, methods and requests, for picking requests;
 * listeners hear each new selection.
 */
public class RestApisTreePanel extends JPanel {
    /**
     * Checked with isInstance, so subclasses of these types also pass the filter.
     */
    private static final List<Class<?>> REST_ITEMS = List.of(AbstractRestService.class, RestResource.class,
            RestMethod.class, RestRequest.class);

    private final Selection selection = new Selection();
    private final ProjectTreeNode projectNode;

    public RestApisTreePanel(WsdlProject project) {
        super(new BorderLayout());
        NavigatorModelItemFilter filter = new NavigatorModelItemFilter() {
            @Override
            public boolean accepts(ModelItem modelItem) {
                return REST_ITEMS.stream().anyMatch(type -> type.isInstance(modelItem));
            }

            @Override
            public boolean canExclude(Class<? extends ModelItem> itemClass) {
                return true;
            }
        };
        // One-element holder needed because the model must exist before the project node that
        // takes it. getRoot() reads the node from here and returns null until it is stored below.
        ProjectTreeNode[] root = new ProjectTreeNode[1];
        FilteredModelItemTreeModel model = new FilteredModelItemTreeModel(project, filter) {
            @Override
            public SoapUITreeNode getRoot() {
                return root[0];
            }
        };
        projectNode = root[0] = ProjectTreeNodeFactoryRegistry.getFactory().createProjectTreeNode(project, model);
        JTree tree = new JTree(model);
        tree.setName("RestApisTree");
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new Navigator.ModelItemTreeCellRenderer());
        // getRowCount() is read on every pass, so rows added by expanding a node are reached and
        // expanded in turn. With the root hidden, expanding row 0 inserts its resources as rows 1,
        // 2 and so on, and the loop opens every level.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        tree.addTreeSelectionListener(e -> {
            // Null when the selection is cleared; that becomes an empty list, so listeners also
            // hear about clearing.
            TreePath[] paths = tree.getSelectionPaths();
            selection.set(paths == null ? List.of() : Arrays.stream(paths)
                    .map(path -> ((SoapUITreeNode) path.getLastPathComponent()).getModelItem()).toList());
        });
        add(new JScrollPane(tree));
    }

    public Selection selectedModelItems() {
        return selection;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Releases the project node built in the constructor on every removeNotify().
        projectNode.release();
    }

    /**
     * Mutable holder of the current pick. The panel replaces the list, and listeners read it from
     * the object passed to them.
     */
    public static class Selection {
        /**
         * Copy-on-write, so a listener may add more listeners while a notification is running.
         */
        private final List<Consumer<Selection>> listeners = new CopyOnWriteArrayList<>();
        /**
         * Starts empty and is only ever replaced by unmodifiable lists, never changed in place.
         */
        private List<ModelItem> list = List.of();

        public void addListener(Consumer<Selection> listener) {
            listeners.add(listener);
        }

        public List<ModelItem> getList() {
            return list;
        }

        /**
         * Package-private, so only the panel sets the selection. Listeners run synchronously on
         * the calling thread, which for tree events is the event dispatch thread.
         */
        void set(List<ModelItem> items) {
            list = items;
            listeners.forEach(listener -> listener.accept(this));
        }
    }
}
