/*
 * Maps dispatch style names to factories and builds the dispatcher a virtual operation uses. Only
 * CONDITIONAL_MATCH has a factory. For every other name, including null or unknown ones,
 * buildDispatcher falls back to DefaultResponseDispatcher, which always picks the operation's
 * default response.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.config.MockOperationDispatchStyleConfig;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchMockOperationDispatcher;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The dispatch styles of virtual operations. A style without a factory of its own answers every
 * request with the operation's default response.
 */
public final class MockOperationDispatchRegistry {
    /**
     * Keyed by the config enum's string form, the same strings getDispatchTypes returns; Map.of
     * makes the map immutable and rejects null keys on lookup.
     */
    private static final Map<String, MockOperationDispatchFactory> factories = Map.of(
            MockOperationDispatchStyleConfig.CONDITIONAL_MATCH.toString(), new ConditionalMatchMockOperationDispatcher.Factory());

    private MockOperationDispatchRegistry() {
    }

    public static List<String> getDispatchTypes() {
        List<String> types = new ArrayList<>();
        // Walks the XmlBeans enum table from int 1 up to its last int, so every stored style is
        // listed in table order.
        for (int i = 1; i <= MockOperationDispatchStyleConfig.Enum.table.lastInt(); i++) {
            types.add(MockOperationDispatchStyleConfig.Enum.forInt(i).toString());
        }
        return types;
    }

    public static MockOperationDispatcher buildDispatcher(String dispatchType, MockOperation mockOperation) {
        MockOperationDispatchFactory factory = factories.get(dispatchType);
        return factory != null ? factory.build(mockOperation) : new DefaultResponseDispatcher(mockOperation);
    }

    private static class DefaultResponseDispatcher extends AbstractMockOperationDispatcher<GenericMockRequest, GenericMockResponse> {

        DefaultResponseDispatcher(MockOperation mockOperation) {
            super(mockOperation);
        }

        @Override
        public GenericMockResponse selectMockResponse(GenericMockRequest request, MockResult result) {
            // Looks up the default by name on each call; null when the operation has no response
            // with that name.
            return getMockOperation().getMockResponseByName(getMockOperation().getDefaultResponse());
        }

        @Override
        public List selectMockResponses(GenericMockRequest request, MockResult result) {
            GenericMockResponse response = selectMockResponse(request, result);
            // Returns an empty list rather than a list holding null when no default response
            // exists.
            return response == null ? List.of() : List.of(response);
        }

        @Override
        public JComponent getEditorComponent() {
            // An empty panel, since this dispatcher has no settings to edit.
            return new JPanel();
        }

        @Override
        public boolean hasDefaultResponse() {
            return true;
        }
    }
}
