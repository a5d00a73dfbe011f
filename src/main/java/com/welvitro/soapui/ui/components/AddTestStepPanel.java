/*
 * Builds a flyout panel of add-test-step buttons for a model item. The panel holds a title, a
 * search field and a stack of collapsible inspector entries, one per non-empty button group, with
 * plugin buttons in a last group. Construction sizes the search bar from the plugin buttons, then
 * adds the rows in order. Typing a filter hides every entry and button and passes the text to a
 * component marker, which holds a callback per button that reveals it and expands its entry. The
 * entries that were expanded before the first keystroke are restored when the filter is cleared,
 * and stateUpdated redraws borders between neighbouring entries.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.components.Inspector;
import com.eviware.soapui.support.components.InspectorAdapter;
import com.eviware.soapui.ui.InspectorEntry;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.navigator.menu.flyout.SoapUISearchTestStepEvent;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.search.ComponentMarker;
import com.welvitro.ready.util.search.SearchField;
import com.welvitro.ready.util.search.SearchStateListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Panel that displays various buttons to allow you to add new test steps.
 */
public class AddTestStepPanel extends JPanel implements ExpandableInspectorListener {
    private static final MessageSupport messages = MessageSupport.getMessages(AddTestStepPanel.class);
    private static final int SEARCH_BAR_HEIGHT = 24;
    /**
     * Matte insets are top, left, bottom, right, so (0, 0, 1, 0) draws a one-pixel bottom line; it
     * is set on the components of an expanded entry.
     */
    private static final Border INSPECTOR_COMPONENT_BORDER = BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.AddFlyoutMenu.BORDER_COLOR);
    private final JDialog parent;
    private final ComponentMarker componentMarker = new ComponentMarker();
    /**
     * Starts at 168 and is widened in build to the widest plugin button, so it must be final
     * before buildSearchField reads it.
     */
    private int searchBarWidth = 168;
    private ModelItem modelItem;
    /**
     * Buttons contributed by plugins; they get their own group only when the list is non-empty.
     */
    private List<Button> buttons;
    private final List<InspectorEntry> inspectorEntries = new ArrayList<>();
    /**
     * Every group button, gathered so a filter can hide them all at once and clearing can show
     * them all again.
     */
    private final Set<Component> allButtons = new HashSet<>();
    /**
     * Null means no filter is in progress; otherwise holds the entries that were expanded when
     * filtering began, so they can be re-expanded on clear.
     */
    private Set<InspectorEntry> activeInspectorEntrySet;
    /**
     * Cleared after the first filter keystroke, so the analytics event is sent at most once per
     * panel.
     */
    private boolean needToSendSearchEvent = true;

    /**
     * Constructor for AddTestStepPanel
     *
     * @param modelItem The TestStep or TestCase from which the add test step panel is invoked
     * @param parent    The parent dialog, repacked when an entry changes
     */

    public AddTestStepPanel(ModelItem modelItem, JDialog parent) {
        this.modelItem = modelItem;
        this.parent = parent;
        // Each component wraps to its own row in a single full-width column with no side insets;
        // hidemode 2 gives hidden entries zero size and zero gaps, so filtered-out groups leave no
        // empty space.
        setLayout(new MigLayout("wrap, hidemode 2", "0[fill, grow]0",
                "10[fill, grow]4[fill, grow]0[]0"));
        // Plugin buttons must exist before build, which reads them both for the search bar width
        // and for the plugin group.
        buttons = TestStepButtonFactory.createButtonsFromPlugins(modelItem);
        build();
    }

    /**
     * Method that builds the overall Add Test Step Panel
     */

    private void build() {
        // Only plugin buttons are measured: with plugin widths 150 and 200 the bar becomes 200,
        // and with no plugins it stays 168, since the width never shrinks below the starting
        // value.
        double maxButtonWidth = searchBarWidth;
        if (buttons.size() > 0) {
            for (Button button : buttons) {
                double buttonWidth = button.getButtonSize().getWidth();
                if (buttonWidth > maxButtonWidth) {
                    maxButtonWidth = buttonWidth;
                }
            }
            searchBarWidth = (int) maxButtonWidth;
        }

        // Title and search field are added before the entries so they fill the first two row slots
        // of the layout.
        add(buildTitleLabel(), "gapleft 16");
        add(buildSearchField(), "gapbottom 14, gapleft 16, gapright 16");
        buildExpandablePanels();
        setBackground(GlobalStyles.AddFlyoutMenu.BACKGROUND_COLOR);
    }

    /**
     * Creates the title label in the Add Test Step Panel
     *
     * @return JLabel
     */

    private JLabel buildTitleLabel() {
        // A model item that is a test step gets the insert label; any other item gets the add
        // label.
        String text = modelItem instanceof WsdlTestStep ? messages.get("AddTestStepPanel.InsertStep.Label.Text") : messages.get("AddTestStepPanel.AddStep.Label.Text");
        JLabel titleLabel = new JLabel(text);
        titleLabel.setFont(FontFactory.createSemibold(14));
        titleLabel.setForeground(GlobalStyles.AddFlyoutMenu.HEADER_TEXT_COLOR);
        return titleLabel;
    }

    /**
     * Creates the Search Field for Test Steps
     *
     * @return SearchField
     */

    private SearchField buildSearchField() {
        SearchField searchField = new SearchField(new SearchStateListener() {
            @Override
            public void setFilterText(String text) {
                // The event is tracked once, on the first keystroke, not on every change of the
                // filter text.
                if (needToSendSearchEvent) {
                    Analytics.getAnalyticsManager().trackEvent(new SoapUISearchTestStepEvent());
                    needToSendSearchEvent = false;
                }
                // Expansion state is captured only on the first keystroke of a filter session;
                // later keystrokes find every entry already collapsed and would otherwise
                // overwrite the saved state.
                if (activeInspectorEntrySet == null) {
                    activeInspectorEntrySet = inspectorEntries.stream().filter(InspectorEntry::isExpanded).collect(Collectors.toSet());
                }
                // peek collapses each entry and forEach then hides it; since forEach is a terminal
                // operation, both run for every entry.
                inspectorEntries.stream().peek(InspectorEntry::deactivate).forEach(i -> i.setVisible(false));
                allButtons.forEach(i -> i.setVisible(false));
                // Everything is hidden first, so only what the marker reveals through the
                // callbacks registered in buildExpandablePanels stays visible.
                componentMarker.mark(text);
            }

            @Override
            public void clearFilterText() {
                componentMarker.unmarkAllMarked();
                // Every entry is collapsed first; the saved set then decides which ones open
                // again.
                inspectorEntries.forEach(InspectorEntry::deactivate);
                allButtons.forEach(i -> i.setVisible(true));
                // The saved set is null when no filter text was set since the last clear, in which
                // case entry visibility is left as it is.
                if (activeInspectorEntrySet != null) {
                    inspectorEntries.forEach(i -> {
                        i.setVisible(true);
                        if (activeInspectorEntrySet.contains(i)) {
                            i.activate();
                        } else {
                            i.deactivate();
                        }
                    });
                    // Reset so that the next filter session captures expansion state afresh.
                    activeInspectorEntrySet = null;
                }
            }
        });
        // Minimum, preferred and maximum are pinned to the same size so the fill column cannot
        // stretch the field.
        Dimension size = new Dimension(searchBarWidth, SEARCH_BAR_HEIGHT);
        searchField.setMinimumSize(size);
        searchField.setPreferredSize(size);
        searchField.setMaximumSize(size);
        searchField.setBackground(GlobalStyles.AddFlyoutMenu.SEARCH_FIELD_BACKGROUND_COLOR);
        searchField.setForeground(GlobalStyles.AddFlyoutMenu.SEARCH_FIELD_FOREGROUND_COLOR);
        return searchField;
    }

    /**
     * Updates the borders of the given Inspector Entry (e.g. "APIs", "Properties") and of the entry after it
     *
     * @param inspectorEntry The Inspector Entry that has been changed
     */

    @Override
    public void stateUpdated(InspectorEntry inspectorEntry) {
        // Relies on inspectorEntries being in visual order. For example, with three entries,
        // expanding the one at index 1 updates the expanded borders of the entry at index 2 and
        // adds bottom lines to its own components, while collapsing it only updates the header
        // border of index 2.
        int index = inspectorEntries.indexOf(inspectorEntry);
        if (index != -1 && inspectorEntries.size() - 1 != index) {
            // Pre-increment, so this is the entry directly below the changed one.
            InspectorEntry nextEntry = inspectorEntries.get(++index);

            if (inspectorEntry.isExpanded()) {
                nextEntry.updateExpandedStateBorders();
                inspectorEntry.setComponentsBorders(INSPECTOR_COMPONENT_BORDER);
            } else {
                nextEntry.updateHeaderPanelBorder();
            }
        } else if (inspectorEntries.size() - 1 == index && inspectorEntry.isExpanded()) {
            inspectorEntry.setComponentsBorders(INSPECTOR_COMPONENT_BORDER);
        }
    }

    /**
     * Creates one inspector entry per group. Each entry is added to the layout and to
     * inspectorEntries in the same order, which stateUpdated depends on.
     */
    private void buildExpandablePanels() {
        List<ExpandablePanel> panels = buildExpandablePanelList();
        for (ExpandablePanel panel : panels) {
            InspectorEntry inspectorEntry = buildInspectorEntry(panel.buildPanel(), panel.getTitle(), panel.isExpanded());
            add(inspectorEntry);
            inspectorEntries.add(inspectorEntry);
            List<Button> testStepButtons = panel.getButtons();
            for (Component testStepButton : testStepButtons) {
                allButtons.add(testStepButton);
                // The marker runs this to reveal a match: it shows and expands the entry that owns
                // the button and shows the button itself.
                componentMarker.addComponent(testStepButton, new Runnable() {
                    @Override
                    public void run() {
                        inspectorEntry.setVisible(true);
                        inspectorEntry.activate();
                        testStepButton.setVisible(true);
                    }
                });
            }
        }

        // Borders are applied only after every entry exists, because stateUpdated looks up each
        // entry's successor.
        for (InspectorEntry entry : inspectorEntries) {
            stateUpdated(entry);
        }
    }

    /**
     * Groups the content inside an Inspector Entry
     *
     * @param component  Components inside the Inspector Entry
     * @param title      Title of the Inspector Entry
     * @param isExpanded Indicates whether the Inspector Entry is expanded
     */

    private InspectorEntry buildInspectorEntry(JComponent component,
                                               String title,
                                               boolean isExpanded) {
        // The empty third argument leaves the inspector without a description.
        Inspector overviewInspector = new InspectorAdapter(component, title, "");
        InspectorEntry inspectorEntry = new InspectorEntry(overviewInspector);
        inspectorEntry.setBackground(GlobalStyles.AddFlyoutMenu.BACKGROUND_COLOR);
        // A one-pixel top line on each header separates it from the entry above.
        inspectorEntry.updateHeaderPanelCustomBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, GlobalStyles.AddFlyoutMenu.BORDER_COLOR));
        inspectorEntry.setCollapsedHeaderBackgroundColor(GlobalStyles.AddFlyoutMenu.BACKGROUND_COLOR);
        inspectorEntry.setExpandableComponentBackground(GlobalStyles.AddFlyoutMenu.EXPANDED_AREA_BACKGROUND_COLOR);
        inspectorEntry.setHeaderBackgroundColor(GlobalStyles.AddFlyoutMenu.EXPANDED_AREA_BACKGROUND_COLOR);
        // Registering this panel makes expand and collapse call stateUpdated, which keeps the
        // borders right.
        inspectorEntry.setExpandableInspectorListener(this);

        // Without a parent dialog nothing is repacked when an entry changes size.
        if (Objects.nonNull(parent)) {
            inspectorEntry.setOnParentUpdate(parent::pack);
        }

        if (isExpanded) {
            inspectorEntry.activate();
        }
        return inspectorEntry;
    }

    /**
     * Generates the required Expandable Panels by adding buttons and their names to a list
     *
     * @return List of Expandable Panels
     */
    private List<ExpandablePanel> buildExpandablePanelList() {
        // Each group is filled from factory calls in display order. buildExpandablePanel drops
        // null buttons and returns null for a group left empty, so groups can vanish depending on
        // the model item.
        final List<ExpandablePanel> panels = new ArrayList<>();
        panels.add(buildExpandablePanel(messages.get("AddTestStepPanel.ExpandablePanel.APIs.Title"),
                new ArrayList<Button>() {
                    {
                        add(TestStepButtonFactory.createEventDrivenButton(modelItem));
                        add(TestStepButtonFactory.createSoapRequestButton(modelItem));
                        add(TestStepButtonFactory.createRestRequestButton(modelItem));
                        add(TestStepButtonFactory.createHttpRequestButton(modelItem));
                        add(TestStepButtonFactory.createJDBCRequestButton(modelItem));
                        add(TestStepButtonFactory.createJMSRequestButton(modelItem));
                        add(TestStepButtonFactory.createGraphQLQueryButton(modelItem));
                        add(TestStepButtonFactory.createGraphQLMutationButton(modelItem));
                        add(TestStepButtonFactory.createGraphQLRequestButton(modelItem));
                        add(TestStepButtonFactory.createXmlRpcRequestButton(modelItem));
                        add(TestStepButtonFactory.createManualButton(modelItem));
                        add(TestStepButtonFactory.createDelayButton(modelItem));
                        add(TestStepButtonFactory.createRunTestCaseButton(modelItem));
                    }
                }, false));

        panels.add(buildExpandablePanel(messages.get("AddTestStepPanel.ExpandablePanel.Properties.Title"),
                new ArrayList<Button>() {
                    {
                        add(TestStepButtonFactory.createPropertiesButton(modelItem));
                        add(TestStepButtonFactory.createPropertyTransferButton(modelItem));
                        add(TestStepButtonFactory.createPropertyWaitButton(modelItem));
                    }
                }, false));

        panels.add(buildExpandablePanel(messages.get("AddTestStepPanel.ExpandablePanel.Data.Title"),
                new ArrayList<Button>() {
                    {
                        add(TestStepButtonFactory.createDataSourceButton(modelItem));
                        add(TestStepButtonFactory.createDataSinkButton(modelItem));
                        add(TestStepButtonFactory.createDataGenButton(modelItem));
                        add(TestStepButtonFactory.createDataSourceLoopButton(modelItem));
                    }
                }, false));

        panels.add(buildExpandablePanel(messages.get("AddTestStepPanel.ExpandablePanel.Conditional.Title"),
                new ArrayList<Button>() {
                    {
                        add(TestStepButtonFactory.createConditionalGotoButton(modelItem));
                        add(TestStepButtonFactory.createFileWaitButton(modelItem));
                        // The property wait factory is also called for the Properties group, so
                        // this button is listed in both groups.
                        add(TestStepButtonFactory.createPropertyWaitButton(modelItem));
                    }
                }, false));

        panels.add(buildExpandablePanel(messages.get("AddTestStepPanel.ExpandablePanel.ScriptsAndAssertions.Title"),
                new ArrayList<Button>() {
                    {
                        add(TestStepButtonFactory.createGroovyScriptButton(modelItem));
                        add(TestStepButtonFactory.createAssertionButton(modelItem));
                    }
                }, false));

        panels.add(buildExpandablePanel(messages.get("AddTestStepPanel.ExpandablePanel.VirtualServices.Title"),
                new ArrayList<Button>() {
                    {
                        add(TestStepButtonFactory.createSoapVirtResponseButton(modelItem));
                        add(TestStepButtonFactory.createRestVirtResponseButton(modelItem));
                        add(TestStepButtonFactory.createVirtualServiceRunnerButton(modelItem));
                        add(TestStepButtonFactory.creatWebhookServiceRunnerButton(modelItem));
                    }
                }, false));

        panels.add(buildExpandablePanel(messages.get("AddTestStepPanel.ExpandablePanel.FilesAndMail.Title"),
                new ArrayList<Button>() {
                    {
                        add(TestStepButtonFactory.createSendMailButton(modelItem));
                        add(TestStepButtonFactory.createCreateFileButton(modelItem));
                        add(TestStepButtonFactory.createFTPButton(modelItem));
                    }
                }, false));

        panels.add(buildExpandablePanel(messages.get("AddTestStepPanel.ExpandablePanel.MQTT.Title"),
                new ArrayList<Button>() {
                    {
                        add(TestStepButtonFactory.createMqttReceiveButton(modelItem));
                        add(TestStepButtonFactory.createMqttDropConnectionButton(modelItem));
                        add(TestStepButtonFactory.createMqttPublishButton(modelItem));
                    }
                }, false));

        panels.add(buildExpandablePanel(messages.get("AddTestStepPanel.ExpandablePanel.Integrations.Title"),
                new ArrayList<Button>() {
                    {
                        add(TestStepButtonFactory.createTestCompleteButton(modelItem));
                    }
                }, false));

        // Removes the groups that buildExpandablePanel returned as null because they had no
        // buttons.
        panels.removeIf(Objects::isNull);

        if (buttons.size() > 0) {
            // The plugin group is appended last and starts collapsed; it bypasses the null
            // filtering, which the size check makes unneeded.
            panels.add(new ExpandablePanel(messages.get("AddTestStepPanel.ExpandablePanel.Plugins.Title"), buttons, false));
        }

        return panels;
    }

    /**
     * Returns null for a null or empty list, so no header is ever shown without buttons.
     */
    @Nullable
    private ExpandablePanel buildExpandablePanel(String title, List<Button> buttons, boolean isExpanded) {
        if (Objects.isNull(buttons)) {
            return null;
        }

        // Mutates the caller's list by dropping null buttons before the emptiness check.
        buttons.removeIf(Objects::isNull);
        if (buttons.size() == 0) {
            return null;
        }

        return new ExpandablePanel(title, buttons, isExpanded);
    }

    /**
     * Returns the component name given to each Expandable Panel
     *
     * @return String
     */
    public static String getExpandablePanelName() {
        // The same string is set as the component name on every group panel in buildPanel.
        return ExpandablePanel.EXPANDABLE_PANEL_NAME;
    }

    /**
     * Nested-Class to store details about the Expandable panel
     * (e.g. the title like "APIs", the button list and whether the panel is expanded)
     */
    private static class ExpandablePanel {
        private static final String EXPANDABLE_PANEL_NAME = "ExpandablePanel";
        private static final Color EXPANDABLE_PANEL_BACKGROUND = GlobalStyles.AddFlyoutMenu.EXPANDED_AREA_BACKGROUND_COLOR;
        private String title;
        private List<Button> buttons;
        private boolean isExpanded;

        ExpandablePanel(String title, List<Button> buttons, boolean isExpanded) {
            this.buttons = buttons;
            this.title = title;
            this.isExpanded = isExpanded;
        }

        /**
         * Returns the title of the Expandable Panel
         *
         * @return String
         */
        public String getTitle() {
            return title;
        }

        /**
         * Returns a list of buttons
         *
         * @return List
         */

        public List<Button> getButtons() {
            return buttons;
        }

        /**
         * Returns whether the Expandable Panel is expanded
         *
         * @return boolean
         */

        public boolean isExpanded() {
            return isExpanded;
        }

        /**
         * Creates the panel and adds the buttons to it
         *
         * @return JPanel
         */
        private JPanel buildPanel() {
            // One button per row across a full-width column; hidemode 3 drops hidden buttons from
            // the layout, so a filter leaves no gaps between the matches.
            JPanel panel = new JPanel(new MigLayout("wrap, hidemode 3", "0[grow, fill]0", ""));
            panel.setBackground(EXPANDABLE_PANEL_BACKGROUND);
            panel.setName(EXPANDABLE_PANEL_NAME);
            for (Button button : getButtons()) {
                panel.add(button, "gapleft 16, gapright 16, gaptop 0");
            }
            return panel;
        }
    }
}
