/*
 * Runs doInBackground on a worker thread and posts its result to the main thread's handler, where
 * onPostExecute receives it.
 */
package com.baijiahulian.android.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * AsyncTask on a shared thread pool: doInBackground on a worker, onPostExecute on the main
 * thread.
 */
public abstract class ReAsyncTask<Params, Progress, Result> {
    /**
     * A cached pool starts a new thread whenever none is idle, so tasks do not wait behind each
     * other.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final ReAsyncTask<Params, Progress, Result> execute(final Params... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, nothing is posted and onPostExecute is not called.
                final Result result = doInBackground(params);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns at once, before the work has run.
        return this;
    }
}
