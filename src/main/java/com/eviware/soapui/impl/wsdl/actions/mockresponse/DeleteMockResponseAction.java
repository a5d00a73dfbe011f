/*
 * Deletes a virtual response from its operation once the user confirms, but first refuses to
 * delete a REST response that is still named by a conditional match of its REST action. perform
 * drives the flow. getAssignedConditionalMatches collects the names of the blocking matches, and
 * buildAssignedConditionalMatchesErrorMessage turns them into an HTML error. Only an empty list
 * lets perform go on to the confirmation prompt, the removal and the analytics tracking.
 */
package com.eviware.soapui.impl.wsdl.actions.mockresponse;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.util.ReadyTools;

import java.util.List;
import java.util.stream.Collectors;

@ActionConfiguration(targetType = GenericMockResponse.class)
public class DeleteMockResponseAction extends AbstractSoapUIAction<GenericMockResponse> {
    public DeleteMockResponseAction() {
        super("Delete", "Deletes this VirtResponse");
    }

    @Override
    public void perform(GenericMockResponse modelItem, Object param) {
        // Only REST responses are checked for conditional match references, and every other
        // response type goes straight to the confirmation prompt.
        if (modelItem instanceof RestMockResponse restMockResponse) {
            List<String> conditionalMatches = getAssignedConditionalMatches(restMockResponse);
            // Any match that names this response blocks deletion, so the method returns after the
            // error without ever asking for confirmation.
            if (!conditionalMatches.isEmpty()) {
                String errorMessage = buildAssignedConditionalMatchesErrorMessage(restMockResponse, conditionalMatches);
                UISupport.showErrorMessage(errorMessage);
                return;
            }
        }

        // Nothing is removed unless the user confirms, and the prompt title is this action's name,
        // "Delete".
        if (UISupport.confirm("Delete VirtResponse [" + modelItem.getName() + "] from VirtOperation ["
                + modelItem.getMockOperation().getName() + "]", getName())) {
            MockOperation mockOperation = modelItem.getMockOperation();
            mockOperation.removeMockResponse(modelItem);
            Analytics.trackAction(ReadyApiActions.REMOVE_VIRT_RESPONSE, modelItem.getMockOperation().getMockService().getCompleteAnalyticsStrings());
        }
    }

    private String buildAssignedConditionalMatchesErrorMessage(GenericMockResponse mockResponse, List<String> conditionalMatches) {
        // Each match name becomes one list item inside a single ordered list, inserted as is, e.g.
        // ["A", "B"] gives "<ol><li>A</li><li>B</li></ol>".
        String itemsAsHtmlList = "<ol>" + conditionalMatches.stream().map(conditionalMatch -> "<li>" + conditionalMatch + "</li>").collect(Collectors.joining()) + "</ol>";

        return ReadyTools.convertToHtml(
                "Cannot delete VirtResponse [" + mockResponse.getName() + "] from VirtOperation ["
                        + mockResponse.getMockOperation().getName()
                        + "]. It is assigned to the following conditional matches: \n"
                        + itemsAsHtmlList
        );
    }

    /**
     * A match counts as assigned when its response name equals this response's current name. An
     * operation that is not a RestMockAction yields an empty list, which lets deletion proceed.
     */
    private List<String> getAssignedConditionalMatches(RestMockResponse restMockResponse) {
        MockOperation mockOperation = restMockResponse.getMockOperation();
        if (mockOperation instanceof RestMockAction restMockAction) {
            return restMockAction.getConfig().getConditionalMatchList()
                    .stream()
                    .filter(match -> restMockResponse.getName().equals(match.getResponseName()))
                    .map(ConditionalMatchModelConfig::getName)
                    .toList();
        }
        return List.of();
    }
}
