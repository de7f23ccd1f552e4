/*
 * Runs one callback's background part in a ReAsyncTask and then its main part in the task's
 * post-execute step. This order means runInMain sees any work that runInBackground finished.
 */
package com.baijiahulian.android.base.utils;

/**
 * 在子线程中执行一些事件，在UI线程中执行一些事件
 */

public class DispatchAsync {

    public interface DispatchRunnable {
        void runInBackground();

        void runInMain();
    }

    public static void dispatchAsync(DispatchRunnable disPatchRunnable) {
        new DispatchAsyncTask().execute(disPatchRunnable);
    }

    private static final class DispatchAsyncTask extends ReAsyncTask<DispatchRunnable, Void, DispatchRunnable> {

        @Override
        protected DispatchRunnable doInBackground(DispatchRunnable... params) {
            // Only the first runnable is used. With none, null is returned and onPostExecute skips
            // runInMain.
            if (params == null || params.length == 0) {
                return null;
            }
            DispatchRunnable disPatchRunnable = params[0];
            disPatchRunnable.runInBackground();

            return disPatchRunnable;
        }

        @Override
        protected void onPostExecute(DispatchRunnable disPatchRunnable) {
            if (disPatchRunnable != null) {
                disPatchRunnable.runInMain();
            }
        }
    }
}
