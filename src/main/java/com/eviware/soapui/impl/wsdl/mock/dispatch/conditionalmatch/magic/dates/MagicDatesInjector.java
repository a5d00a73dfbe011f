/*
 * Contract for rewriting response dates relative to a request date; a null magicDate means they
 * count from the current date.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates;

import java.time.LocalDateTime;

/**
 * Turns the dates of a response into expansions relative to a request date, or to the current
 * date when there is none.
 */
public interface MagicDatesInjector {

    String inject(String response, LocalDateTime magicDate);
}
