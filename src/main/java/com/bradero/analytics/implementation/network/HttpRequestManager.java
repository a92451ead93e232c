/*
 * Serializes HTTP requests on one daemon thread: queueRequest hands each request to a
 * single-thread executor, which calls run on the requests in the order they were queued, so a slow
 * request delays every request behind it.
 */
package com.bradero.analytics.implementation.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the requests it is handed one after another on its own thread.
 */
public class HttpRequestManager {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpRequestManager");
            // Because the thread is a daemon, a queued or running request does not keep the JVM
            // from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public void queueRequest(final HttpRequest request) {
        // A null request is rejected on the caller's thread, before anything reaches the executor.
        if (request == null) throw new NullPointerException("'request' is null");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.run();
            }
        });
    }
}
