package com.lantano.sns.im.util.thread;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 通用线程池。Each task gets a free or new thread at once (no queue), so tasks that block on the
 * network or wait for each other cannot starve the pool. destroy() shuts the pool down; the next
 * getInstance() creates a new one.
 */
public class CommonThreadPoolExecutor {

    private static CommonThreadPoolExecutor instance;

    private final ThreadPoolExecutor executor;

    private CommonThreadPoolExecutor() {
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), ThreadPoolManager.newThreadFactory("CommonThreadPool"));
    }

    public static synchronized CommonThreadPoolExecutor getInstance() {
        if (instance == null) {
            instance = new CommonThreadPoolExecutor();
        }
        return instance;
    }

    /**
     * Running tasks finish; tasks submitted afterwards go to the next instance.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.executor.shutdown();
            instance = null;
        }
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return executor;
    }
}
