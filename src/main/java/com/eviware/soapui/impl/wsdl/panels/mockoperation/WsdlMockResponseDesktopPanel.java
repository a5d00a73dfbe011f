/*
 * Shows a mock response in a desktop panel that has no request editor, only a response editor laid
 * out as an inspector with an HTTP status combo above the input tabs. The combo and the response's
 * HTTP status are kept in step both ways. An item listener writes the chosen code to the model,
 * and a model property listener reselects the combo, adding the status when the combo lacks it.
 * When a list of route-to-live responses is supplied, the header toolbar gets an edit button that
 * renames the response, refusing names that are not unique in that list.
 */
package com.eviware.soapui.impl.wsdl.panels.mockoperation;

import com.eviware.soapui.impl.CompleteHttpStatus;
import com.eviware.soapui.impl.HttpStatusCodeComboBoxModel;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.ExpandablePanelInspector;
import com.eviware.soapui.support.components.JComponentInspector;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.ui.style.ReadyApiUiConstants;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Desktop panel for mock-response models, uses specialized editor
 *
 */

public class WsdlMockResponseDesktopPanel extends AbstractWsdlMockResponseDesktopPanel<WsdlMockResponse> {

    private static final String NAME_QUESTION = "Specify a name for the Route to live response";
    private static final String NAME_ERROR = "The name must be unique";
    protected final ImageIcon editIconBlack = SVGCollectionManager.getOrCreateImage("/servicev_edit_response.svg", SVGIconState.DEFAULT);
    /**
     * Null unless the two-argument constructor supplied it. Being non-null is what marks this
     * panel as editing a route-to-live response, and the list is the scope for the rename
     * uniqueness check.
     */
    private List<WsdlMockResponse> routeLiveResponses;

    public WsdlMockResponseDesktopPanel(WsdlMockResponse mockResponse) {
        super(mockResponse);
        init(mockResponse);
        this.routeLiveResponses = null;
    }

    /**
     * The list is assigned before init runs, so isRouteToLiveRestMockResponse already answers true
     * during init. The single-argument constructor leaves it null.
     */
    public WsdlMockResponseDesktopPanel(WsdlMockResponse mockResponse, List<WsdlMockResponse> routeLiveResponses) {
        super(mockResponse);
        this.routeLiveResponses = routeLiveResponses;
        init(mockResponse);
    }

    @Override
    protected JPanel buildHeaderToolbar() {
        JPanel panel = super.buildHeaderToolbar();

        // Any non-null list counts here, even an empty one. In that case any new name that differs
        // from the current one reaches the uniqueness check against no siblings.
        if (isRouteToLiveRestMockResponse()) {
            JButton editNameButton = new JButton();
            editNameButton.setBorderPainted(false);
            editNameButton.setOpaque(false);
            editNameButton.setIcon(editIconBlack);
            editNameButton.addActionListener(actionEvent -> renameRouteToLiveResponse());

            // Places the button in column 1, row 0 of the MigLayout panel returned by the
            // superclass toolbar.
            panel.add(editNameButton, "cell 1 0");
        }
        return panel;
    }

    private boolean isRouteToLiveRestMockResponse() {
        if (routeLiveResponses != null) {
            return true;
        }
        return false;
    }

    /**
     * The prompt is pre-filled with the current response name. Cancelling gives null, and both
     * null and an unchanged name end without any check or message. Only a differing name is
     * checked against the route-to-live list before it is applied to the model item.
     */
    private void renameRouteToLiveResponse() {
        String name;
        name = UISupport.prompt(NAME_QUESTION, getName(), getMockResponse().getName());
        if ((name == null) || (name.equals(getMockResponse().getName()))) {
            return;
        }
        if (!ModelItemNamer.isUnique(name, routeLiveResponses)) {
            UISupport.showErrorMessage(NAME_ERROR);
            return;
        }
        getMockResponse().setName(name);
    }


    @Override
    protected MockResponseMessageEditor buildResponseEditor() {
        WsdlMockResponseMessageEditor editor = new WsdlMockResponseMessageEditor(new MockResponseXmlDocument(getMockResponse())) {
            @Override
            protected JComponent buildContentPanel() {
                // Wraps the inspector panel's component directly in a borderless scroll pane, so
                // the inspector fills the editor's content area.
                CommonJScrollPane scrollPane = new CommonJScrollPane(getInspectorPanel().getComponent());
                scrollPane.setBorder(null);
                return scrollPane;
            }

            @Override
            protected ExpandablePanelInspector buildInspector() {
                ExpandablePanelInspector inspectorPanel = new ExpandablePanelInspector();
                // One column with zero insets where each component wraps to a new row; only the
                // second row, the input tabs, grows to fill the height.
                JPanel panel = new JPanel(new MigLayout("wrap", "0[grow,fill]0", "0[][grow,fill]0"));

                panel.add(createHttpStatusPanel());
                panel.add(getInputTabs());
                // Registers the combined status-and-tabs panel as a single inspector titled
                // "Edit".
                inspectorPanel.addInspector(new JComponentInspector<JComponent>(panel, "Edit", "Edit", true));
                return inspectorPanel;
            }
        };
        editor.setPreferredSize(ReadyApiUiConstants.INSPECTOR_EDITOR_PREFERRED_SIZE);
        return editor;
    }

    @Override
    public String getHelpUrl() {
        return "/servicev/reference/soap-response-properties.html";
    }

    @Override
    public boolean hasRequestEditor() {
        return false;
    }

    private JComponent createHttpStatusPanel() {
        return createPanelWithLabel("HTTP Status Code: ", createStatusCodeCombo());
    }

    private JComponent createPanelWithLabel(String labelText, Component rightSideComponent) {
        JPanel innerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        innerPanel.add(new JLabel(labelText));
        innerPanel.add(rightSideComponent);
        return innerPanel;
    }

    /**
     * The initial selection is made before the item listener is attached, so building the combo
     * does not write the status back to the model.
     */
    private JComboBox createStatusCodeCombo() {
        ComboBoxModel httpStatusCodeComboBoxModel = new HttpStatusCodeComboBoxModel();
        final JComboBox statusCodeCombo = new JComboBox(httpStatusCodeComboBoxModel);
        statusCodeCombo.setToolTipText("Set desired HTTP status code");
        comboBoxSetSelectedSupport(statusCodeCombo, getModelItem().getResponseHttpStatus());

        statusCodeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Copies the selected status code into the model on every item event. Swing fires
                // events for both the deselected and the selected item, so the same code may be
                // written more than once.
                if (statusCodeCombo != null && getModelItem() != null) {
                    getModelItem().setResponseHttpStatus(((CompleteHttpStatus) statusCodeCombo.getSelectedItem()).getStatusCode());
                }
            }
        });

        // Handles changes to the status made outside the combo. The comparison with the current
        // selection skips reselecting when the combo already shows the code, as it does when the
        // change came from the combo itself.
        getModelItem().addPropertyChangeListener("Response HTTP-Status", evt -> {
            if ((evt.getNewValue() != null) && (statusCodeCombo != null)) {
                int currentStatusCode = ((CompleteHttpStatus) statusCodeCombo.getSelectedItem()).getStatusCode();
                // The new value is read through its text form. A value whose text is not an
                // integer makes parseInt throw a NumberFormatException.
                int newValue = Integer.parseInt(evt.getNewValue().toString());
                if (currentStatusCode != newValue) {
                    comboBoxSetSelectedSupport(statusCodeCombo, newValue);
                }
            }
        });
        return statusCodeCombo;
    }

    /**
     * Looks the code up in the model by the CompleteHttpStatus built from it. A code the model
     * does not contain (index -1) is appended and selected, so arbitrary codes from the model item
     * still show. A found code selects the model's own element at that index rather than the newly
     * built instance.
     */
    private void comboBoxSetSelectedSupport(JComboBox statusCodeCombo, int newValue) {
        CompleteHttpStatus newStatus = CompleteHttpStatus.from(newValue);
        int existingElementIndex = ((HttpStatusCodeComboBoxModel) statusCodeCombo.getModel()).getIndexOf(newStatus);

        switch (existingElementIndex) {
            case -1:
                statusCodeCombo.addItem(newStatus);
                statusCodeCombo.setSelectedItem(newStatus);
                break;
            default:
                statusCodeCombo.setSelectedItem(statusCodeCombo.getItemAt(existingElementIndex));
        }
    }
}
