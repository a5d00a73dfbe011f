/*
 * Guice module that tells the injector which implementation to supply for each conditional-match
 * dispatch service. ReadyApiServiceLocator builds its single injector from this module, so these
 * bindings decide what every injected OperatorVerifier, operator mapper, magic-dates format
 * provider and JSON magic-string injector resolves to.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchOperatorMapper;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchOperatorMapperImpl;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.OperatorVerifier;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.OperatorVerifierImpl;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates.MagicDatesFormatProvider;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates.MagicDatesFormatProviderImpl;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings.JsonMagicStringInjector;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings.MagicStringInjector;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

public class ReadyApiCoreModule extends AbstractModule {
    public static final String READY_API_TITLE = ApplicationEnvironment.APPLICATION_TITLE;

    @Override
    protected void configure() {
        bind(OperatorVerifier.class).to(OperatorVerifierImpl.class);
        // This binding applies only under @Named("JSON"), so an injection point must carry that
        // qualifier to receive JsonMagicStringInjector. This module gives the bare
        // MagicStringInjector interface no binding.
        bind(MagicStringInjector.class).annotatedWith(Names.named("JSON")).to(JsonMagicStringInjector.class);
        bind(ConditionalMatchOperatorMapper.class).to(ConditionalMatchOperatorMapperImpl.class);
        bind(MagicDatesFormatProvider.class).to(MagicDatesFormatProviderImpl.class);
    }
}
