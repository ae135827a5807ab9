// Stand-in for the Clover ad SDK's thread pool (com.bc.common.ThreadPoolProvider): one shared pool
// for the SDK's background work.
package com.bc.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolProvider {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
