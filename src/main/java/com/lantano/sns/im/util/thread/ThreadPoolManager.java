package com.lantano.sns.im.util.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池创建
 */
public class ThreadPoolManager {

    /**
     * Tasks wait in an unbounded queue, so at most max(coreSize, 1) threads run and tasks start in
     * submission order; newThreadPool(name, 0, 1) is a serial executor whose thread ends after 60 s
     * idle. Threads are named "name-n".
     */
    public static ThreadPoolExecutor newThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPoolExecutor(coreSize, Math.max(coreSize, maxSize), 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), newThreadFactory(name));
    }

    static ThreadFactory newThreadFactory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        };
    }
}
