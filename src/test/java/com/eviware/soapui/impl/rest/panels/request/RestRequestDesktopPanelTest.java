/*
 * Drives the REST request editor panel end to end against a local echo host. Each test builds the
 * panel and presses Send on the Swing event thread. The test thread then polls the response status
 * label until it shows an HTTP line, and goes back to the event thread to check the response and
 * release the panel. echoRequest imports the OpenAPI definition the host serves and returns the
 * first request of its echo method. The first test also puts extra media types into the settings
 * before the panel is built, so the panel's media-type list offers them.
 */
package com.eviware.soapui.impl.rest.panels.request;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.hosts.RestTestHost;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
import com.eviware.soapui.support.types.StringList;
import com.welvitro.actions.RestSettings;
import com.welvitro.ready.core.ApplicationEnvironment;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ExtendWith(TempHome.class)
@Timeout(60)
class RestRequestDesktopPanelTest {

    @Test
    void sendPostsTheBodyAsTheChosenMediaTypeAndShowsTheResponse() throws Exception {
        // The list is stored as a string list in XML form. The combo box below must show
        // "text/x-note" without the leading space given here, so the panel is expected to trim
        // each entry.
        ApplicationEnvironment.getSettings().setString(RestSettings.ADDITIONAL_MEDIA_TYPES,
                new StringList(new Object[] {" text/x-note", "application/json"}).toXml());
        // The host is closed by try-with-resources only after the panel has been released inside
        // the block.
        try (RestTestHost host = new RestTestHost(0)) {
            RestRequest echo = echoRequest(host);
            // The lambdas below can only write to an effectively final holder, so the panel built
            // on the event thread reaches the test thread through this reference.
            AtomicReference<RestRequestDesktopPanel<RestRequest>> panel = new AtomicReference<>();
            // invokeAndWait blocks until the panel exists, so panel.get() at the status lookup is
            // never null.
            SwingUtilities.invokeAndWait(() -> {
                panel.set(new RestRequestDesktopPanel<>(echo, echo));
                JComboBox<?> mediaTypes = find(panel.get(), JComboBox.class);
                assertEquals("text/x-note", mediaTypes.getItemAt(0));
                assertEquals("application/json", mediaTypes.getItemAt(1));
                // Choosing index 0 sends the body as text/x-note. The echo reply below must report
                // that type with "; charset=UTF-8" added.
                mediaTypes.setSelectedIndex(0);
                button(panel.get(), "Send").doClick();
            });
            // Send returns before the response arrives, so the loop checks the label every 20 ms
            // until it starts with "HTTP". The class-level 60-second timeout ends the test if no
            // response ever comes.
            JLabel status = find(panel.get(), JLabel.class, label -> "ResponseStatus".equals(label.getName()));
            while (!status.getText().startsWith("HTTP")) {
                Thread.sleep(20);
            }
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(status.getText().startsWith("HTTP/1.1 200 OK"), status.getText());
                String body = find(panel.get(), RSyntaxTextArea.class, area -> "ResponseBody".equals(area.getName())).getText();
                // This test never edits the body, so "Hello" is whatever the imported request
                // already holds. The echo host returns the received content type and body as JSON
                // fields.
                assertTrue(body.contains("\"contentType\":\"text/x-note; charset=UTF-8\"") && body.contains("\"body\":\"Hello\""), body);
                // Released on the event thread and before the host closes at the end of the try
                // block.
                panel.get().release();
            });
        }
    }

    @Test
    void sendPostsTheBodyAsTyped() throws Exception {
        try (RestTestHost host = new RestTestHost(0)) {
            RestRequest echo = echoRequest(host);
            AtomicReference<RestRequestDesktopPanel<RestRequest>> panel = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                panel.set(new RestRequestDesktopPanel<>(echo, echo));
                RSyntaxTextArea body = find(panel.get(), RSyntaxTextArea.class, area -> "RequestBody".equals(area.getName()));
                // Selecting everything first makes the typed characters replace the existing body
                // instead of adding to it.
                body.selectAll();
                for (char c : "{\n\"a\": 1}".toCharArray()) {
                    // A newline goes in as a KEY_PRESSED Enter event so the text area's Enter
                    // binding handles it. Every other character is a KEY_TYPED event with
                    // VK_UNDEFINED, which Swing requires for typed events. processKeyBindings
                    // dispatches the events through the bindings without needing keyboard focus.
                    SwingUtilities.processKeyBindings(c == '\n' ? new KeyEvent(body, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, c)
                            : new KeyEvent(body, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                }
                button(panel.get(), "Send").doClick();
            });
            JLabel status = find(panel.get(), JLabel.class, label -> "ResponseStatus".equals(label.getName()));
            while (!status.getText().startsWith("HTTP")) {
                Thread.sleep(20);
            }
            SwingUtilities.invokeAndWait(() -> {
                String body = find(panel.get(), RSyntaxTextArea.class, area -> "ResponseBody".equals(area.getName())).getText();
                // Whitespace is stripped before comparing, so indentation or line breaks the
                // editor adds while typing don't matter; only {"a":1} must survive.
                assertEquals("{\"a\":1}", new JSONObject(body).getString("body").replaceAll("\\s", ""));
                panel.get().release();
            });
        }
    }

    /**
     * Each call imports books-openapi.yaml from the host into a new project named "Library" and
     * takes the first imported service. It then walks to the /echo resource and its echo method
     * and returns that method's first request.
     */
    private static RestRequest echoRequest(RestTestHost host) throws Exception {
        RestServiceEx service = (RestServiceEx) ImportApiAction.importApi(new WsdlProject(null, "Library"),
                host.getDefinitionUrl("books-openapi.yaml"), null)[0];
        return service.getResourceByFullPath("/echo").getRestMethodByName("echo").getRequestList().get(0);
    }
}
