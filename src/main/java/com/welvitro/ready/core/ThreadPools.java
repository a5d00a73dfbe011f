/*
 * One cached thread pool, made when the class loads and shared by all callers. Its threads come
 * from SoapUIThreadCreator, and it grows without bound while reusing idle threads.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.SoapUIThreadCreator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool(new SoapUIThreadCreator());

    private ThreadPools() {
    }

    public static ExecutorService getThreadPool() {
        return THREAD_POOL;
    }
}
