/*
 * Holds a cached thread pool, which creates threads on demand and reuses idle ones.
 */
package com.fc.base.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    private ExecutorService executor;

    public ExecutorHolder() {
        this.executor = Executors.newCachedThreadPool();
    }
}
