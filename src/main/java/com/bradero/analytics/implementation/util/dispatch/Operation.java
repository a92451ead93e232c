/*
 * Base class for a unit of work run by OperationQueue, with a lifecycle state that only the
 * dispatch package moves forward: Created, then Pending if it is queued before the worker thread
 * is ready, then Sent, Running and Finished. Subclasses provide run().
 */
package com.bradero.analytics.implementation.util.dispatch;

public abstract class Operation implements Runnable {

    /**
     * States are listed in the order an operation passes through them.
     */
    private enum State {
        Created,
        Pending,
        Sent,
        Running,
        Finished
    }

    private State state;

    public Operation() {
        this.state = State.Created;
    }

    public boolean isCreated() {
        return state.equals(State.Created);
    }

    public boolean isPending() {
        return state.equals(State.Pending);
    }
    /**
     * The setters are package-private, so only code in this package changes the state.
     */
    void setPending() {
        this.state = State.Pending;
    }

    public boolean isSent() {
        return state.equals(State.Sent);
    }
    void setSent() {
        this.state = State.Sent;
    }

    public boolean isRunning() {
        return state.equals(State.Running);
    }
    void setRunning() {
        this.state = State.Running;
    }

    public boolean isFinished() {
        return state.equals(State.Finished);
    }
    void setFinished() {
        this.state = State.Finished;
    }

    /**
     * cancelAll uses this to tell an operation that has already started from one that is merely
     * queued.
     */
    public boolean isRunningOrFinished() {
        return isRunning() || isFinished();
    }

}
