/*
 * Pairs an HTTP status code with its English reason phrase from the HttpClient catalog so it can
 * be shown as text. The factory looks up the phrase once, and toString joins the code and the
 * phrase. equals and hashCode use only the code.
 */
package com.eviware.soapui.impl;

import java.util.Locale;

import org.apache.http.impl.EnglishReasonPhraseCatalog;

/**
 * An HTTP status code with its reason phrase, shown as e.g. "404 Not Found". Two statuses are equal
 * when their codes are.
 */
public final class CompleteHttpStatus {
    private final int statusCode;
    private final String reasonPhrase;

    private CompleteHttpStatus(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * A code that HTTP does not name has no reason phrase.
     */
    public static CompleteHttpStatus from(int statusCode) {
        // The catalog is only asked about codes from 100 to 599, and it can still return null for
        // an unassigned code in that range. For example, 404 gives "404 Not Found", while 299 or
        // 700 keeps a null phrase and prints as the bare number.
        return new CompleteHttpStatus(statusCode, statusCode >= 100 && statusCode < 600
                ? EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, Locale.ENGLISH) : null);
    }

    public int getStatusCode() {
        return statusCode;
    }

    boolean hasReasonPhrase() {
        return reasonPhrase != null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompleteHttpStatus status && status.statusCode == statusCode;
    }

    @Override
    public int hashCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return reasonPhrase == null ? String.valueOf(statusCode) : statusCode + " " + reasonPhrase;
    }
}
