/*
 * Builds the editor tab for a virtual REST action. The toolbar shows the action's method and path,
 * a combo for its dispatch style and a combo for its default response, and the "Dispatch" tab
 * holds whatever editor the action's current dispatcher supplies. Combo choices are written
 * straight into the action. Property change events about the response list or the default response
 * rebuild the default-response combo on the event thread. The updating flag keeps that rebuild
 * from being echoed back into the action.
 */
package com.eviware.soapui.impl.rest.panels.mock;

import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchMockOperationDispatcher;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.ui.support.ModelItemTabViewDesktopPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A virtual action's panel: its dispatch style, its default response and the dispatcher's editor.
 */
public class RestMockActionDesktopPanel extends ModelItemTabViewDesktopPanel<RestMockAction> {
    private JComboBox<String> dispatchStyleCombo;
    private JComboBox<String> defaultResponseCombo;
    private final JPanel dispatchView = new JPanel(new BorderLayout());
    /**
     * True only while refreshDefaultResponses swaps the combo's model and selection, so the
     * combo's action listener ignores those programmatic changes.
     */
    private boolean updating;

    public RestMockActionDesktopPanel(RestMockAction mockAction) {
        super(mockAction);
        buildDesktopPanelUI();
    }

    @Override
    protected Component buildToolbar() {
        RestMockAction mockAction = getModelItem();
        JXToolBar toolbar = UISupport.createToolbar();
        // For a GET action on /orders the label reads "GET /orders   Dispatch: ".
        toolbar.addFixed(new JLabel(mockAction.getMethod() + " " + mockAction.getResourcePath() + "   Dispatch: "));
        dispatchStyleCombo = toolbar.addFixed(new JComboBox<>(MockOperationDispatchRegistry.getDispatchTypes().toArray(String[]::new)));
        // The selection is set before the listener below is attached, so filling the toolbar never
        // calls setDispatchStyle.
        dispatchStyleCombo.setSelectedItem(mockAction.getDispatchStyle());
        // The style is stored first so that showDispatcherEditor, which asks the action for its
        // dispatcher again, shows the editor that goes with the new choice.
        dispatchStyleCombo.addActionListener(e -> {
            mockAction.setDispatchStyle((String) dispatchStyleCombo.getSelectedItem());
            showDispatcherEditor();
        });
        toolbar.addSpace(10);
        toolbar.addFixed(new JLabel("Default Response: "));
        defaultResponseCombo = new JComboBox<>();
        // Twenty-four characters size the combo, so its width does not depend on how long the
        // response names are.
        defaultResponseCombo.setPrototypeDisplayValue("X".repeat(24));
        refreshDefaultResponses();
        toolbar.addFixed(defaultResponseCombo);
        defaultResponseCombo.addActionListener(e -> {
            // The null check skips the case where nothing is selected, such as an empty response
            // list, so null never reaches setDefaultResponse.
            if (!updating && defaultResponseCombo.getSelectedItem() != null) {
                mockAction.setDefaultResponse((String) defaultResponseCombo.getSelectedItem());
            }
        });
        return toolbar;
    }

    @Override
    protected void addTabs() {
        // Fills dispatchView before it is added as a tab.
        showDispatcherEditor();
        addTabView("Dispatch", dispatchView);
    }

    private void showDispatcherEditor() {
        MockOperationDispatcher dispatcher = getModelItem().getDispatcher();
        if (dispatcher instanceof ConditionalMatchMockOperationDispatcher conditionalMatchDispatcher) {
            // Only conditional match dispatchers get this hook, which sends a default response
            // chosen inside their editor to the action.
            conditionalMatchDispatcher.setChangeDefaultResponseListener(defaultResponse -> getModelItem().setDefaultResponse(defaultResponse));
        }
        dispatchView.removeAll();
        dispatchView.add(dispatcher.getEditorComponent());
        // Swing does not lay out a visible container again after its children change, so
        // revalidate and repaint are needed to show the new editor.
        dispatchView.revalidate();
        dispatchView.repaint();
    }

    private void refreshDefaultResponses() {
        updating = true;
        defaultResponseCombo.setModel(new DefaultComboBoxModel<>(getModelItem().getMockResponses().stream()
                .map(RestMockResponse::getName).toArray(String[]::new)));
        // With a non-editable combo, a name that is not in the list leaves the model's first entry
        // selected, while null clears the selection.
        defaultResponseCombo.setSelectedItem(getModelItem().getDefaultResponse());
        updating = false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // Because && binds tighter than ||, a response-list change always refreshes, but a
        // default-response change refreshes only when it differs from the selection. For example,
        // picking "OK" in the combo sets the default to "OK", and that event is skipped.
        if (RestMockAction.MOCK_RESPONSES_PROPERTY.equals(evt.getPropertyName())
                || RestMockAction.DEFAULT_RESPONSE_PROPERTY.equals(evt.getPropertyName())
                && !Objects.equals(evt.getNewValue(), defaultResponseCombo.getSelectedItem())) {
            // invokeLater runs the rebuild on the Swing event thread, after the current event has
            // been handled.
            UISupport.invokeLater(this::refreshDefaultResponses);
        }
    }
}
