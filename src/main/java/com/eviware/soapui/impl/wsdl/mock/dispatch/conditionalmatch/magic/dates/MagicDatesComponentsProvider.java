/*
 * Chooses the magic dates tools for a body by its format. Both getters return the single injected
 * JSON implementation when JsonUtil judges that the body looks like JSON, and empty otherwise, so
 * callers skip magic dates for other bodies.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates;

import com.eviware.soapui.support.JsonUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;

/**
 * The magic dates path finder and injector for a body's format; only JSON has them.
 */
@Singleton
public class MagicDatesComponentsProvider {
    private final JsonMagicDatesPathFinder pathFinder;
    private final JsonMagicDatesInjector injector;

    @Inject
    public MagicDatesComponentsProvider(JsonMagicDatesPathFinder pathFinder, JsonMagicDatesInjector injector) {
        this.pathFinder = pathFinder;
        this.injector = injector;
    }

    public Optional<MagicDatesPathFinder> getPathFinder(String body) {
        return JsonUtil.seemsToBeJson(body) ? Optional.of(pathFinder) : Optional.empty();
    }

    public Optional<MagicDatesInjector> getInjector(String body) {
        return JsonUtil.seemsToBeJson(body) ? Optional.of(injector) : Optional.empty();
    }
}
