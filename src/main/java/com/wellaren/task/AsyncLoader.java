/*
 * Runs all tasks on one shared daemon thread, so a task waits behind every task started earlier
 * anywhere in the app. status moves to RUNNING in execute and to FINISHED only after onPostExecute
 * has run on the main thread.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task: onPreExecute on the caller's thread, doInBackground off the main thread,
 * then onPostExecute on the main thread. Tasks run one at a time in the order started.
 */
public abstract class AsyncLoader {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * A daemon thread does not keep the JVM alive.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AsyncLoader");
        thread.setDaemon(true);
        return thread;
    });

    public Status status = Status.PENDING;

    /**
     * The params are ignored.
     */
    public final void execute(Void... params) {
        status = Status.RUNNING;
        onPreExecute();
        Handler main = new Handler(Looper.getMainLooper());
        SERIAL.execute(() -> {
            // If this throws, onPostExecute is never posted and status stays RUNNING.
            Object result = doInBackground();
            main.post(() -> {
                onPostExecute(result);
                // Set after the callback, so FINISHED means onPostExecute has completed; the
                // tests' settle waits on exactly this.
                status = Status.FINISHED;
            });
        });
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
