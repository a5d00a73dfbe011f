/*
 * Opens the REST response editor for a virtual response in a dialog with an OK button: perform
 * wraps the response in a RestMockResponseDesktopPanel and shows it through UISupport.showDialog.
 */
package com.eviware.soapui.impl.wsdl.actions.mockresponse;

import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.panels.mock.RestMockResponseDesktopPanel;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.ui.readydialog.support.OkButtonDialog;

@ActionConfiguration(targetType = GenericMockResponse.class)
public class EditMockResponseAction extends AbstractSoapUIAction<GenericMockResponse> {
    /**
     * Texts are looked up in the message bundle of RenameMockResponseAction, using the literal
     * name and description strings as keys.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(RenameMockResponseAction.class);
    private static final String NAME = "Edit Response";
    private static final String DESCRIPTION = "Edit this response of the virtual service";

    public EditMockResponseAction() {
        super(messages.get(NAME), messages.get(DESCRIPTION));
    }

    @Override
    public void perform(GenericMockResponse modelItem, Object param) {
        // The model item is cast to RestMockResponse because the panel takes that type. The dialog
        // title is the raw NAME, not the looked-up message.
        RestMockResponseDesktopPanel responseDesktopPanel = new RestMockResponseDesktopPanel((RestMockResponse) modelItem);
        OkButtonDialog dialog = new OkButtonDialog(responseDesktopPanel, NAME);

        UISupport.showDialog(dialog);
    }
}
