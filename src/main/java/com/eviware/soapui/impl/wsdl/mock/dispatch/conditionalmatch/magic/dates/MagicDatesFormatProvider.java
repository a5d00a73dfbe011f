/*
 * Supplies the date format in which magic dates are both recognized and written.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates;

import java.text.SimpleDateFormat;

/**
 * The format that magic dates are found and written in.
 */
public interface MagicDatesFormatProvider {

    SimpleDateFormat get();
}
