/*
 * Runs Operations one at a time, in the order they were added, on a single Android HandlerThread
 * that is started on first use. Operations added before the thread's looper is ready wait in
 * pendingOperations. onLooperPrepared sends them once the Handler exists. Each sent operation
 * stays in sentOperations until handleMessage has run it. One mutex guards both lists, the handler
 * and the thread reference. waitUntilAllOperationsAreFinished waits on that mutex until both lists
 * are empty. cancelAllOperations drops every operation not yet started, and stop also quits the
 * thread.
 */
package com.bradero.analytics.implementation.util.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bradero.analytics.implementation.util.Debug;
import com.bradero.analytics.implementation.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OperationQueue {

    /**
     * Used both as the lock and as the monitor that waiters sleep on. The inner thread class
     * shares it.
     */
    private final Object mutex = new Object();
    private OperationThread operationsThread;

    /**
     * The thread is started before its looper exists, so early operations take the pending path in
     * OperationThread.add.
     */
    public void add(Operation operation) {
        synchronized (mutex) {
            if (operationsThread == null) {
                operationsThread = new OperationThread("OperationQueue");
                operationsThread.start();
            }

            operationsThread.add(operation);
        }
    }

    public void cancelAllOperations() {
        synchronized (mutex) {
            if (operationsThread != null) {
                operationsThread.cancelAll();
            }
        }
    }

    /**
     * Holding the mutex here does not block the worker, because wait releases it while sleeping.
     */
    public void waitUntilAllOperationsAreFinished() {
        synchronized (mutex) {
            if (operationsThread != null) {
                operationsThread.waitUntilAllOperationsAreFinished();
            }
        }
    }

    /**
     * Cancelling first drops the queued messages, so an operation that is already running is the
     * only one left when the thread quits.
     */
    public void stop() {
        cancelAllOperations();
        synchronized (mutex) {
            // Quitting ends the thread; a later add starts a new one.
            if (operationsThread != null) {
                operationsThread.quit();
                operationsThread = null;
            }
        }
    }

    private class OperationThread extends HandlerThread implements Handler.Callback {

        /**
         * handleMessage acts only on messages whose what field equals this code.
         */
        private static final int MESSAGE_OPERATION = 0x4b8d722;

        /**
         * Null when nothing is pending. Waiters treat a non-null list as work still to do.
         */
        private List<Operation> pendingOperations;
        /**
         * Operations handed to the Handler that have not completed yet, including the one
         * currently running.
         */
        private List<Operation> sentOperations = new ArrayList<Operation>();

        private Handler handler;

        public OperationThread(String name) {
            super(name);
        }

        /**
         * Runs the operation outside the lock, so add, cancel and wait are not blocked while it
         * executes. An operation that throws is logged and never marked Finished, but it is still
         * removed from sentOperations.
         */
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;
            switch (msg.what) {
            case MESSAGE_OPERATION:
                Operation operation;

                synchronized (mutex) {
                    operation = (Operation) msg.obj;
                    // cancelAll may have dropped it after the looper took its message.
                    if (!sentOperations.contains(operation)) return true;
                    operation.setRunning();
                }

                try {
                    operation.run();
                    operation.setFinished();
                } catch (Exception e) {
                    Log.logException(e, "Exception while running operation");
                }

                synchronized (mutex) {
                    boolean removed = sentOperations.remove(operation);
                    Debug.assertion(removed);
                    // Wakes the waiters once the last sent operation is done. They then check
                    // pendingOperations themselves.
                    if (sentOperations.isEmpty()) {
                        mutex.notifyAll();
                    }
                }
                handled = true;
            }
            return handled;
        }

        @Override
        protected void onLooperPrepared() {
            synchronized (mutex) {
                handler = new Handler(getLooper(), this);

                if (pendingOperations != null) {
                    for (Operation operation : pendingOperations) {
                        sendOperation(operation);
                    }
                    pendingOperations = null;
                }
            }
        }

        /**
         * Before the Handler exists, the operation is marked Pending and held until
         * onLooperPrepared.
         */
        public void add(Operation operation) {
            synchronized (mutex) {
                if (handler != null) {
                    sendOperation(operation);
                } else {
                    if (pendingOperations == null) {
                        pendingOperations = new LinkedList<Operation>();
                    }
                    operation.setPending();
                    pendingOperations.add(operation);
                }
            }
        }

        /**
         * The caller must have a non-null handler. The lock is reentrant, so calls from code that
         * already holds it are fine.
         */
        private void sendOperation(Operation operation) {
            synchronized (mutex) {
                operation.setSent();
                sentOperations.add(operation);
                handler.obtainMessage(MESSAGE_OPERATION, operation).sendToTarget();
            }
        }

        /**
         * Only operations still in the Sent state are dropped. An operation that is already
         * running finishes normally. Walking the list backwards keeps the remaining indices valid
         * as items are removed.
         */
        public void cancelAll() {
            synchronized (mutex) {
                pendingOperations = null;
                if (handler != null) {
                    handler.removeMessages(MESSAGE_OPERATION);

                    for (int i = sentOperations.size() - 1; i >= 0; --i) {
                        Operation operation = sentOperations.get(i);
                        if (operation.isSent()) {
                            sentOperations.remove(i);
                        }
                    }

                    Debug.assertion(sentOperations.isEmpty() ||
                            (sentOperations.size() == 1 && sentOperations.get(0).isRunningOrFinished()));
                }
                // Waiters recheck: with nothing left to run, no handleMessage would wake them.
                mutex.notifyAll();
            }
        }

        /**
         * The loop rechecks both lists after every wakeup, so a wakeup while work remains just
         * waits again.
         */
        public void waitUntilAllOperationsAreFinished() {
            synchronized (mutex) {
                while (sentOperations.size() > 0 || pendingOperations != null) {
                    try {
                        mutex.wait();
                    } catch (InterruptedException e) {
                        // The caller stops waiting, and its thread keeps its interrupt.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

    }

}
