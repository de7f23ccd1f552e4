/*
 * Callback set for a cache task. It covers progress updates, typed info messages, a data fetch
 * that yields the session list and one session or else an error message, and a finished item's id
 * and path.
 */
package com.zenberix.wzzbvideoplayer.listeners;

import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.model.SessionInfo;

import java.util.List;

public interface OnCacheTaskStatusChangeListener {
    void onCacheProgress(Progress progress);

    void onInfo(int infoType, String infoMsg);

    void onFetchDataSuccess(List<SessionInfo> sessionInfos, SessionInfo sessionInfo);

    void onFetchDataFailed(String errorMsg);

    void onItemFinish(String id, String path);
}
