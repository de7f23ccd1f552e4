package com.valravia.android.zenberix_download.download;

import com.valravia.android.zenberix_download.base.BaseTask;

/**
 * Runs one task on a download thread; queued, it can be taken back off the queue.
 */
public class DLRunnable implements Runnable {
    private final BaseTask task;

    public DLRunnable(BaseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
