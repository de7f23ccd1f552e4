/*
 * Callbacks a download task uses to report its life cycle, the finish of each item, info messages
 * and the outcome of fetching its session data.
 */
package com.valravia.android.zenberix_download.listener;

import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.model.SessionInfo;

import java.util.List;

/**
 * A download task's events, delivered on the main thread.
 */
public interface ProgressListener {
    void onDLStart(Progress progress);

    void onDLWaiting(Progress progress);

    void onDLPause(Progress progress);

    void onDLDelete(Progress progress);

    void onDLProgress(Progress progress);

    void onDLFinish(Progress progress);

    void onDLError(Progress progress);

    void onInfo(int type, String msg);

    /**
     * Passes the fetched sessions together with the default session and the task's tag.
     */
    void onFetchDataSuccess(List<SessionInfo> sessionInfos, String defSession, String tag);

    void onFetchDataFailed(String message);

    void onDLItemFinish(String letUUID, String letUrl);
}
