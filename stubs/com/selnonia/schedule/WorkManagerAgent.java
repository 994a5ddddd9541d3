package com.selnonia.schedule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the maker's job queue: every task runs on a pool of background daemon threads,
 * never on the UI thread. The tag names nothing here; it is accepted for the callers' sake.
 */
public class WorkManagerAgent {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WorkManagerAgent");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void execute(Runnable runnable, String tag) {
        EXECUTOR.execute(runnable);
    }

    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void enqueue(Runnable runnable, String tag) {
        EXECUTOR.execute(runnable);
    }
}
