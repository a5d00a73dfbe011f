/*
 * Thread factory for pools that gives each thread a readable name and, when an application core is
 * available, the extension classloader as its context classloader.
 */
package com.eviware.soapui;

import com.welvitro.ready.core.ApplicationEnvironment;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Should be used by thread pools to create threads having
 * extension classloader as context classloader
 *
 */
public class SoapUIThreadCreator implements ThreadFactory {
    private static final Logger log = LoggerFactory.getLogger(SoapUIThreadCreator.class);
    private static final AtomicInteger creatorCounter = new AtomicInteger(0);
    private static final String THREAD_NAME_PREFIX = "SoapUI-creator-";
    /**
     * Fixed per factory from the static counter, so the third thread of the second factory created
     * is named SoapUI-creator-2-thread-3.
     */
    private final int creatorId = creatorCounter.incrementAndGet();
    private final AtomicInteger threadCounter = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName(THREAD_NAME_PREFIX + creatorId + "-thread-" + threadCounter.incrementAndGet());
        SoapUICore soapUICore = ApplicationEnvironment.getSoapUICore();
        // Without a core, the thread keeps the context classloader it inherits from the creating
        // thread.
        if (soapUICore != null) {
            thread.setContextClassLoader(soapUICore.getExtensionClassLoader());
        } else {
            log.warn("Creating thread without extension classloader");
        }
        return thread;
    }
}
