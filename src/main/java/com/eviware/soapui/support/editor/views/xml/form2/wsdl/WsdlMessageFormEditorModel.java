/*
 * Points the WSDL form model at one operation and one direction. The isRequest flag chooses
 * whether the form is built from the operation's default request parts or its default response
 * parts, and it is also passed to the superclass.
 */
package com.eviware.soapui.support.editor.views.xml.form2.wsdl;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.model.iface.MessagePart;

/**
 * The form of the request or response message of a SOAP operation, held by a request, a step or a
 * virtual response.
 */
public class WsdlMessageFormEditorModel<T extends AbstractWsdlModelItem<?>> extends AbstractWsdlFormEditorModel<T> {
    private final WsdlOperation operation;
    private final boolean isRequest;

    public WsdlMessageFormEditorModel(T modelItem, WsdlOperation operation, boolean isRequest) {
        super(modelItem, isRequest);
        this.operation = operation;
        this.isRequest = isRequest;
    }

    @Override
    protected WsdlOperation getOperation() {
        return operation;
    }

    @Override
    protected MessagePart[] getMessageParts() {
        // Evaluated on each call, so it returns whatever parts the operation reports at that
        // moment.
        return isRequest ? operation.getDefaultRequestParts() : operation.getDefaultResponseParts();
    }
}
