/*
 * Tests the WSDL form editor against a local SOAP test host that serves two calculator WSDLs, both
 * imported into one project before any test runs. The first test works the request panel's Form
 * tab on the event thread. It checks that field edits reach the request XML, the XML editor and a
 * real submit, and that unparseable XML is replaced by a generated sample once the prompt is
 * answered Yes. The second test loads an RPC response into a form model and checks that its return
 * part is both read and written back in place. Both tests share the host and the project.
 */
package com.eviware.soapui.support.editor.views.xml.form2.wsdl;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.hosts.SoapTestHost;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.WsdlSubmitContext;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
import com.eviware.soapui.impl.wsdl.panels.request.WsdlRequestDesktopPanel;
import com.eviware.soapui.support.editor.views.xml.form2.support.FormEditorPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.click;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ExtendWith(TempHome.class)
@Timeout(60)
class WsdlFormEditorTest {
    private static SoapTestHost host;
    private static WsdlProject project;

    @BeforeAll
    static void importCalculators() throws Exception {
        // Port 0 lets the system pick a free port; the host stays up for all tests and is closed
        // once in stopHost.
        host = new SoapTestHost(0);
        project = new WsdlProject(null, "Calculators");
        // Import order fixes the interface indexes that request(int) relies on: 0 is "calculator"
        // and 1 is "calculator-rpc".
        ImportApiAction.importApi(project, host.getWsdlUrl("calculator"), null);
        ImportApiAction.importApi(project, host.getWsdlUrl("calculator-rpc"), null);
    }

    @AfterAll
    static void stopHost() {
        host.close();
    }

    /**
     * Walks interface list, then operation "add", then its first request; the cast assumes the
     * interface at that index is a WsdlInterface.
     */
    private static WsdlRequest request(int iface) {
        return ((WsdlInterface) project.getInterfaceList().get(iface)).getOperationByName("add").getRequestList().get(0);
    }

    private static JTextField field(java.awt.Container form, String name) {
        // Fields are matched by component name, so the form must name each text field after its
        // part or element, here "a", "b" and "return".
        return find(form, JTextField.class, field -> name.equals(field.getName()));
    }

    @Test
    void formEditsLandInTheXmlAndUnparseableXmlIsReplacedByASample() throws Exception {
        WsdlRequest add = request(0);
        // Swing components are created on the event thread, and the panel is handed back for the
        // later lookups.
        WsdlRequestDesktopPanel<WsdlRequest> panel = onEdt(() -> new WsdlRequestDesktopPanel<>(add, add));
        // The tabbed pane is picked as the one that has a "Form" tab, because the panel may hold
        // other tabbed panes.
        JTabbedPane tabs = find(panel, JTabbedPane.class, t -> t.indexOfTab("Form") >= 0);
        FormEditorPanel form = find(panel, FormEditorPanel.class);
        onEdt(() -> {
            tabs.setSelectedIndex(tabs.indexOfTab("Form"));
            // The assertions follow straight after this block with no waiting, so setting the
            // field text must update the request content at once.
            field(form, "a").setText("20");
            field(form, "b").setText("22");
            return null;
        });
        // (?s) lets .* cross line breaks and \s* allows indentation between the elements; the
        // content is passed as the failure message.
        assertTrue(add.getRequestContent().matches("(?s).*<a>20</a>\\s*<b>22</b>.*"), add.getRequestContent());
        assertEquals(add.getRequestContent(), find(panel, RSyntaxTextArea.class, area -> "RequestXml".equals(area.getName())).getText());
        // Submitting 20 + 22 to the host must give 42, which shows that the edited XML is the one
        // actually sent.
        assertTrue(add.submit(new WsdlSubmitContext(add)).getContentAsString().contains("<return>42</return>"));

        onEdt(() -> {
            tabs.setSelectedIndex(tabs.indexOfTab("XML"));
            // A truncated envelope makes the content unparseable, so the next switch to Form has
            // to deal with broken XML.
            add.setRequestContent("<soapenv:Envelope");
            return null;
        });
        // The Yes answer is queued before switching back to Form, because that switch opens the
        // dialog asking whether to replace the XML.
        answer(click("Yes"));
        onEdt(() -> {
            tabs.setSelectedIndex(tabs.indexOfTab("Form"));
            return null;
        });
        // After replacement the content is a generated sample, so only digit values are required,
        // not the earlier 20 and 22.
        assertTrue(add.getRequestContent().matches("(?s).*<cal:add [^>]*>\\s*<a>\\d+</a>\\s*<b>\\d+</b>.*"), add.getRequestContent());
        assertTrue(field(form, "a").getText().matches("\\d+"));
        // Released on the event thread, since the request and project stay shared with the other
        // test.
        onEdt(panel::release);
    }

    @Test
    void rpcResponsePartsAreFoundUnderTheResponseElement() throws Exception {
        WsdlRequest add = request(1);
        String response = add.submit(new WsdlSubmitContext(add)).getContentAsString();
        WsdlMessageFormEditorModel<WsdlRequest> model = new WsdlMessageFormEditorModel<>(add, add.getOperation(), false);
        model.setXml(response);
        FormEditorPanel form = onEdt(() -> {
            FormEditorPanel panel = new FormEditorPanel(model);
            // rebuild builds the fields from the model's current XML, so it must come after
            // setXml.
            panel.rebuild();
            return panel;
        });
        // Pulls the returned sum out of the response text; if no return element is present,
        // replaceAll leaves the whole response and the next assertion fails.
        String sum = response.replaceAll("(?s).*<return>([^<]*)</return>.*", "$1");
        assertEquals(sum, field(form, "return").getText());
        onEdt(() -> {
            field(form, "return").setText("7");
            return null;
        });
        String xml = model.getXml();
        // Splitting on "<return" and subtracting one counts the opening tags:
        // "a<return>7</return>b" splits into two pieces, giving 1. Two tags would mean the edit
        // added an element instead of replacing it.
        assertEquals(1, xml.split("<return").length - 1, xml);
        assertTrue(xml.contains("<return>7</return>"), xml);
    }
}
