/*
 * Checks two parts of conditional matching on a REST mock service. The first test routes the shop
 * service to a live one and sends three orders. It then records them through the "Record from
 * traffic" dialog and checks the new matches, the shared response, and that a later call is
 * answered from the recording. The second test toggles options in the configuration dialog, then
 * saves and reopens the project. It checks that a system property overrides the saved signature
 * setting and disables its checkbox.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.impl.rest.panels.mock.RestMockServiceDesktopPanel;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor.ConditionalMatchEditor;
import com.eviware.soapui.ui.desktop.DesktopPanelFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.ask;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(60)
class ConditionalMatchRecordingTest extends VirtTestBase {

    @Test
    void recordedExchangesBecomeMatchesSharingAResponse() throws Exception {
        int port = freePort();
        WsdlProject project = openExampleProject(port, freePort());
        RestMockService shop = project.getRestMockServiceList().get(0);
        RestMockService live = project.getRestMockServiceList().get(1);
        // Gives the live service a recognisable body, so answers forwarded from it can be told
        // apart.
        live.getMockOperationList().get(0).getMockResponseAt(0).setResponseContent("{\"source\": \"live\"}");
        shop.setRouteToLiveOperation(true);
        shop.start();
        live.start();
        String orders = "http://localhost:" + port + "/shop/orders";
        // The two following requests must come back with the live body, which shows they were
        // forwarded; the table below then offers all three exchanges for recording.
        assertEquals(200, send("POST", orders, "{\"id\": 1, \"customer\": \"Ann\", \"quantity\": 500}").statusCode());
        assertEquals("{\"source\": \"live\"}", send("POST", orders, "{\"id\": 1, \"customer\": \"Ann\", \"quantity\": 5}").body());
        assertEquals("{\"source\": \"live\"}", send("POST", orders, "{\"id\": 1, \"customer\": \"Bob\", \"quantity\": 6}").body());
        live.stop();

        RestMockAction action = shop.getMockOperationList().get(0);
        ask("Record from traffic", dialog -> {
            JTable exchanges = find(dialog, JTable.class);
            assertEquals(3, exchanges.getRowCount());
            // Unchecking one of the three rows leaves two exchanges, so the example's two matches
            // grow to 4.
            exchanges.setValueAt(false, 0, 0);
            button(dialog, "Create Matches").doClick();
        }, () -> {
            // The record button is found by its tooltip inside the match editor.
            JComponent editor = find(action.getDispatcher().getEditorComponent(), ConditionalMatchEditor.class);
            find(editor, AbstractButton.class, b -> "Record from traffic".equals(b.getToolTipText())).doClick();
            return null;
        });

        RESTMockActionConfig config = action.getConfig();
        assertEquals(4, config.sizeOfConditionalMatchArray());
        // Both recorded matches point to one response, so the example's three responses grow only
        // to 4.
        assertEquals("Recorded Response", config.getConditionalMatchArray(2).getResponseName());
        assertEquals("Recorded Response", config.getConditionalMatchArray(3).getResponseName());
        assertEquals(4, action.getMockResponses().size());
        assertEquals(2, config.sizeOfSignatureArray());
        // Routing is off and the live service is already stopped, so the live body can only come
        // from the recorded response.
        shop.setRouteToLiveOperation(false);
        assertEquals("{\"source\": \"live\"}", send("POST", orders, "{\"id\": 1, \"customer\": \"Bob\", \"quantity\": 6}").body());
    }

    @Test
    void matchConfigurationIsSavedWithTheProjectAndSystemPropertiesLockIt() throws Exception {
        RestMockService shop = openExampleProject(freePort(), freePort()).getRestMockServiceList().get(0);
        // Both checkboxes are toggled from their initial states. After the save and reopen below,
        // signature verification is expected off and no options are expected to be set.
        configure(shop, dialog -> {
            find(dialog, JCheckBox.class, box -> "Ignore Empty Arrays".equals(box.getText())).doClick();
            find(dialog, JCheckBox.class, box -> "Verify Signature".equals(box.getText())).doClick();
            button(dialog, "Save").doClick();
        });
        File file = home.resolve("saved.xml").toFile();
        // Saving and releasing before reopening makes the reopened service read everything back
        // from the file. openProjectFile replaces the project field, so the reopened project is
        // the one released after the test.
        project.saveIn(file);
        project.release();
        RestMockService reopened = openProjectFile(file.toPath()).getRestMockServiceList().get(0);
        assertFalse(reopened.getConditionalMatchConfiguration().getValidateSignature());
        assertTrue(reopened.getConditionalMatchConfiguration().getConfigurationOptions().isEmpty());

        // The property must win over the saved false. It is cleared in finally so later code sees
        // no override.
        System.setProperty("readyapi.verify.signatures", "true");
        try {
            assertTrue(reopened.getConditionalMatchConfiguration().getValidateSignature());
            // A holder is needed because the lambda cannot assign a local; it records whether the
            // checkbox was disabled.
            AtomicBoolean locked = new AtomicBoolean();
            configure(reopened, dialog -> {
                locked.set(!find(dialog, JCheckBox.class, box -> "Verify Signature".equals(box.getText())).isEnabled());
                button(dialog, "Cancel").doClick();
            });
            assertTrue(locked.get());
        } finally {
            System.clearProperty("readyapi.verify.signatures");
        }
    }

    /**
     * Opens the service's desktop panel, clicks its configuration button and lets the handler
     * answer the dialog with that title.
     */
    private static void configure(RestMockService service, Consumer<JDialog> answer) {
        ask("Conditional Match Configuration", answer, () -> {
            RestMockServiceDesktopPanel panel = (RestMockServiceDesktopPanel) DesktopPanelFactory.createDesktopPanel(service);
            button(panel, "Conditional Match Configuration").doClick();
            return null;
        });
    }
}
