/*
 * Resolves property expansions starting with "#MockRequest#" against the live mock request stored
 * in the expansion context. resolveProperty filters by prefix, lets a global property win when
 * globalOverride is set, and needs a "mockRequest" context entry. Plain names are read as a
 * JsonPath into the request body with an optional fallback after ";?:", while names containing
 * "DateDelta(" yield a formatted date shifted by a delta. That date starts either from the clock
 * or from a date read from the JSON body at the path given by the "mockResponse" entry's magic
 * date field. Errors are logged and turn into null or a fallback value.
 */
package com.eviware.soapui.model.propertyexpansion.resolvers;

import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates.DateDelta;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates.MagicDatesFormatProviderImpl;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings.JsonStringUtils;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionUtils;
import com.eviware.soapui.support.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import jakarta.annotation.Nullable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockRequestPropertyResolver implements PropertyResolver {
    /**
     * Shared by all calls; get() supplies the SimpleDateFormat used both to parse request dates
     * and to format the current time as a fallback.
     */
    private static final MagicDatesFormatProviderImpl MAGIC_DATES_FORMAT_PROVIDER = new MagicDatesFormatProviderImpl();

    private static final String DATE_DELTA = "DateDelta(";
    private final static String CURRENT_DATE_DELTA_PROPERTY = "#MockRequest#current";
    private static final String REQUEST_DATE_DELTA_PROPERTY = "#MockRequest#request";
    /**
     * Checked before regex matching; "1D-2H30M" is 8 characters.
     */
    private final static int MAX_DATE_DELTA_LENGTH = 30;

    private static final Logger log = LoggerFactory.getLogger(MockRequestPropertyResolver.class);

    @Override
    public String resolveProperty(PropertyExpansionContext context, String propertyName, boolean globalOverride) {
        // Names without the prefix, and contexts without a mock request, both resolve to null.
        if (!isMockRequestProperty(propertyName)) {
            return null;
        }
        // The global lookup runs before the context check, so a global property with the same name
        // wins even when no mock request is present.
        if (globalOverride) {
            String value = PropertyExpansionUtils.getGlobalProperty(propertyName);
            if (value != null) {
                return value;
            }
        }
        if (!context.hasProperty("mockRequest")) {
            return null;
        }
        return resolveMockRequestProperty(context, propertyName);
    }

    private String resolveMockRequestProperty(PropertyExpansionContext context, String propertyName) {
        if (propertyName.contains(DATE_DELTA)) {
            return resolveMagicDatesMockRequestProperty(context, propertyName);
        }
        // Example: "#MockRequest#$.user.name;?:anon" gives ["$.user.name", "anon"]; Pattern.quote
        // is needed because "?" is a regex metacharacter.
        String[] parts = propertyName.replaceFirst("#MockRequest#", "").split(Pattern.quote(";?:"));
        // More than one ";?:" separator is rejected.
        if (parts.length > 2) {
            log.error("Invalid property format: {}", propertyName);
            return null;
        }
        // If the body is not JSON or the path reads nothing, the text after ";?:" is returned,
        // else ""; with body {"user":{}} the example above yields "anon".
        return expandPath(getRequestBody(context), parts[0]).orElse(parts.length == 2 ? parts[1] : "");
    }

    private String resolveMagicDatesMockRequestProperty(PropertyExpansionContext context, String propertyName) {
        // Matched by prefix: the "current" form starts from the clock, the "request" form from the
        // request body, and any other DateDelta name comes back unchanged.
        if (propertyName.startsWith(CURRENT_DATE_DELTA_PROPERTY)) {
            return resolveCurrentDateDeltaProperty(context, propertyName);
        } else if (propertyName.startsWith(REQUEST_DATE_DELTA_PROPERTY)) {
            return resolveRequestDateDeltaProperty(context, propertyName);
        }
        //TODO: magic dates, return original string if it is not date delta or other features defined
        return propertyName;
    }

    public String resolveCurrentDateDeltaProperty(PropertyExpansionContext context, String propertyName) {
        try {
            // "#MockRequest#currentDateDelta(yyyy-MM-dd, 1D)" gives format "yyyy-MM-dd" and delta
            // "1D", so the format itself cannot contain "(", ")" or ",".
            String[] parts = propertyName.split(Pattern.quote("("));
            String[] formatAndDelta = parts[1].replace(")", "").split(",");
            String dateFormat = formatAndDelta[0].trim();
            String dateDelta = formatAndDelta[1].trim();
            return getFormatedDateWithDelta(LocalDateTime.now(), dateDelta, dateFormat);
        } catch (Exception e) {
            log.error("Failed to resolve current date delta property", e);
            return null;
        }
    }

    @Nullable
    public String resolveRequestDateDeltaProperty(PropertyExpansionContext context, String propertyName) {
        try {
            String[] parts = propertyName.split(Pattern.quote("("));
            String[] formatAndDelta = parts[1].replace(")", "").split(",");
            String dateFormat = formatAndDelta[0].trim();
            String dateDelta = formatAndDelta[1].trim();
            // The context's "mockResponse" entry supplies the JsonPath of the date inside the
            // request body.
            GenericMockResponse mockResponse = (GenericMockResponse) context.getProperty("mockResponse");
            String magicDateField = mockResponse.getMagicDateField();
            String body = getRequestBody(context);
            // For a non-JSON body the delta and dateFormat are ignored and the current time is
            // formatted with the provider's pattern.
            return parseDateFromRequest(body, magicDateField)
                    .map(value -> getFormattedRequestDateWithDelta(value, dateDelta, dateFormat))
                    .orElseGet(() -> MAGIC_DATES_FORMAT_PROVIDER.get().format(Calendar.getInstance().getTime()));
        } catch (DateTimeParseException e) {
            log.error("Could not parse date using provided format: {}", MAGIC_DATES_FORMAT_PROVIDER.get().toPattern());
        } catch (Exception e) {
            log.error("Failed to resolve request date delta property", e);
        }
        return null;
    }

    public String getFormattedRequestDateWithDelta(final String date, String dateDelta, String dateFormat) {
        // Transform soapUI's format into java's own to parse LocalDate.
        SimpleDateFormat formats = MAGIC_DATES_FORMAT_PROVIDER.get();
        String initialFormat = formats.toPattern();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(initialFormat);
        // Only the date part is parsed and the time starts at midnight before the delta is
        // applied.
        LocalDateTime requestDate = getParsedDate(date, formatter);
        return getFormatedDateWithDelta(requestDate, dateDelta, dateFormat);
    }


    public String getFormatedDateWithDelta(LocalDateTime currentDate, String dateDelta, String dateFormat) {
        // "1D-2H30M" matches ("1","D"), ("-2","H"), ("30","M"), each mapped by
        // DateDelta.fromSymbol and applied in order; "Ms" is listed first so "500Ms" is not read
        // as "500M" plus a stray "s".
        Pattern pattern = Pattern.compile("(-?\\d+)(Ms|[DHMS])");
        if (dateDelta.length() > MAX_DATE_DELTA_LENGTH) {
            throw new IllegalArgumentException("Input too long");
        }
        Matcher matcher = pattern.matcher(dateDelta);
        boolean isValid = false;
        // find() skips text between matches, so "1D xyz" is accepted; only a delta with no match
        // at all reaches the exception below.
        while (matcher.find()) {
            isValid = true;
            // A number beyond int range, such as "99999999999D", throws NumberFormatException,
            // which the calling resolvers catch and turn into null.
            int value = Integer.parseInt(matcher.group(1));
            String type = matcher.group(2);
            Optional<DateDelta> dateDeltaType = DateDelta.fromSymbol(type);
            switch (dateDeltaType.orElseThrow(() -> new IllegalArgumentException("Invalid date delta type: " + type))) {
                case DAY:
                    currentDate = currentDate.plusDays(value);
                    break;
                case HOUR:
                    currentDate = currentDate.plusHours(value);
                    break;
                case MINUTE:
                    currentDate = currentDate.plusMinutes(value);
                    break;
                case SECOND:
                    currentDate = currentDate.plusSeconds(value);
                    break;
                case MILLISECOND:
                    currentDate = currentDate.plus(value, ChronoUnit.MILLIS);
                    break;
            }
        }
        if (isValid) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateFormat);
            return currentDate.format(formatter);
        } else {
            throw new IllegalArgumentException("Invalid date delta type: " + dateDelta);
        }
    }

    private Optional<String> parseDateFromRequest(String requestBody, String path) {
        if (JsonUtil.seemsToBeJson(requestBody)) {
            return Optional.of(parseJsonDateFromRequest(requestBody, path));
        } else {
            return Optional.empty();
        }
    }

    /**
     * A bad or missing path does not fail: the current time formatted with the provider pattern is
     * returned instead, and it is then parsed and shifted by the delta like a real request date.
     */
    private String parseJsonDateFromRequest(String requestBody, String path) {
        try {
            return JsonPath.compile(path).read(requestBody).toString();
        } catch (IllegalArgumentException | PathNotFoundException e) {
            return MAGIC_DATES_FORMAT_PROVIDER.get().format(Calendar.getInstance().getTime());
        }
    }

    private boolean isMockRequestProperty(String propertyName) {
        // A null name counts as not a mock request property.
        if (propertyName != null && propertyName.startsWith("#MockRequest#")) {
            return true;
        }
        return false;
    }

    private String getRequestBody(PropertyExpansionContext context) {
        // Retrieve the MockRequest object from the context
        MockRequest mockRequest = (MockRequest) context.getProperty("mockRequest");

        // Read the request body
        try {
            // The whole body is read through the servlet reader; an IOException is logged and the
            // body taken as "".
            return IOUtils.toString(mockRequest.getHttpRequest().getReader());
        } catch (IOException e) {
            log.error("Failed to read request body", e);
            return "";
        }
    }

    private Optional<String> expandPath(String body, String path) {
        // A non-JSON body yields an empty Optional, so the caller's fallback text is used.
        if (JsonUtil.seemsToBeJson(body)) {
            JsonPath jsonPath = JsonPath.compile(path);
            return Optional.ofNullable(read(jsonPath, body));
        } else {
            return Optional.empty();
        }
    }

    private String read(JsonPath path, String body) {
        try {
            // The value JsonPath reads is turned into a Jackson tree for JsonStringUtils; any
            // failure, including a missing path, is logged at debug level and returns null.
            ObjectMapper objectMapper = new ObjectMapper();
            Object value = path.read(body);
            JsonNode jsonNode = objectMapper.valueToTree(value);
            return JsonStringUtils
                    .mapToStringWithType(jsonNode);
        } catch (Exception e) {
            log.debug("Failed to read JSON path", e);
            return null;
        }
    }

    private LocalDateTime getParsedDate(String date, DateTimeFormatter formatter) {
        try {
            return LocalDate.parse(date, formatter).atStartOfDay();
        } catch (DateTimeParseException e) {
            log.warn("Could not parse date using provided format: {}", MAGIC_DATES_FORMAT_PROVIDER.get().toPattern());
            // Falls back to the current time with its time of day, unlike a parsed date, which
            // starts at midnight.
            return LocalDateTime.now();
        }
    }

}
