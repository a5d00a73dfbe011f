/*
 * Adds a filtering step in front of the inherited JSON mapping. Headers and body are both passed
 * through the injected ConditionalMatchRequestFilter, using the given configuration, before they
 * are written into the model.
 */
package com.eviware.soapui.model.conditionalMatching.mappers;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfiguration;
import com.eviware.soapui.model.conditionalMatching.filters.ConditionalMatchRequestFilter;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ConditionalMatchRequestMapper extends ConditionalMatchJsonModelMapper {

    private static final String NOT_VALID_JSON_MESSAGE = "Body for request %s does not seem to be a valid JSON and will not be loaded.";

    private static final String EMPTY_JSON_BODY = "{}";

    private ConditionalMatchRequestFilter requestFilter;

    @Inject
    public ConditionalMatchRequestMapper(ConditionalMatchRequestFilter requestFilter) {
        this.requestFilter = requestFilter;
    }

    /**
     * The headers are filtered and added before the body is checked. An invalid body triggers a
     * warning naming the request and is replaced by "{}".
     */
    public void mapToConditionalMatchModelConfig(String bodyJson, StringToStringsMap headers,
                                                 String request, ConditionalMatchModelConfig model, ConditionalMatchConfiguration configuration) {
        var filteredHeaders = requestFilter.filterHeaders(headers, configuration);
        addHeaders(model, filteredHeaders);

        if (!JsonUtil.seemsToBeJson(bodyJson)) {
            UISupport.showWarnMessage(NOT_VALID_JSON_MESSAGE.formatted(request));
            bodyJson = EMPTY_JSON_BODY;
        }

        // The filter runs after the fallback, so it sees either a body that passed the JSON check
        // or the empty object.
        bodyJson = requestFilter.filterJsonBody(bodyJson, configuration);

        mapBodyFromJson(bodyJson, model.addNewBody());
    }

}
