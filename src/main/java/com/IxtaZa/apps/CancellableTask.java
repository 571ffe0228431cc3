package com.IxtaZa.apps;

/**
 * A background lookup that can be called off. AsyncTask's own cancel(boolean) satisfies it.
 */
interface CancellableTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
