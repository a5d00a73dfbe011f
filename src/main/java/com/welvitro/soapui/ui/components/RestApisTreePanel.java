package com.welvitro.soapui.ui.components;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JPanel;

/**
 * The REST APIs of a project with their requests, for picking requests; listeners hear each new
 * selection.
 */
public class RestApisTreePanel extends JPanel {
    private final Selection selection = new Selection();

    public RestApisTreePanel(WsdlProject project) {
    }

    public Selection selectedModelItems() {
        return selection;
    }

    public static class Selection {
        private final List<Consumer<Selection>> listeners = new CopyOnWriteArrayList<>();
        private List<ModelItem> list = List.of();

        public void addListener(Consumer<Selection> listener) {
            listeners.add(listener);
        }

        public List<ModelItem> getList() {
            return list;
        }
    }
}
