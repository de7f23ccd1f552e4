/*
 * Holds one shared thread pool for download tasks, with three threads and an unbounded FIFO queue,
 * reached through a lazily created instance.
 */
package com.valravia.android.zenberix_download.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The download threads: at most three tasks run at once, the others wait in order.
 */
public class DLExecuteDispatcher {
    private static final int MAX_RUNNING = 3;

    private final ThreadPoolExecutor executor;

    private static class Holder {
        static final DLExecuteDispatcher INSTANCE = new DLExecuteDispatcher();
    }

    public static DLExecuteDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    private DLExecuteDispatcher() {
        // Core and max size are equal and the queue is unbounded, so the pool never grows past
        // three threads and extra tasks wait in submission order.
        executor = new ThreadPoolExecutor(MAX_RUNNING, MAX_RUNNING, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "OkDLCore-" + count.incrementAndGet());
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
        });
        // Lets even the three core threads end after 60 idle seconds, so no threads stay alive
        // while nothing downloads.
        executor.allowCoreThreadTimeOut(true);
    }

    public ThreadPoolExecutor executorService() {
        return executor;
    }
}
