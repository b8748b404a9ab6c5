/*
 * Provides one lazily created, shared BoundedExecutor for background work. getExecutor builds it
 * with double-checked locking. Each execute call first makes sure a ThreadPoolExecutor exists,
 * recreating it if it was shut down, then hands the task over.
 */
package com.kernal.smartvision.thocr.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {
    private static BoundedExecutor executor;

    public static BoundedExecutor getExecutor() {
        if (executor == null) {
            synchronized (ExecutorHolder.class) {
                if (executor == null) {
                    Runtime.getRuntime().availableProcessors();
                    // Zero core threads, at most one worker and a keep-alive of Integer.MAX_VALUE
                    // milliseconds, so tasks run one at a time.
                    executor = new BoundedExecutor(0, 1, Integer.MAX_VALUE);
                }
            }
        }

        return executor;
    }

    public static class BoundedExecutor {
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        /**
         * Holds at most three waiting tasks. With one task running and three waiting, a fifth
         * submission reaches DiscardPolicy and is dropped without an exception. A recreated pool
         * reuses this same queue.
         */
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(3);
        ThreadFactory threadFactory = Executors.defaultThreadFactory();
        RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardPolicy();
        private int corePoolSize;
        private int maxPoolSize;
        private long keepAliveTime;

        private ThreadPoolExecutor pool;

        public BoundedExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        // 重新初始化新的ThreadPoolExecutor对象，在调用execute方法时被调用
        private void ensurePool() {
            if (pool == null || pool.isShutdown()) {
                pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, workQueue, threadFactory, rejectedHandler);
            }
        }

        public void execute(Runnable runnable) {
            ensurePool();
            pool.execute(runnable);
        }
    }
}
