/*
 * Builds a new date format on every call. It uses the pattern from the system property named by
 * MAGIC_DATE_FORMAT_STRATEGY when that is a valid pattern, and otherwise the date format from the
 * application settings or their default.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The -DmagicDatesFormat pattern when it is a valid one, else the preferences' date format; a
 * date must fit it whole.
 */
public class MagicDatesFormatProviderImpl implements MagicDatesFormatProvider {
    private static final Logger log = LoggerFactory.getLogger(MagicDatesFormatProviderImpl.class);

    @Override
    public SimpleDateFormat get() {
        String pattern = System.getProperty(VirtTransactionLogPrefs.MAGIC_DATE_FORMAT_STRATEGY);
        SimpleDateFormat format = null;
        if (pattern != null) {
            try {
                format = new SimpleDateFormat(pattern);
            } catch (IllegalArgumentException e) {
                // An invalid pattern only logs a warning; format stays null, so the settings
                // format is used instead.
                log.warn("Provided VMOption format could not be parsed as valid date format: {}", pattern);
            }
        }
        if (format == null) {
            format = new SimpleDateFormat(ApplicationEnvironment.getSettings()
                    .getString(VirtTransactionLogPrefs.DATE_FORMAT, VirtTransactionLogPrefs.DEFAULT_DATE_FORMAT));
        }
        // Non-lenient parsing rejects out-of-range fields, such as a thirteenth month, instead of
        // rolling them over.
        format.setLenient(false);
        return format;
    }
}
