/*
 * Swaps the first "Add Step", "Insert Step" or "Append Step" submenu found in a popup menu or menu
 * for a new submenu with the same title, whose flyout holds a scrollable AddTestStepPanel built
 * for the given model item. The public overloads pass the menu's children to one internal routine,
 * which finds the index, builds the replacement and puts it at that index. All built submenus
 * share one static AWT listener, registered while a submenu is selected and removed when it is
 * deselected, which closes the menu path when a modal dialog opens.
 */
package com.eviware.soapui.model.util;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.AddTestStepPanel;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import net.miginfocom.swing.MigLayout;

import static java.util.Objects.isNull;

public class MenuUtil {

    /**
     * One shared instance, because removeAWTEventListener only unregisters the same object that
     * was added in menuSelected.
     */
    private static final AWTEventListener DIALOG_OPEN_EVENT_LISTENER = buildDialogOpenEventListener();

    private MenuUtil() {
    }

    public static void updateAddInsertTestStepMenu(JPopupMenu addTestStepMenu, ModelItem modelItem) {
        if (isNull(addTestStepMenu) || isNull(modelItem)) {
            return;
        }
        // A popup menu's items are its own components.
        updateAddInsertTestStepMenuInternal(addTestStepMenu.getComponents(), addTestStepMenu, modelItem);
    }

    public static void updateAddInsertTestStepMenu(JMenu addTestStepMenu, ModelItem modelItem) {
        if (isNull(addTestStepMenu) || isNull(modelItem)) {
            return;
        }
        // A JMenu keeps its items in its popup, so getMenuComponents is used here instead of
        // getComponents.
        updateAddInsertTestStepMenuInternal(addTestStepMenu.getMenuComponents(), addTestStepMenu, modelItem);
    }

    private static void updateAddInsertTestStepMenuInternal(final Component[] menuComponents,
                                                            final Object addTestStepMenu, ModelItem modelItem) {
        if (isNull(menuComponents) || menuComponents.length == 0) {
            return;
        }
        // Only the first matching submenu is replaced; -1 means none matched, and the menu is then
        // left unchanged.
        final int addStepComponentIndex = findAddInsertTestStepMenu(menuComponents);
        if (addStepComponentIndex != -1) {
            // The cast holds because the match test only accepts JMenu instances, and reusing the
            // old text keeps whichever of the three titles was shown.
            final JMenu addInsertTestStepMenu = buildMenuForTestStep(modelItem,
                    ((JMenu) menuComponents[addStepComponentIndex]).getText());
            replaceMenuComponent(addTestStepMenu, addStepComponentIndex, addInsertTestStepMenu);
        }
    }

    private static int findAddInsertTestStepMenu(Component[] menuComponents) {
        return IntStream.range(0, menuComponents.length)
                .filter(i -> isAddOrInsertTestStepMenuItem(menuComponents[i])).findFirst().orElse(-1);
    }

    private static boolean isAddOrInsertTestStepMenuItem(Component menuComponent) {
        if (menuComponent instanceof JMenu) {
            final JMenu subMenu = (JMenu) menuComponent;
            // Titles are compared exactly and case-sensitively, so a renamed or localized label is
            // not matched.
            if ("Add Step".equals(subMenu.getText()) || "Insert Step".equals(subMenu.getText()) || "Append Step".equals(subMenu.getText())) {
                return true;
            }
        }
        return false;
    }

    private static JMenu buildMenuForTestStep(ModelItem modelItem, String title) {
        final CommonJScrollPane scrollPane = getAddTestCasePane(modelItem);

        final JMenu subMenu = new JMenu(title) {
            @Override
            public JPopupMenu getPopupMenu() {
                // Restyled on every fetch, so the popup has no border of its own and only the
                // scroll pane's line border shows.
                final JPopupMenu popupMenu = super.getPopupMenu();
                popupMenu.setBorder(null);
                popupMenu.setBackground(GlobalStyles.defaultPanelBackgroundColor());
                return popupMenu;
            }
        };
        subMenu.addMenuListener(buildMenuListener(scrollPane));
        subMenu.add(scrollPane);

        return subMenu;
    }

    private static CommonJScrollPane getAddTestCasePane(ModelItem modelItem) {
        // One column with zero side gaps, so the panel fills the scroll pane's width.
        JPanel panel = new JPanel(new MigLayout("wrap", "0[grow, fill]0", ""));
        AddTestStepPanel addTestStepPanel = new AddTestStepPanel(modelItem, null);
        panel.add(addTestStepPanel, "gapbottom 0");
        panel.setMinimumSize(new Dimension(200, 320));

        CommonJScrollPane scrollPane = new CommonJScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(BorderFactory.createLineBorder(GlobalStyles.AddFlyoutMenu.BORDER_COLOR));

        return scrollPane;
    }

    private static MenuListener buildMenuListener(CommonJScrollPane scrollPane) {
        return new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                // Reset on each opening to 200x380; a panel taller than this gets a vertical
                // scroll bar, and horizontal scrolling is disabled.
                scrollPane.setPreferredSize(new Dimension(200, 380));
                Toolkit.getDefaultToolkit().addAWTEventListener(DIALOG_OPEN_EVENT_LISTENER, AWTEvent.WINDOW_EVENT_MASK);
            }

            @Override
            public void menuDeselected(MenuEvent e) {
                // Listening stops when the submenu closes; cancel does nothing because the
                // listener is only tied to selection.
                Toolkit.getDefaultToolkit().removeAWTEventListener(DIALOG_OPEN_EVENT_LISTENER);
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        };
    }

    private static void replaceMenuComponent(final Object addTestStepMenu, final int addStepComponentIndex,
                                             final JMenu addInsertTestStepMenu) {
        if (addTestStepMenu instanceof JPopupMenu) {
            final JPopupMenu menu = (JPopupMenu) addTestStepMenu;
            // Removing and then adding at the same index keeps the replacement in the old item's
            // position.
            menu.remove(addStepComponentIndex);
            menu.add(addInsertTestStepMenu, addStepComponentIndex);
        } else if (addTestStepMenu instanceof JMenu) {
            final JMenu menu = (JMenu) addTestStepMenu;
            menu.remove(addStepComponentIndex);
            // For a JMenu on Mac the old submenu is removed and no replacement is added.
            if (!UISupport.isMac()) {
                menu.add(addInsertTestStepMenu, addStepComponentIndex);
            }
        }
    }

    private static AWTEventListener buildDialogOpenEventListener() {
        return event -> {
            // Only the opening of a modal Dialog clears the selected menu path; non-modal dialogs,
            // frames and other window events are ignored.
            if (event.getID() == WindowEvent.WINDOW_OPENED) {
                Object source = event.getSource();
                if (source instanceof Dialog) {
                    Dialog dialog = (Dialog) source;
                    if (dialog.isModal()) {
                        MenuSelectionManager.defaultManager().clearSelectedPath();
                    }
                }
            }
        };
    }
}
