/*
 * Builds nodes for an API and everything inside it from a static registry that maps item classes
 * to functions listing their children. Constructing a node builds its whole subtree at once. Only
 * the node of an Interface subscribes to model events. Each add or remove it hears is routed by
 * the changed item's parent to that parent's node, which inserts or removes the child at the
 * position the registry's list gives.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.asyncapi.AsyncApiService;
import com.eviware.soapui.impl.rpc.XmlRpcService;
import com.eviware.soapui.impl.graphql.GraphQLOperation;
import com.eviware.soapui.impl.graphql.GraphQLOperationGroup;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.grpc.GrpcMethod;
import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.InterfaceListener;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * A node of an API or of an item within it. Its children are listed by the function registered for
 * its item's class or nearest superclass. The node of an API follows the API's changes for every
 * node within it.
 */
public class ApiTreeNode extends AbstractModelItemTreeNode<ModelItem> {
    /**
     * Keyed by exact class; a later registration for the same class replaces the earlier one.
     */
    private static final Map<Class<?>, Function<ModelItem, List<? extends ModelItem>>> childLists = new ConcurrentHashMap<>();

    static {
        registerChildren(AbstractRestService.class, AbstractRestService::getResourceList);
        // Child resources come first, then methods, and childAdded relies on this order: with two
        // child resources, the first method sits at index 2.
        registerChildren(RestResource.class, resource -> {
            List<ModelItem> children = new ArrayList<>(resource.getChildResourceList());
            children.addAll(resource.getRestMethodList());
            return children;
        });
        registerChildren(RestMethod.class, RestMethod::getRequestList);
        registerChildren(AsyncApiService.class, AsyncApiService::getOperationList);
        registerChildren(XmlRpcService.class, XmlRpcService::getOperationList);
        registerChildren(GrpcService.class, GrpcService::getOperationList);
        registerChildren(GrpcMethod.class, GrpcMethod::getRequestList);
        registerChildren(GraphQLService.class, GraphQLService::getOperationGroupList);
        registerChildren(GraphQLOperationGroup.class, GraphQLOperationGroup::getOperationList);
        registerChildren(GraphQLOperation.class, GraphQLOperation::getRequestList);
        registerChildren(WsdlInterface.class, WsdlInterface::getOperationList);
        registerChildren(WsdlOperation.class, WsdlOperation::getRequestList);
    }

    private final InterfaceListener interfaceListener;

    public ApiTreeNode(ModelItem modelItem, SoapUITreeModel treeModel) {
        super(modelItem, modelItem.getParent(), treeModel);
        // This recurses: each child's constructor builds and maps its own children before this
        // node maps its direct ones. The node itself is mapped by whoever creates it.
        for (ModelItem child : childrenOf(modelItem)) {
            childNodes.add(new ApiTreeNode(child, treeModel));
        }
        treeModel.mapModelItems(childNodes);
        // Operations, requests and methods deep in the API get no listener of their own; their
        // events all arrive here.
        if (modelItem instanceof Interface<?> iface) {
            interfaceListener = new InternalInterfaceListener();
            iface.addInterfaceListener(interfaceListener);
        } else {
            interfaceListener = null;
        }
    }

    public static <T extends ModelItem> void registerChildren(Class<T> type, Function<T, List<? extends ModelItem>> children) {
        // The cast always succeeds, because childrenOf applies a function only to instances of its
        // key class or a subclass.
        childLists.put(type, item -> children.apply(type.cast(item)));
    }

    static List<? extends ModelItem> childrenOf(ModelItem modelItem) {
        // Walks superclasses only, not interfaces, so a subclass of RestMethod with no entry of
        // its own uses RestMethod's entry; the nearest entry wins. An item with no entry gets an
        // empty, immutable list.
        for (Class<?> type = modelItem.getClass(); type != null; type = type.getSuperclass()) {
            Function<ModelItem, List<? extends ModelItem>> children = childLists.get(type);
            if (children != null) {
                return children.apply(modelItem);
            }
        }
        return List.of();
    }

    private void childAdded(ModelItem child) {
        // Events for an item whose parent has no ApiTreeNode are ignored.
        if (getTreeModel().getTreeNode(child.getParent()) instanceof ApiTreeNode parent) {
            // The position is the child's place in a fresh child list of the parent, so the child
            // must already be in that list. Adding a third method to a resource with one child
            // resource and two methods gives index 3. The new node arrives with its own subtree
            // built.
            parent.addChildNode(childrenOf(parent.getModelItem()).indexOf(child), new ApiTreeNode(child, getTreeModel()));
        }
    }

    private void childRemoved(ModelItem child) {
        if (getTreeModel().getTreeNode(child.getParent()) instanceof ApiTreeNode parent) {
            // Removing the child releases its whole subtree.
            parent.removeChildNode(child);
        }
    }

    @Override
    public void release() {
        // Unsubscribes before super.release, which releases the children.
        if (interfaceListener != null) {
            ((Interface<?>) getModelItem()).removeInterfaceListener(interfaceListener);
        }
        super.release();
    }

    private class InternalInterfaceListener implements InterfaceListener {
        @Override
        public void operationAdded(Operation operation) {
            childAdded(operation);
        }

        @Override
        public void operationRemoved(Operation operation) {
            childRemoved(operation);
        }

        @Override
        public void requestAdded(Request request) {
            childAdded(request);
        }

        @Override
        public void requestRemoved(Request request) {
            childRemoved(request);
        }

        @Override
        public void methodAdded(RestMethod method) {
            childAdded(method);
        }

        @Override
        public void methodRemoved(RestMethod method) {
            childRemoved(method);
        }
    }
}
