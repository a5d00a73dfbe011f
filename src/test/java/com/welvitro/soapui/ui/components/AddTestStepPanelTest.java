/*
 * Tests AddTestStepPanel, which lays out test step types as buttons in collapsible InspectorEntry
 * groups. It checks that each registered type appears once in its group and that a factory the
 * panel does not group goes under "Plugins". Space or Enter toggles a group. Searching expands and
 * shows only the groups that match, and clearing the search restores the expansion the groups had
 * before.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.TestModels;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.ui.InspectorEntry;
import com.welvitro.ready.util.search.SearchField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.JButton;

import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

@Timeout(30)
@ExtendWith(TempHome.class)
class AddTestStepPanelTest {

    @Test
    void groupsHoldTheRegisteredTypesOnceAndOtherTypesUnderPlugins() throws Exception {
        // A factory for the global registry; canCreate returning true is what lets the panel list
        // it.
        WsdlTestStepFactory plugin = new WsdlTestStepFactory("pluginStep", "Plugin Step", "", "/plugin.svg", 90) {
            @Override
            public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
                return null;
            }

            @Override
            public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
                return null;
            }

            @Override
            public boolean canCreate() {
                return true;
            }
        };
        // Map equality ignores the order of groups, but each List compares in order, so the
        // buttons within a group must appear exactly as written here.
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("APIs", List.of("SOAP Request", "REST Request", "JMS", "GraphQL Request", "XML-RPC"));
        expected.put("Scripts and Assertions", List.of("Groovy Script"));
        expected.put("Virtual Services", List.of("Webhook"));
        expected.put("Files and Mail", List.of("FTP"));
        assertEquals(expected, groups(onEdt(() -> new AddTestStepPanel(TestModels.testCase(), null))));

        // The registry is a shared singleton, so the plugin is added inside try and removed in
        // finally. That keeps it out of every other panel built later in the same run.
        WsdlTestStepRegistry.getInstance().addFactory(plugin);
        try {
            expected.put("Plugins", List.of("Plugin Step"));
            assertEquals(expected, groups(onEdt(() -> new AddTestStepPanel(TestModels.testCase(), null))));
        } finally {
            // Removal goes through the private "factories" list by reflection.
            Field factories = WsdlTestStepRegistry.class.getDeclaredField("factories");
            factories.setAccessible(true);
            ((List<?>) factories.get(WsdlTestStepRegistry.getInstance())).remove(plugin);
        }
    }

    @Test
    void spaceAndEnterToggleAGroupAndClearingASearchRestoresTheExpansion() throws Exception {
        AddTestStepPanel panel = onEdt(() -> new AddTestStepPanel(TestModels.testCase(), null));
        InspectorEntry files = entry(panel, "Files and Mail");
        InspectorEntry virtualServices = entry(panel, "Virtual Services");
        // One Space expands "Files and Mail". Space followed by Enter toggles "Virtual Services"
        // twice, which leaves it collapsed again.
        onEdt(() -> {
            press(files, KeyEvent.VK_SPACE);
            press(virtualServices, KeyEvent.VK_SPACE);
            press(virtualServices, KeyEvent.VK_ENTER);
            return null;
        });
        assertEquals(List.of(true, false), List.of(files.isExpanded(), virtualServices.isExpanded()));

        onEdt(() -> {
            // "hoo" matches only Webhook, which sits in "Virtual Services". SearchField delivers
            // the filter after a delay, so the loop below polls on the EDT for up to 5 seconds
            // until that group expands.
            find(panel, SearchField.class).getTextField().setText("hoo");
            return null;
        });
        long end = System.currentTimeMillis() + 5000;
        while (!onEdt(virtualServices::isExpanded) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The non-matching group is collapsed and hidden, while the matching group is expanded and
        // visible.
        assertEquals(List.of(false, false, true, true), List.of(files.isExpanded(), files.isVisible(),
                virtualServices.isExpanded(), virtualServices.isVisible()));

        onEdt(() -> {
            // Clearing notifies at once, so there is no polling here. The groups return to their
            // expansion from before the search, true and false, and all of them are visible again.
            find(panel, SearchField.class).getTextField().setText("");
            return null;
        });
        assertEquals(List.of(true, true, false, true), List.of(files.isExpanded(), files.isVisible(),
                virtualServices.isExpanded(), virtualServices.isVisible()));
    }

    /**
     * The key press goes straight to the toggle button's key listeners, so no focus or event queue
     * is involved.
     */
    private static void press(InspectorEntry entry, int key) {
        JButton toggle = find(entry, JButton.class);
        KeyEvent event = new KeyEvent(toggle, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
        Stream.of(toggle.getKeyListeners()).forEach(listener -> listener.keyPressed(event));
    }

    private static InspectorEntry entry(AddTestStepPanel panel, String title) {
        return find(panel, InspectorEntry.class, entry -> title.equals(entry.getInspector().getTitle()));
    }

    /**
     * Maps each group title to the texts of its buttons, in layout order. Every child of the
     * inspector component is cast to Button.
     */
    private static Map<String, List<String>> groups(AddTestStepPanel panel) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (Component c : panel.getComponents()) {
            if (c instanceof InspectorEntry entry) {
                groups.put(entry.getInspector().getTitle(), Stream.of(entry.getInspector().getComponent().getComponents())
                        .map(button -> ((Button) button).getText()).toList());
            }
        }
        return groups;
    }
}
