/*
 * Prompts for a new name for any model item, prefilled with its current one, and sets the trimmed
 * result.
 */
package com.eviware.soapui.impl.wsdl.actions.support;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class RenameModelItemAction extends AbstractSoapUIAction<AbstractWsdlModelItem<?>> {

    public RenameModelItemAction() {
        super("Rename", "Renames this item");
    }

    @Override
    public void perform(AbstractWsdlModelItem<?> modelItem, Object param) {
        String name = ModelItemNames.prompt("Specify new name", "Rename", modelItem.getName());
        // A cancel, a blank entry or an unchanged name leaves the item untouched, so setName is
        // not called.
        if (name != null && !name.equals(modelItem.getName())) {
            modelItem.setName(name);
        }
    }
}
