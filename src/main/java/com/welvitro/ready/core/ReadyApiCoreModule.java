package com.welvitro.ready.core;

import com.google.inject.AbstractModule;

public class ReadyApiCoreModule extends AbstractModule {
    public static final String READY_API_TITLE = ApplicationEnvironment.APPLICATION_TITLE;

    @Override
    protected void configure() {
    }
}
