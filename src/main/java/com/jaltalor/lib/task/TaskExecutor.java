/*
 * Runs tasks either on the main looper through one shared Handler or on a bounded worker pool.
 * Only execute reaches the pool; the other four methods queue work onto the main thread,
 * executeDelayed after a delay.
 */
package com.jaltalor.lib.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private static int corePoolSize = 4;
    private static int maximumPoolSize = 128;
    /**
     * Threads above the core four stop after 1 second idle.
     */
    private static int keepAliveTime = 1;

    /**
     * The queue holds 12 tasks. The pool first fills its 4 core threads, then the queue, then adds
     * threads up to 128; for example, 20 long tasks run 4 on core threads, wait 12 in the queue
     * and run 4 on extra threads.
     */
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(12);

    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are numbered from 0 in creation order, for example "thread  no0".
            return new Thread(runnable, "thread  no" + threadCounter.getAndIncrement());
        }
    };

    /**
     * When all 128 threads are busy and the queue is full, CallerRunsPolicy runs the task on the
     * submitting thread instead of rejecting it.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
            keepAliveTime, TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.CallerRunsPolicy());

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * post, executeBackground and executeDelayed run on the main looper: their tasks create dialogs,
     * load images and call WebView methods.
     */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void executeBackground(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void executeDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the task on the worker pool.
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
