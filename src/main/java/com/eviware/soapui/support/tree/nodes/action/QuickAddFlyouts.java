/*
 * Maps model item classes to builders of the popup menus that a navigator node's quick-add button
 * opens. The static block fills the table once. hasFlyout tells callers whether to offer the
 * button, and showFlyout finds the first registered class the item is an instance of, builds that
 * menu at the given screen point and shows it.
 */
package com.eviware.soapui.support.tree.nodes.action;

import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.soapui.ui.components.popupmenu.AddTestStepPopupMenu;
import com.welvitro.soapui.ui.components.popupmenu.PopupMenu;
import com.welvitro.soapui.ui.components.popupmenu.PopupMenuFactory;

import java.awt.Point;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * The flyouts that the quick-add "+" of a navigator node opens, by the kind of the node's item.
 */
public final class QuickAddFlyouts {
    /**
     * Insertion order is kept because showFlyout takes the first matching class, so an item that
     * is an instance of two registered classes gets the menu registered earlier.
     */
    private static final Map<Class<?>, BiFunction<ModelItem, Point, PopupMenu>> FLYOUTS = new LinkedHashMap<>();

    static {
        register(WsdlTestCase.class, (testCase, at) -> {
            // The test case menu is built and placed here, while every other entry passes the
            // coordinates to a PopupMenuFactory method.
            AddTestStepPopupMenu popupMenu = new AddTestStepPopupMenu(testCase, true);
            popupMenu.setLocation(at.x, at.y);
            return popupMenu;
        });
        register(WsdlTestSuite.class, (testSuite, at) -> PopupMenuFactory.createTestSuiteFlyoutMenu(testSuite, at.x, at.y));
        register(AbstractRestService.class, (service, at) -> PopupMenuFactory.createRestFlyoutMenu(service, at.x, at.y));
        register(RestResource.class, (resource, at) -> PopupMenuFactory.createRestResourceFlyoutMenu(resource, at.x, at.y));
        register(WsdlInterface.class, (iface, at) -> PopupMenuFactory.creatSoapFlyoutMenu(iface, at.x, at.y));
        register(GraphQLService.class, (service, at) -> PopupMenuFactory.createGraphQLFlyoutMenu(service, at.x, at.y));
        register(WsdlProject.class, (project, at) -> PopupMenuFactory.createAddApiFlyoutMenu(project, at.x, at.y));
        register(Workspace.class, (workspace, at) -> PopupMenuFactory.createWorkspaceFlyoutMenu(workspace, at.x, at.y));
        register(FunctionalModelItem.class, (functional, at) -> PopupMenuFactory.createFunctionalFlyoutMenu(functional, at.x, at.y));
    }

    private QuickAddFlyouts() {
    }

    private static <T extends ModelItem> void register(Class<T> type, BiFunction<T, Point, PopupMenu> flyout) {
        // The typed builder is wrapped with a cast so all entries share one map type. The cast
        // cannot fail, because entries are only applied to items that passed isInstance for the
        // same class.
        FLYOUTS.put(type, (item, at) -> flyout.apply(type.cast(item), at));
    }

    public static boolean hasFlyout(ModelItem modelItem) {
        // Subclasses of registered classes also count. A null item matches nothing, so the result
        // is false.
        return FLYOUTS.keySet().stream().anyMatch(type -> type.isInstance(modelItem));
    }

    /**
     * Shows the item's flyout at the point on screen.
     */
    public static void showFlyout(ModelItem modelItem, Point at) {
        // With no matching class, nothing is built or shown.
        FLYOUTS.entrySet().stream().filter(entry -> entry.getKey().isInstance(modelItem)).findFirst()
                .ifPresent(entry -> entry.getValue().apply(modelItem, at).setVisible(true));
    }
}
