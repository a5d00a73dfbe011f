/*
 * Swing panel that shows preference entries as clickable labels grouped under titled sections and
 * tracks a single selected entry. Registering a preference adds it to the ordered list, creates
 * its label, and creates its group panel on first use. Removing a preference drops its label, and
 * drops the group once only the group title remains. Clicking a label, or pressing Enter or Space
 * on it, calls selectItem, which restyles every label and its borders and then notifies the one
 * registered listener with a null event. Listeners therefore read the choice through getSelected.
 * The prefs list and the groups and prefControls maps are kept in step by registerPref,
 * unRegisterPref and clear.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.PreferenceStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class GroupedPrefsList extends JPanel {

    /**
     * Marks an index not found while scanning a group's components in isPreviousSelected.
     */
    private static final int INCORRECT_INDEX = -1;
    private static final String BUTTON_SELECTED = " button selected";
    private static final String BUTTON = " button ";
    /**
     * Holds registered preferences in registration order; validateSelection takes the first
     * element and setSelectedValue searches the list by title.
     */
    private final List<Prefs> prefs = new ArrayList<>();
    /**
     * Group panels keyed by group name; in each panel, component 0 is the group's title label and
     * the preference labels follow in the order they were added.
     */
    private final Map<String, JPanel> groups = new HashMap<>();
    /**
     * Label for each registered preference; selectItem and isLastInGroup walk this map, whose
     * iteration order is not registration order.
     */
    private final Map<Prefs, JLabel> prefControls = new HashMap<>();
    /**
     * Only one listener is held; addListSelectionListener replaces any previous one.
     */
    private ListSelectionListener listSelectionListener;
    private Prefs selectedPref = null;

    public GroupedPrefsList(List<Prefs> preferences) {
        super(new MigLayout("wrap", "0[grow,fill]0", "0[]8"));
        setBackground(PreferenceStyle.LEFT_PANEL_BACKGROUND);
        setForeground(PreferenceStyle.TITLE_FOREGROUND);
        setBorder(BorderFactory.createEmptyBorder());

        // Register settings
        preferences.forEach(this::registerPref);

        // Selects the first preference, if any; no listener can be registered yet, so no event is
        // sent.
        validateSelection();
    }

    /**
     * Register specified preference to the list. If the specified preference is already registered,
     * then existing entry updated.
     *
     * @param pref preference to register
     */
    public void registerPref(Prefs pref) {
        registerPref(pref, null);
    }

    /**
     * Register specified preference to the list. If the specified preference is already registered,
     * then existing entry updated.
     *
     * @param pref          preference to register
     * @param customCaption custom caption for the entry to display
     */
    public void registerPref(Prefs pref, String customCaption) {
        // A duplicate registration keeps its existing label and group and only changes the
        // caption; a null caption leaves the current text untouched.
        if (prefs.contains(pref)) {
            setControlCaption(prefControls.get(pref), customCaption);
            return;
        }

        prefs.add(pref);
        createPrefControl(pref);
        // The caption is applied after the label exists, so a custom caption replaces the title
        // set in createPrefControl.
        setControlCaption(prefControls.get(pref), customCaption);
    }

    private void setControlCaption(JLabel control, String customCaption) {
        if (control == null || customCaption == null) {
            return;
        }

        control.setText(customCaption);
    }

    private void createPrefControl(Prefs pref) {
        // Check if group exists. If not, create it in UI
        String groupName = getGroupName(pref);

        // The group panel and its title label are created on first use; its one-pixel bottom matte
        // line closes the section visually.
        JPanel group = groups.get(groupName);
        if (group == null) {
            group = new JPanel(new MigLayout("wrap", "0[grow,fill]0", "0[]0"));
            group.setBackground(PreferenceStyle.LEFT_PANEL_BACKGROUND);
            group.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, PreferenceStyle.BORDER_COLOR));
            add(group);
            groups.put(groupName, group);

            JLabel label = new JLabel(groupName);
            label.setForeground(PreferenceStyle.TITLE_FOREGROUND);
            label.setFocusable(true);
            label.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));
            group.add(label);
        }

        // Add preference to the group
        JLabel prefControl = new JLabel(pref.getTitle());
        prefControl.setForeground(PreferenceStyle.USUAL_FOREGROUND);
        prefControl.setFocusable(true);
        Border outerBorder = BorderFactory.createMatteBorder(1, 1, 0, 1, PreferenceStyle.BORDER_COLOR);
        prefControl.setBorder(new CompoundBorder(outerBorder, BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        prefControl.setBackground(PreferenceStyle.LEFT_PANEL_BACKGROUND);
        // A mouse click, or Enter or Space on the focused label, goes through selectItem; the key
        // event is consumed so it is not handled further.
        prefControl.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                selectItem(pref);
            }
        });
        prefControl.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    selectItem(pref);
                    e.consume();
                }
            }
        });

        prefControls.put(pref, prefControl);

        group.add(prefControl);
    }

    private String getGroupName(Prefs pref) {
        String groupName;
        // Entries that are not GroupedPreferences land in "Integrations"; if getGroup fails with
        // UndeclaredThrowableException, as a proxy does when its handler throws a checked
        // exception, the entry lands in "Other".
        try {
            if (pref instanceof GroupedPreferences) {
                groupName = ((GroupedPreferences) pref).getGroup();
            } else {
                groupName = "Integrations";
            }
        } catch (UndeclaredThrowableException e) {
            groupName = "Other";
        }
        return groupName;
    }

    /**
     * Unregister specified preference from the list.
     *
     * @param pref preference to unregister
     */
    public void unRegisterPref(Prefs pref) {
        removePrefControl(pref);
        prefs.remove(pref);
        // Removing the selected entry moves the selection to the first remaining preference, which
        // notifies the listener through selectItem; the listener is told directly only when no
        // preference remains.
        if (selectedPref != null && Objects.equals(pref, selectedPref)) {
            selectedPref = null;
            validateSelection();
            if (selectedPref == null && listSelectionListener != null) {
                listSelectionListener.valueChanged(null);
            }
        }
    }

    private void removePrefControl(Prefs pref) {
        JLabel prefControl = prefControls.get(pref);
        if (prefControl == null) {
            return;
        }

        prefControls.remove(pref);

        String groupName = getGroupName(pref);
        JPanel group = groups.get(groupName);
        if (group != null) {
            group.remove(prefControl);
            // One remaining component means only the title label is left. For example, a group
            // with a title and one entry has two components, so removing that entry drops the
            // whole group panel.
            if (group.getComponentCount() == 1) {
                groups.remove(groupName);
                remove(group);
            }
        }
    }

    /**
     * Register list selection listener to listen change selection event
     *
     * @param listSelectionListener list selection listener
     */
    public void addListSelectionListener(ListSelectionListener listSelectionListener) {
        this.listSelectionListener = listSelectionListener;
    }

    /**
     * Select the specified preference
     *
     * @param pref preference
     */
    private void selectItem(Prefs pref) {
        selectedPref = pref;
        JLabel selectedItem = prefControls.get(pref);

        // Every label is made opaque so its background color shows, and its accessible name gets a
        // selected or plain button suffix for screen readers.
        for (Map.Entry<Prefs, JLabel> entry : prefControls.entrySet()) {
            JLabel label = entry.getValue();
            label.setOpaque(true);
            boolean isSelected = label == selectedItem;
            if (isSelected) {
                label.setBackground(PreferenceStyle.SELECTED_ITEM_COLOR);
                label.getAccessibleContext().setAccessibleName(entry.getKey().getTitle() + BUTTON_SELECTED);
            } else {
                label.setBackground(PreferenceStyle.DESELECTED_ITEM_COLOR);
                label.getAccessibleContext().setAccessibleName(entry.getKey().getTitle() + BUTTON);
            }

            // Borders are recomputed for all labels because an entry's top line depends on whether
            // the entry above it is selected.
            setOuterBorder(label, isSelected);
        }

        // The event is always null; listeners must call getSelected to learn the new choice.
        if (listSelectionListener != null) {
            listSelectionListener.valueChanged(null);
        }
    }

    private void setOuterBorder(JLabel label, boolean isSelected) {

        if (label == null) {
            return;
        }

        // Labels draw no bottom line, so the last label's bottom edge comes from the group panel's
        // border, which is recolored to close the selected frame.
        Color selectedColor = PreferenceStyle.SELECTED_BORDER_COLOR;
        Color usualColor = PreferenceStyle.BORDER_COLOR;

        // Set bottom border to group if the label is last in the group
        if (isLastInGroup(label)) {
            ((JPanel) label.getParent()).setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, isSelected ? selectedColor : usualColor));
        }

        // Create border based on the specified label status.
        // * Selected: 1 px border with selected color.
        // * Not selected, but previous label is selected: 1 px border. Color of the outer lines is usual color.
        // * Not selected and previous label is also not selected: 1 px border with usual color.
        Border outerBorder;
        if (isSelected) {
            outerBorder = BorderFactory.createMatteBorder(1, 1, 0, 1, selectedColor);
        } else if (isPreviousSelected(label)) {
            Border selectedBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, selectedColor);
            Border usualBorder = BorderFactory.createMatteBorder(0, 1, 0, 1, usualColor);
            outerBorder = new CompoundBorder(selectedBorder, usualBorder);
        } else {
            outerBorder = BorderFactory.createMatteBorder(1, 1, 0, 1, usualColor);
        }
        // Padding comes from GlobalStyles.Gap.HALF on every side rather than the fixed 4 pixels
        // set when the label was created.
        Border emptyBorder = BorderFactory.createEmptyBorder(GlobalStyles.Gap.HALF, GlobalStyles.Gap.HALF,
                GlobalStyles.Gap.HALF, GlobalStyles.Gap.HALF);
        label.setBorder(new CompoundBorder(outerBorder, emptyBorder));
    }

    private boolean isLastInGroup(JLabel label) {
        // Check if the label is last in group
        Optional<Map.Entry<Prefs, JLabel>> labelInPrefsCondition = prefControls.entrySet().stream().filter(entry -> entry.getValue() == label).findFirst();
        // Labels are matched by identity; a label not in prefControls is treated as not last.
        if (labelInPrefsCondition.isEmpty()) {
            return false;
        }

        Map.Entry<Prefs, JLabel> prefsJLabelEntry = labelInPrefsCondition.get();
        String groupName = getGroupName(prefsJLabelEntry.getKey());
        JPanel groupPanel = groups.get(groupName);
        // Example: a title and three entries give four components, so only the label at index 3 is
        // last.
        int groupPanelSize = groupPanel.getComponents().length;
        for (int i = 0; i < groupPanelSize; i++) {
            if (groupPanel.getComponent(i) == label) {
                if (i == (groupPanelSize - 1)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    private boolean isPreviousSelected(JLabel label) {

        // selectItem sets selectedPref before any border is drawn, so its label and group can be
        // looked up here.
        JLabel selectedItem = prefControls.get(selectedPref);
        String selectedGroupName = getGroupName(selectedPref);
        JPanel selectedGroup = groups.get(selectedGroupName);
        int selectedComponentsSize = selectedGroup.getComponents().length;

        int currentItemIndex = INCORRECT_INDEX;
        int selectedItemIndex = INCORRECT_INDEX;

        for (int i = 0; i < selectedComponentsSize; i++) {
            Component currentComponent = selectedGroup.getComponent(i);
            if (currentComponent == selectedItem) {
                selectedItemIndex = i;
            }
            if (currentComponent == label) {
                currentItemIndex = i;
            }
        }

        // Only a label directly below the selected one in the same group qualifies; a label in
        // another group keeps index -1, which gives a negative difference.
        if ((selectedItemIndex != INCORRECT_INDEX) && ((currentItemIndex - selectedItemIndex) == 1)) {
            return true;
        }

        return false;
    }

    /**
     * Select the specified preference name
     *
     * @param tabName  entry caption title
     */
    public void setSelectedValue(String tabName, boolean unSelect) {
        // A null or empty name is ignored.
        if (StringUtils.isNullOrEmpty(tabName)) {
            return;
        }

        // Matching is by exact title in registration order, not by custom caption; with no match,
        // the selection stays as it was.
        for (Prefs pref : prefs) {
            if (tabName.equals(pref.getTitle())) {
                selectItem(pref);
                return;
            }
        }
    }

    /**
     * Remove all registered preferences and reset the selection.
     */
    public void clear() {
        // Removes every group panel and forgets every entry; the selection stays null until
        // validateSelection or a new selection picks one, and the listener is told of the change.
        removeAll();
        prefs.clear();
        groups.clear();
        prefControls.clear();
        selectedPref = null;
        revalidate();
        if (listSelectionListener != null) {
            listSelectionListener.valueChanged(null);
        }
    }

    /**
     * Get selected value
     *
     * @return selected value
     */
    public Prefs getSelected() {
        return selectedPref;
    }

    /**
     * Validate current selection. If nothing is selected, then the first registered
     * preference will be selected.
     */
    public void validateSelection() {
        // Picks the first preference in registration order; an existing selection or an empty list
        // leaves things unchanged.
        if (selectedPref == null && !prefs.isEmpty()) {
            selectItem(prefs.get(0));
        }
    }
}
