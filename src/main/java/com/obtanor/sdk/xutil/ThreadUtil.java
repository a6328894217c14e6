/*
 * Hands tasks to one shared cached thread pool, which reuses idle threads and creates new ones
 * when none are free.
 */
package com.obtanor.sdk.xutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class ThreadUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
