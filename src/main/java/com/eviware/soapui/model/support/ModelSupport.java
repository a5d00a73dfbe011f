package com.eviware.soapui.model.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.welvitro.ready.ui.SelectedModelItemProvider;

import java.util.UUID;

public final class ModelSupport {
    private ModelSupport() {
    }

    /**
     * The project of the item selected in the navigator; null when nothing in a project is selected.
     */
    public static Project getSelectedProject() {
        ModelItem item = SelectedModelItemProvider.getInstance().getSelectedModelItem();
        while (item != null && !(item instanceof Project)) {
            item = item.getParent();
        }
        return (Project) item;
    }

    public static String generateModelItemID() {
        return UUID.randomUUID().toString();
    }
}
