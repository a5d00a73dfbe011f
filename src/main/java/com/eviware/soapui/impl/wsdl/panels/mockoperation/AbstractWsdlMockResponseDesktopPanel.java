/*
 * Base desktop panel for SOAP virtual responses. Its toolbar is only a "Help" link to the
 * subclass's URL, and its view area is the response editor that the subclass builds. The UI is
 * built by init, not by the constructor, so a subclass can set up its own state before its
 * overrides are used. The argument passed to init is not read.
 */
package com.eviware.soapui.impl.wsdl.panels.mockoperation;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.support.ModelItemHeaderDesktopPanel;

import java.awt.Component;

/**
 * The panel of a SOAP virtual response: a header with its name, a help link and the editor of its
 * message, which the subclass builds.
 */
public abstract class AbstractWsdlMockResponseDesktopPanel<T extends WsdlMockResponse> extends ModelItemHeaderDesktopPanel<T> {

    protected AbstractWsdlMockResponseDesktopPanel(T mockResponse) {
        super(mockResponse);
    }

    protected void init(T mockResponse) {
        buildDesktopPanelUI();
    }

    public T getMockResponse() {
        return getModelItem();
    }

    protected abstract MockResponseMessageEditor buildResponseEditor();

    public abstract String getHelpUrl();

    /**
     * Whether the panel also edits the request the response answers.
     */
    public abstract boolean hasRequestEditor();

    @Override
    protected Component buildToolbar() {
        return UISupport.createLabelLink(getHelpUrl(), "Help");
    }

    @Override
    protected Component buildViewContainer() {
        // Each call builds a new editor through the subclass.
        return buildResponseEditor();
    }
}
