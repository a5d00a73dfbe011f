/*
 * Records a captured request and response pair as a conditional match on a REST mock action.
 * createConditionalMatchSettings adds a new match config and fills it from the request. It then
 * finds or creates a mock response and a signature, and links the match to both by name. An
 * existing matching response is reused unless a system property turns that off, and an existing
 * matching signature is always reused. The mappers and verifiers come from a Guice injector when
 * the creator is constructed.
 */
package com.eviware.soapui.model.conditionalMatching.services;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfiguration;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.RestMockResponseVerifier;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.SignatureVerifier;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchRequestMapper;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchResponseMapper;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchingSignatureModelMapper;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.google.inject.Injector;
import com.welvitro.ready.core.ReadyApiServiceLocator;

import java.util.List;

public class ConditionalMatchCreator {

    /**
     * Passed as the excluded-headers argument to restMockResponseVerifier.matches when a recorded
     * response is compared with existing ones.
     */
    private static final List<String> HEADERS_NOT_INCLUDED_IN_VALUE_VALIDATION = List.of("DATE");
    private static final String RECORDED_MATCH_NAME = "Recorded Match";
    private static final String RECORDED_RESPONSE_NAME = "Recorded Response";
    private static final String SIGNATURE_NAME = "New Signature";
    /**
     * Read by getOrCreateResponse. When the property is unset or equals "true" in any case,
     * matching responses are reused. Any other value, such as "no", always adds a new response.
     */
    private final static String MERGE_SAME_RESPONSES_ON_IMPORT_VM_OPTION = "readyapi.merge.same.responses.on.import";
    /**
     * Compared with the string form of each existing match's body to detect an earlier match
     * recorded for an empty request body.
     */
    private static final String EMPTY_BODY_REQUEST_CONFIG = "<xml-fragment xmlns:con=\"http://eviware.com/soapui/config\"/>";

    private final RestMockAction restMockAction;
    private ConditionalMatchRequestMapper conditionalMatchRequestMapper;
    private ConditionalMatchResponseMapper conditionalMatchResponseMapper;
    private ConditionalMatchingSignatureModelMapper conditionalMatchingSignatureModelMapper;
    private RestMockResponseVerifier restMockResponseVerifier;
    private SignatureVerifier signatureVerifier;

    public ConditionalMatchCreator(RestMockAction restMockAction) {
        this.restMockAction = restMockAction;
        initHelpers();
    }

    /**
     * Runs from the constructor, so every helper is set before any public method can use it, and
     * the injector lookups happen once per creator.
     */
    private void initHelpers() {
        Injector injector = ReadyApiServiceLocator.getInstance().getInjector();
        conditionalMatchRequestMapper = injector.getInstance(ConditionalMatchRequestMapper.class);
        conditionalMatchResponseMapper = injector.getInstance(ConditionalMatchResponseMapper.class);
        conditionalMatchingSignatureModelMapper = injector.getInstance(ConditionalMatchingSignatureModelMapper.class);
        restMockResponseVerifier = injector.getInstance(RestMockResponseVerifier.class);
        signatureVerifier = injector.getInstance(SignatureVerifier.class);
    }

    public void createConditionalMatchSettings(String responseBody, StringToStringsMap responseHeaders,
                                               int httpStatus, String requestBody,
                                               StringToStringsMap requestHeaders, String request) {

        // A match is added when the request has a body, or when no empty-body match exists yet.
        // For example, a second recorded request with a null body adds nothing, because the first
        // one's empty-body match is found.
        if ((requestBody != null && !requestBody.isEmpty()) || !conditionalMatchWithEmptyBodyAlreadyExists()) {
            ConditionalMatchModelConfig newConditionalMatch = restMockAction.getConfig().addNewConditionalMatch();
            // The unique autoincremented name is computed after addNewConditionalMatch, so the
            // name list already contains the new entry.
            newConditionalMatch.setName(StringUtils.generateUniqueAutoincrementName(RECORDED_MATCH_NAME, getConditionalMatchNames()));

            // A null or empty body becomes "{}" before mapping, and this substituted value is also
            // what the response lookup receives below.
            requestBody = requestBody == null || requestBody.isEmpty() ? "{}" : requestBody;
            conditionalMatchRequestMapper.mapToConditionalMatchModelConfig(requestBody, requestHeaders, request,
                newConditionalMatch, ConditionalMatchConfiguration.createFromApplicationSettings());

            RestMockResponse conditionalMatchResponse = getOrCreateResponse(responseBody, responseHeaders, httpStatus, requestBody);
            // Runs after the request mapping, because signatureVerifier compares existing
            // signatures against the match config just populated.
            ConditionalMatchSignatureModelConfig conditionalMatchSignature = getOrCreateSignature(newConditionalMatch);

            // The match refers to its response and signature only by name, and either one may be
            // an existing item shared with other matches.
            newConditionalMatch.setResponseName(conditionalMatchResponse.getName());
            newConditionalMatch.setSignatureName(conditionalMatchSignature.getName());
        }
    }

    boolean conditionalMatchWithEmptyBodyAlreadyExists() {
        // With no existing matches the stream is empty and this returns false, so the first
        // empty-body request is always recorded.
        return restMockAction.getConfig().getConditionalMatchList().stream()
            .anyMatch(conditionalMatch -> conditionalMatch.getBody().toString().equals(EMPTY_BODY_REQUEST_CONFIG));
    }

    private RestMockResponse getOrCreateResponse(String responseBody, StringToStringsMap responseHeaders,
                                                 int httpStatus, String requestBody) {
        // Read on every call, so changing the property takes effect for the next recorded pair.
        String mergeSameResponsesOnImport = System.getProperty(MERGE_SAME_RESPONSES_ON_IMPORT_VM_OPTION);
        boolean verifyIfResponseExists = mergeSameResponsesOnImport == null ||
            Boolean.parseBoolean(mergeSameResponsesOnImport);

        return verifyIfResponseExists ?
            verifyGetOrCreateResponse(responseBody, responseHeaders, httpStatus, requestBody) :
            addNewMockResponse(responseBody, responseHeaders, httpStatus, requestBody);
    }

    private RestMockResponse verifyGetOrCreateResponse(String responseBody, StringToStringsMap responseHeaders,
                                                       int httpStatus, String requestBody) {
        // A candidate response built from a new config instance only for comparison. It is added
        // to the action only through addNewMockResponse, when no existing response matches.
        RestMockResponse responseToCheck = new RestMockResponse(restMockAction, RESTMockResponseConfig.Factory.newInstance());
        conditionalMatchResponseMapper.mapToRestMockResponse(responseBody, responseHeaders, httpStatus, requestBody, responseToCheck);

        // The first matching response in getMockResponses order wins. When none matches, a new one
        // is created with the same inputs.
        return restMockAction.getMockResponses().stream()
            .filter(mockResponse -> restMockResponseVerifier.matches(mockResponse, responseToCheck, HEADERS_NOT_INCLUDED_IN_VALUE_VALIDATION))
            .findFirst()
            .orElseGet( () ->  addNewMockResponse(responseBody, responseHeaders, httpStatus, requestBody));
    }

    private RestMockResponse addNewMockResponse(String responseBody, StringToStringsMap responseHeaders,
                                                int httpStatus, String requestBody) {
        // The name is made unique among the current response names, and then the response content
        // is mapped onto the newly added response.
        RestMockResponse newMockResponse = restMockAction.addNewMockResponse(StringUtils.generateUniqueAutoincrementName(RECORDED_RESPONSE_NAME, getMockResponseNames()));
        conditionalMatchResponseMapper.mapToRestMockResponse(responseBody, responseHeaders, httpStatus, requestBody, newMockResponse);
        return newMockResponse;
    }

    /**
     * Reuses the first existing signature that the verifier accepts for this match. Otherwise it
     * appends a new signature derived from the match.
     */
    private ConditionalMatchSignatureModelConfig getOrCreateSignature(ConditionalMatchModelConfig conditionalMatch) {
        return restMockAction.getConfig().getSignatureList().stream()
            .filter(signature -> signatureVerifier.matches(conditionalMatch, signature))
            .findFirst()
            .orElseGet(() -> addNewSignature(conditionalMatch));
    }

    private ConditionalMatchSignatureModelConfig addNewSignature(ConditionalMatchModelConfig conditionalMatch) {
        ConditionalMatchSignatureModelConfig newSignature = restMockAction.getConfig().addNewSignature();
        conditionalMatchingSignatureModelMapper.mapToConditionalMatchSignatureModelConfig(conditionalMatch, newSignature);
        // The signature is mapped from the match first and then named. The list of names already
        // includes this new signature.
        newSignature.setName(StringUtils.generateUniqueAutoincrementName(SIGNATURE_NAME, getSignatureNames()));

        return newSignature;
    }

    private List<String> getConditionalMatchNames() {
        return restMockAction.getConfig().getConditionalMatchList().stream()
            .map(ConditionalMatchModelConfig::getName)
            .toList();
    }

    private List<String> getMockResponseNames() {
        return restMockAction.getMockResponses().stream()
            .map(AbstractWsdlModelItem::getName)
            .toList();
    }

    private List<String> getSignatureNames() {
        return restMockAction.getConfig().getSignatureList().stream()
            .map(ConditionalMatchSignatureModelConfig::getName)
            .toList();
    }

}
