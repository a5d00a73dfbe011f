/*
 * Builds the XML-RPC step editor: a form with the endpoint field and a read-only method
 * description, above a left/right split of the editable methodCall and the read-only
 * methodResponse. Endpoint and methodCall edits go straight to the step's request through bind.
 * The response pane is filled once at construction. After that, a listener on the request's
 * response property fills it, and that listener is registered only between addNotify and
 * removeNotify, so a panel taken off the screen is no longer called.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps;

import com.eviware.soapui.config.XmlRpcParameterConfig;
import com.eviware.soapui.impl.rpc.XmlRpcMethod;
import com.eviware.soapui.impl.rpc.XmlRpcRequest;
import com.eviware.soapui.impl.rpc.XmlRpcTestStepRequest;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.SimpleForm;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Editor of an XML-RPC step: the endpoint, the method called, the methodCall sent and the
 * methodResponse of the last run. Run runs the step on its own.
 */
public class XmlRpcTestStepPanel extends TestStepRunPanel {
    private final XmlRpcRequest request;
    private final RSyntaxTextArea response = xmlArea("Response");
    /**
     * The event may come from the thread that ran the request, so the text update is deferred to
     * the event thread.
     */
    private final PropertyChangeListener responseListener = evt -> UISupport.invokeLater(this::showResponse);

    public XmlRpcTestStepPanel(XmlRpcTestStepRequest testStep) {
        super(testStep);
        request = testStep.getTestRequest();
        SimpleForm form = new SimpleForm();
        form.append("Endpoint", bind(new JTextField(40), request::getEndpoint, request::setEndpoint));
        XmlRpcMethod method = request.getOperation();
        // A method Calc.add with parameters int a and int b and result int reads "Calc -> add(int
        // a, int b) : int". With no parameters it shows "()", and with no operation it shows
        // "(missing)".
        form.append("Method", new JLabel(method == null ? "(missing)" : method.getInterface().getName() + " -> "
                + method.getName() + "(" + method.getConfig().getParameterList().stream()
                        .map(p -> p.getType() + " " + p.getName()).collect(Collectors.joining(", "))
                + ") : " + method.getResultType()));
        // bind returns the same area it was given, so it can be wrapped in a scroll pane below.
        RSyntaxTextArea content = bind(xmlArea("MethodCall"), request::getRequestContent, request::setRequestContent);
        response.setEditable(false);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new RTextScrollPane(content),
                new RTextScrollPane(response));
        // The methodCall and methodResponse panes share extra width equally.
        split.setResizeWeight(0.5);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(form.getPanel(), BorderLayout.NORTH);
        panel.add(split, BorderLayout.CENTER);
        setContent(panel);
        // Needed because the listener is only added in addNotify, and the request may already have
        // a response.
        showResponse();
    }

    private static RSyntaxTextArea xmlArea(String name) {
        RSyntaxTextArea area = new RSyntaxTextArea(12, 40);
        area.setName(name);
        area.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_XML);
        return area;
    }

    private void showResponse() {
        // A request with no response yet, for example before the first run, leaves the pane empty.
        response.setText(request.getResponse() == null ? "" : request.getResponse().getContentAsString());
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Paired with removeNotify, so each time the panel is shown it holds exactly one
        // registration.
        request.addPropertyChangeListener(Request.RESPONSE_PROPERTY, responseListener);
    }

    @Override
    public void removeNotify() {
        request.removePropertyChangeListener(Request.RESPONSE_PROPERTY, responseListener);
        super.removeNotify();
    }
}
