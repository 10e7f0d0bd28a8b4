/*
 * Holds one process-wide pool for short background jobs, created lazily on the first getInstance
 * call and shared by every caller after that.
 */
package com.selvorix.base.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared thread pools of the program.
 */
public final class DefaultExecutorSupplier {

    private static DefaultExecutorSupplier instance;

    private final ThreadPoolExecutor lightWeightBackgroundTasks;

    private DefaultExecutorSupplier() {
        // Uses at least two threads even on a single-core device. For example, 4 cores give 4
        // threads.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        // With core size equal to max size and an unbounded queue, extra tasks wait in the queue.
        // The pool never grows past the thread count and never rejects a task for lack of room.
        lightWeightBackgroundTasks = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        // Lets even the core threads end after 60 idle seconds, so an unused pool holds no
        // threads.
        lightWeightBackgroundTasks.allowCoreThreadTimeOut(true);
    }

    /**
     * synchronized makes concurrent first calls agree on a single instance.
     */
    public static synchronized DefaultExecutorSupplier getInstance() {
        if (instance == null) instance = new DefaultExecutorSupplier();
        return instance;
    }

    /** Pool for short background jobs (image loading, small queries). */
    public ExecutorService forLightWeightBackgroundTasks() {
        return lightWeightBackgroundTasks;
    }
}
