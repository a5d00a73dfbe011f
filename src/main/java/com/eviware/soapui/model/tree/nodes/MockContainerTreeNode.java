/*
 * Base for nodes whose children all change together. The subclass names the property that signals
 * this and builds the child nodes; each such event removes every child and inserts freshly built
 * ones.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A virtual service or action: its child nodes are built anew whenever its item reports that its
 * children changed.
 */
abstract class MockContainerTreeNode<T extends AbstractWsdlModelItem<?>> extends AbstractModelItemTreeNode<T> {
    private final String childrenProperty;

    MockContainerTreeNode(T modelItem, ModelItem parentItem, SoapUITreeModel treeModel, String childrenProperty) {
        super(modelItem, parentItem, treeModel);
        this.childrenProperty = childrenProperty;
        // This runs from the constructor, before the subclass's own fields are assigned, so
        // buildChildNodes must not depend on them.
        childNodes.addAll(buildChildNodes());
        treeModel.mapModelItems(childNodes);
    }

    protected abstract List<SoapUITreeNode> buildChildNodes();

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (!childrenProperty.equals(evt.getPropertyName())) {
            super.propertyChange(evt);
            return;
        }
        // A copy is iterated because each removal shrinks childNodes.
        new ArrayList<>(childNodes).forEach(child -> removeChildNode(child.getModelItem()));
        List<SoapUITreeNode> nodes = buildChildNodes();
        for (int i = 0; i < nodes.size(); i++) {
            // The new children are inserted one by one at rising indexes, and each is mapped and
            // announced.
            addChildNode(i, nodes.get(i));
        }
    }
}
