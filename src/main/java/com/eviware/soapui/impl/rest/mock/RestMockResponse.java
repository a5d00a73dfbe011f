/*
 * Models one response of a REST virtual action, stored in a RESTMockResponseConfig and owned by a
 * RestMockAction. Getters and setters read and write the status, media type, headers and date
 * field in the config. execute expands the content and headers against the request's run context,
 * restores typed JSON values, writes everything to the servlet response and records it in the
 * result. The owning action rebinds the config through setConfig when it reorders its responses.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.config.RESTMockResponseHeaderConfig;
import com.eviware.soapui.impl.support.AbstractMockResponse;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings.JsonStringUtils;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings.ValueType;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A response of a virtual action: status, media type, headers and content. The content's
 * property expansions are expanded against the request it answers.
 */
public class RestMockResponse extends AbstractMockResponse<RESTMockResponseConfig> {

    /**
     * One mapper shared by all responses, used only to read and write trees.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private final RestMockAction mockAction;

    public RestMockResponse(RestMockAction mockAction, RESTMockResponseConfig config) {
        super(config, mockAction, "/rest_virt_response.png");
        this.mockAction = mockAction;
    }

    @Override
    protected void setConfig(RESTMockResponseConfig config) {
        // Redeclared so that RestMockAction, in this package, can call it; the inherited protected
        // method is out of its reach.
        super.setConfig(config);
    }

    @Override
    public RestMockAction getMockOperation() {
        return mockAction;
    }

    /**
     * The action's default response follows a rename.
     */
    @Override
    public void setName(String name) {
        // The old name is read before the rename: if the default is "OK" and this response is
        // renamed "Success", the default becomes "Success".
        String old = getName();
        super.setName(name);
        if (old != null && old.equals(mockAction.getDefaultResponse())) {
            mockAction.setDefaultResponse(name);
        }
    }

    public String getContentType() {
        return getConfig().getMediaType();
    }

    public void setContentType(String contentType) {
        getConfig().setMediaType(contentType);
    }

    public StringToStringsMap getResponseHeaders() {
        StringToStringsMap headers = new StringToStringsMap();
        getConfig().getHeaderList().forEach(header -> headers.put(header.getName(), header.getValue()));
        return headers;
    }

    public void setResponseHeaders(StringToStringsMap headers) {
        // Clears every header element first, so the config holds exactly the given names and
        // values, one element per value.
        getConfig().setHeaderArray(new RESTMockResponseHeaderConfig[0]);
        headers.forEach((name, values) -> values.forEach(value -> {
            RESTMockResponseHeaderConfig header = getConfig().addNewHeader();
            header.setName(name);
            header.setValue(value);
        }));
    }

    @Override
    public String getMagicDateField() {
        // An unset field reads as an empty string.
        return getConfig().getMagicDateField() == null ? "" : getConfig().getMagicDateField();
    }

    @Override
    public void setMagicDateField(String magicDateField) {
        getConfig().setMagicDateField(magicDateField);
    }

    /**
     * Sends status, media type, headers and the expanded content. A string value that an expansion
     * gives whole becomes a JSON value of its type again; inside a longer string it loses the type.
     */
    @Override
    public MockResult execute(MockRequest request, MockResult result) throws DispatchException {
        // The cast means only a RestMockRequest can be answered; any other request throws
        // ClassCastException.
        WsdlMockRunContext context = ((RestMockRequest) request).getContext();
        String content = restoreTypedValues(expandContent(request));
        HttpServletResponse httpResponse = request.getHttpResponse();
        StringToStringsMap headers = new StringToStringsMap();
        getResponseHeaders().forEach((name, values) -> values.forEach(value -> headers.put(name, PropertyExpander.expandProperties(context, value))));
        try {
            // Status, content type and headers are set before the body is written, since a servlet
            // response ignores them once it is committed.
            httpResponse.setStatus(getResponseHttpStatus());
            if (getContentType() != null && !getContentType().isBlank()) {
                // A media type without a charset gets ";charset=utf-8" to match the UTF-8 bytes
                // written, so "application/json" becomes "application/json;charset=utf-8"; a blank
                // or unset type sets none.
                httpResponse.setContentType(getContentType().contains("charset") ? getContentType() : getContentType() + ";charset=utf-8");
            }
            headers.forEach((name, values) -> values.forEach(value -> httpResponse.addHeader(name, value)));
            httpResponse.getOutputStream().write(content.getBytes(StandardCharsets.UTF_8));
            httpResponse.flushBuffer();
        } catch (IOException | RuntimeException e) {
            // Send failures, whether I/O or runtime, surface as a DispatchException naming this
            // response.
            throw new DispatchException("Could not send response [" + getName() + "]", e);
        }
        result.setMockResponse(this);
        // The result records the content type that the servlet response reports, including any
        // added charset, alongside the expanded headers.
        if (httpResponse.getContentType() != null) {
            headers.put("Content-Type", httpResponse.getContentType());
        }
        result.setResponseHeaders(headers);
        result.setStatus(getResponseHttpStatus());
        result.setResponseContent(content);
        setMockResult(result);
        return result;
    }

    private static String restoreTypedValues(String content) {
        // Content without any type prefix is returned untouched, neither reparsed nor reformatted.
        if (!ValueType.PREFIX.matcher(content).find()) {
            return content;
        }
        try {
            JsonNode node = objectMapper.readTree(content);
            // Only a JSON object or array is walked and pretty-printed, so its layout may change;
            // JSON scalars and non-JSON text fall through to plain stripping.
            if (node != null && node.isContainerNode()) {
                return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(restoreTypedValues(node));
            }
        } catch (JsonProcessingException e) {
            // not JSON: the type prefixes are dropped below
        }
        return ValueType.PREFIX.matcher(content).replaceAll("");
    }

    private static JsonNode restoreTypedValues(JsonNode node) {
        // A text value becomes the typed JSON value only when the conversion is not text and
        // writes back to exactly the same string, meaning the prefix covered the whole value.
        // Otherwise, or when a number cannot be parsed, the prefixes are stripped and the value
        // stays a string.
        if (node.isTextual()) {
            TextNode plain = TextNode.valueOf(ValueType.PREFIX.matcher(node.asText()).replaceAll(""));
            try {
                JsonNode typed = JsonStringUtils.mapToJsonNodeWithType(node.asText());
                return !typed.isTextual() && JsonStringUtils.mapToStringWithType(typed).equals(node.asText()) ? typed : plain;
            } catch (NumberFormatException e) {
                return plain;
            }
        }
        // Arrays and objects are rewritten in place and returned; other scalars pass through
        // unchanged.
        if (node instanceof ArrayNode array) {
            for (int i = 0; i < array.size(); i++) {
                array.set(i, restoreTypedValues(array.get(i)));
            }
        } else if (node instanceof ObjectNode object) {
            object.properties().forEach(field -> field.setValue(restoreTypedValues(field.getValue())));
        }
        return node;
    }
}
