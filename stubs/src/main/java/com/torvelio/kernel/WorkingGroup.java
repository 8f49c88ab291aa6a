// Stand-in for the space server's kernel helpers: a small pool of worker threads.
package com.torvelio.kernel;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Hands each queued object to the consumer on one of its threads: at least minThreads, at most
 * maxThreads, an extra thread ending after idleTime ms without work. When every thread is busy,
 * enqueueBlocked waits for one to be free.
 */
public class WorkingGroup<T> {

    private final IConsumerObject<T> m_consumer;
    private final ThreadPoolExecutor m_pool;

    public WorkingGroup(IConsumerObject<T> consumer, String name, int minThreads, int maxThreads, long idleTime) {
        m_consumer = consumer;
        m_pool = new ThreadPoolExecutor(minThreads, maxThreads, idleTime, TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>(), task -> {
                    Thread thread = new Thread(() -> {
                        try {
                            task.run();
                        } finally {
                            m_consumer.cleanUp();
                        }
                    }, name);
                    thread.setDaemon(true);
                    return thread;
                }, (task, pool) -> {
                    // every thread is busy: wait until one takes the task
                    try {
                        pool.getQueue().put(task);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new RejectedExecutionException(e);
                    }
                });
    }

    /**
     * Starts the minimum number of threads.
     */
    public void start() {
        m_pool.prestartAllCoreThreads();
    }

    public void enqueueBlocked(T obj) {
        m_pool.execute(() -> m_consumer.dispatch(obj));
    }
}
