/*
 * Swaps a virtual service's icon for the running icon when its runner starts, and puts the saved
 * icon back when it stops. The start call saves the current icon in the one shared field, so a
 * stop restores whatever the latest start saved.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.mock.MockRunListener;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.support.UISupport;

import javax.swing.ImageIcon;

/**
 * Shows whether a virtual service runs by swapping its icon while it is started.
 */
public class MockServiceIconAnimator implements MockRunListener {
    private static final ImageIcon RUNNING_ICON = UISupport.createImageIcon("/virt_service_running.png");
    private ImageIcon stoppedIcon;

    @Override
    public void onMockRunnerStart(MockRunner runner) {
        AbstractWsdlModelItem<?> service = (AbstractWsdlModelItem<?>) runner.getMockService();
        stoppedIcon = service.getIcon();
        // Icon changes go through invokeLater so the model item's icon is set on the Swing event
        // thread.
        UISupport.invokeLater(() -> service.setIcon(RUNNING_ICON));
    }

    @Override
    public void onMockRunnerStop(MockRunner runner) {
        AbstractWsdlModelItem<?> service = (AbstractWsdlModelItem<?>) runner.getMockService();
        UISupport.invokeLater(() -> service.setIcon(stoppedIcon));
    }
}
