/*
 * Process-wide holder of one Guice injector, built from ReadyApiCoreModule on the first request
 * and returned to every later caller.
 */
package com.welvitro.ready.core;

import com.google.inject.Guice;
import com.google.inject.Injector;

public final class ReadyApiServiceLocator {
    private static final ReadyApiServiceLocator INSTANCE = new ReadyApiServiceLocator();

    private volatile Injector injector;

    private ReadyApiServiceLocator() {
    }

    public static ReadyApiServiceLocator getInstance() {
        return INSTANCE;
    }

    public Injector getInjector() {
        // Double-checked locking: the volatile field lets this unlocked check see only a fully
        // built injector. The second check under the lock stops two racing threads from each
        // creating one.
        if (injector == null) {
            synchronized (this) {
                if (injector == null) {
                    injector = Guice.createInjector(new ReadyApiCoreModule());
                }
            }
        }
        return injector;
    }
}
