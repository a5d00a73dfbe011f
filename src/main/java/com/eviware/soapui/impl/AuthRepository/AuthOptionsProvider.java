/*
 * A single-method interface, so a lambda or method reference can supply the option list whenever
 * it is asked for.
 */
package com.eviware.soapui.impl.AuthRepository;

import java.util.List;

/**
 * The authorization choices a combo box offers, in order: markers such as No Authorization, a
 * separator line, then profile names, as AuthRepository.getProfileNamesForModelItem gives them.
 */
@FunctionalInterface
public interface AuthOptionsProvider {

    List<String> getAuthOptions();
}
