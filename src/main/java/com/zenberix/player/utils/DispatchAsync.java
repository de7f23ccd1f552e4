/*
 * Runs a caller's two-step job through a BJAsyncTask: runInBackground is called from
 * doInBackground, and the same runnable, returned as the task result, reaches onPostExecute, where
 * runInMain is called.
 */
package com.zenberix.player.utils;

/**
 * 全局异步执行操作类
 */
public class DispatchAsync {

    /**
     * 调度异步执行耗时逻辑和主线程
     * @param runnable
     */
    public static void dispatchAsync(DispatchRunnable runnable) {
        new DispatchAsyncTask().execute(runnable);
    }

    /**
     * 同时执行异步和主线程的接口
     */
    public interface DispatchRunnable {
        void runInBackground();
        void runInMain();
    }

    /**
     * 简单的异步执行的接口也可以，默认方法为空
     */
    public static abstract class SimpleDispatchRunnable implements DispatchRunnable {

        /**
         * Gives runInBackground an empty body, so subclasses only need to supply runInMain.
         */
        @Override
        public void runInBackground() {
        }
    }


    /**
     * 异步执行task
     */
    private static final class DispatchAsyncTask extends BJAsyncTask<DispatchRunnable, Void, DispatchRunnable> {

        @Override
        protected DispatchRunnable doInBackground(DispatchRunnable... params) {
            DispatchRunnable runnable = null;
            // Only the first runnable is used; with none, null is returned and onPostExecute skips
            // runInMain.
            if (params != null && params.length != 0) {
                runnable = params[0];
                runnable.runInBackground();
            }

            return runnable;
        }

        @Override
        protected void onPostExecute(DispatchRunnable disPatchRunnable) {
            if (disPatchRunnable != null) {
                disPatchRunnable.runInMain();
            }
        }
    }
}
