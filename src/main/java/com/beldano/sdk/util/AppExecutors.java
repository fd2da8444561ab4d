/*
 * Process-wide singleton with two shared executors: an unbounded cached pool for network I/O and a
 * two-thread scheduled pool for timers. Both create daemon threads.
 */
package com.beldano.sdk.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Thread pools shared by the SDK.
 */
public class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();

    /**
     * The cached pool adds a thread whenever no idle one is free, so network calls run side by
     * side instead of queueing.
     */
    private final ExecutorService networkIO = Executors.newCachedThreadPool(daemon("aw-io"));
    private final ScheduledExecutorService scheduled = new ScheduledThreadPoolExecutor(2, daemon("aw-timer"));

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public ScheduledExecutorService scheduledExecutor() {
        return scheduled;
    }

    // Daemon threads, so the host process can still exit
    private static ThreadFactory daemon(String name) {
        // All threads from one factory share its name, so every I/O thread is called aw-io.
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }
}
