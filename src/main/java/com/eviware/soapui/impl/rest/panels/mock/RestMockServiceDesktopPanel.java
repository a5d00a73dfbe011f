/*
 * Builds the panel of a virtual HTTP service and keeps its Start and Stop state current. The
 * constructor builds the UI, registers the panel as the service's run listener and sets the
 * initial state. Start and stop callbacks queue updateRunState on the event thread, and release
 * unregisters the listener. The "Service" tab binds each setting field straight to the service, so
 * every edit is stored immediately.
 */
package com.eviware.soapui.impl.rest.panels.mock;

import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.actions.mockservice.StartMockServiceAction;
import com.eviware.soapui.impl.wsdl.actions.mockservice.StopMockServiceAction;
import com.eviware.soapui.model.mock.MockRunListener;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.ui.ConditionalMatchConfigurationDialog;
import com.eviware.soapui.ui.support.ModelItemTabViewDesktopPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A virtual service's panel: Start and Stop, how its conditional matches are checked, where it
 * listens and whether unmatched requests go to the live service.
 */
public class RestMockServiceDesktopPanel extends ModelItemTabViewDesktopPanel<AbstractHttpMockService<?, ?>> implements MockRunListener {
    /**
     * updateRunState uses these three fields, so they must be set by buildToolbar before it runs;
     * the constructor calls it only after buildDesktopPanelUI.
     */
    private JButton startButton;
    private JButton stopButton;
    private JLabel statusLabel;

    public RestMockServiceDesktopPanel(AbstractHttpMockService<?, ?> mockService) {
        super(mockService);
        buildDesktopPanelUI();
        // Paired with the removal in release, so a closed panel stops receiving start and stop
        // callbacks.
        mockService.addMockRunListener(this);
        // Shows the right state at once, including for a service that is already running.
        updateRunState();
    }

    @Override
    protected Component buildToolbar() {
        JXToolBar toolbar = UISupport.createToolbar();
        startButton = toolbar.addFixed(new JButton(new AbstractAction("Start") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Buttons are not toggled here; they change only when the service reports the
                // start through onMockRunnerStart.
                new StartMockServiceAction().perform(getModelItem(), null);
            }
        }));
        stopButton = toolbar.addFixed(new JButton(new AbstractAction("Stop") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new StopMockServiceAction().perform(getModelItem(), null);
            }
        }));
        // Only a RestMockService gets the configuration button; other service types show just
        // Start and Stop.
        if (getModelItem() instanceof RestMockService restMockService) {
            toolbar.addFixed(new JButton(new AbstractAction("Conditional Match Configuration") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new ConditionalMatchConfigurationDialog(restMockService.getConditionalMatchConfiguration()).setVisible(true);
                }
            }));
        }
        toolbar.addSpace(10);
        statusLabel = new JLabel();
        toolbar.add(statusLabel);
        return toolbar;
    }

    @Override
    protected void addTabs() {
        addTabView("Service", buildSettings());
    }

    private JComponent buildSettings() {
        AbstractHttpMockService<?, ?> mockService = getModelItem();
        SimpleForm form = new SimpleForm();
        // Port is the only setting that is checked before it is stored. "8080 " becomes 8080,
        // while "" or "80x" leaves the port as it was. At most five digits means parseInt cannot
        // overflow.
        bind(form.appendTextField("Port", "The port the service listens on"), String.valueOf(mockService.getPort()), text -> {
            if (text.trim().matches("\\d{1,5}")) {
                mockService.setPort(Integer.parseInt(text.trim()));
            }
        });
        // Path and host are stored exactly as typed, including an empty string.
        bind(form.appendTextField("Path", "The path the service answers below"), mockService.getPath(), mockService::setPath);
        bind(form.appendTextField("Host", "The host name of the service"), mockService.getHost(), mockService::setHost);
        JCheckBox bindToHost = form.appendCheckBox("Bind to host only", "Listen on the host's address only", mockService.getBindToHostOnly());
        // Each toggle stores the checkbox's new state.
        bindToHost.addActionListener(e -> mockService.setBindToHostOnly(bindToHost.isSelected()));
        form.addSpace();
        JCheckBox routeToLive = form.appendCheckBox("Route to live", "Send requests nothing matches to the live service",
                mockService.isRouteToLiveOperation());
        routeToLive.addActionListener(e -> mockService.setRouteToLiveOperation(routeToLive.isSelected()));
        // The endpoint is stored as typed; this panel does not check it.
        bind(form.appendTextField("Live endpoint", "The address of the live service, e.g. http://localhost:8080/api"),
                mockService.getRouteEndpoint(), mockService::setRouteEndpoint);
        return form.getPanel();
    }

    /**
     * The text is set before the listener is attached, so the initial value is not passed to the
     * setter. After that, every document change passes the field's whole current text.
     */
    private static void bind(JTextField field, String value, Consumer<String> setter) {
        field.setText(value);
        field.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                setter.accept(field.getText());
            }
        });
    }

    private void updateRunState() {
        // The buttons are always opposite: when running, Start is disabled, Stop is enabled and
        // the label reads "Running on " followed by the local endpoint; otherwise it reads
        // "Stopped".
        boolean running = getModelItem().isRunning();
        startButton.setEnabled(!running);
        stopButton.setEnabled(running);
        statusLabel.setText(running ? "Running on " + getModelItem().getLocalEndpoint() : "Stopped");
    }

    @Override
    public void onMockRunnerStart(MockRunner runner) {
        // Queues the refresh on the Swing event thread, whichever thread reports the start.
        UISupport.invokeLater(this::updateRunState);
    }

    @Override
    public void onMockRunnerStop(MockRunner runner) {
        UISupport.invokeLater(this::updateRunState);
    }

    @Override
    public boolean release() {
        // The listener is removed before the base class releases the panel.
        getModelItem().removeMockRunListener(this);
        return super.release();
    }
}
