/*
 * Bridges the download core's progress callbacks to one cache listener for a single video.
 * startCache stores the listener, attaches this object to the shared OkDLCore, and starts a cache
 * task keyed by entity number plus user number. Each callback forwards to the listener only while
 * one is set. release detaches from the core and clears the listener, after which callbacks do
 * nothing. onFetchDataSuccess also picks which session to report out of the fetched list.
 */
package com.zenberix.wzzbvideoplayer.cache;

import android.text.TextUtils;

import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.listener.ProgressListener;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.zenberix.wzzbvideoplayer.bean.IVideoParams;
import com.zenberix.wzzbvideoplayer.bean.VideoItem;
import com.zenberix.wzzbvideoplayer.datasource.VideoDataImpl;
import com.zenberix.wzzbvideoplayer.listeners.OnCacheTaskStatusChangeListener;

import java.util.List;

/**
 * 缓存进度监听task
 */

public class CacheProgressTask implements ProgressListener {

    private String userNumber;
    private VideoItem videoItem;
    private OnCacheTaskStatusChangeListener listener;
    private String errorMsg;

    private IVideoParams reqVideoInfo;

    /**
     * The request must not be null, since its user number is read here.
     */
    public CacheProgressTask(IVideoParams reqVideoInfo, String errorMsg) {
        this.reqVideoInfo = reqVideoInfo;
        this.errorMsg = errorMsg;

        this.userNumber = reqVideoInfo.getUserNumber();
        this.videoItem = new VideoItem();
    }

    /**
     * Attaching before the task starts registers this object with the core ahead of anything the
     * task reports. The task id concatenates the two strings; for example, entity "E1" and user
     * "U7" give "E1U7".
     */
    public void startCache(OnCacheTaskStatusChangeListener listener) {
        this.listener = listener;

        OkDLCore.getInstance().attach(this);
        OkDLCore.getInstance().createTask(reqVideoInfo.getEntityNumber() + userNumber)
                .userId(userNumber)
                .isCache(true)
                .playerErrorMsg(errorMsg)
                .setDataSource(new VideoDataImpl(reqVideoInfo))
                .defSession(String.valueOf(reqVideoInfo.getSessionId()))
                .start();
    }

    @Override
    public void onDLStart(Progress progress) {

    }

    @Override
    public void onDLWaiting(Progress progress) {

    }

    @Override
    public void onDLPause(Progress progress) {

    }

    @Override
    public void onDLDelete(Progress progress) {

    }

    @Override
    public void onDLProgress(Progress progress) {
        if (listener != null)
            listener.onCacheProgress(progress);
    }

    /**
     * Completion goes through the same onCacheProgress call as ordinary progress, so the listener
     * can tell the two apart only from the Progress it receives.
     */
    @Override
    public void onDLFinish(Progress progress) {
        if (listener != null)
            listener.onCacheProgress(progress);
    }

    @Override
    public void onDLError(Progress progress) {

    }

    @Override
    public void onInfo(int infoType, String infoMsg) {
        if (listener != null) {
            listener.onInfo(infoType, infoMsg);
        }
    }

    @Override
    public synchronized void onFetchDataSuccess(List<SessionInfo> sessionInfos, String initSession, String cachePath) {
        String session = null;
        SessionInfo sessionInfo = null;

        // With no initSession, the first fetched session becomes the target. With sessions [A, B]
        // and an empty initSession, the target is A's id.
        if (TextUtils.isEmpty(initSession) && !sessionInfos.isEmpty()) {
            session = sessionInfos.get(0).sessionId;
        } else {
            session = initSession;
        }

        // There is no break, so when several sessions share the id, the last one wins.
        for (SessionInfo si : sessionInfos) {
            if (session.equals(si.sessionId)) {
                sessionInfo = si;
            }
        }

        // When initSession names no fetched session, the first entry is used. For example,
        // initSession "X" with sessions [A, B] selects A. With an empty list the selection stays
        // null.
        if (sessionInfo == null && sessionInfos.size() > 0) {
            sessionInfo = sessionInfos.get(0);
        }

        if (listener != null) {
            listener.onFetchDataSuccess(sessionInfos, sessionInfo);
        }
    }

    @Override
    public void onFetchDataFailed(String errorMsg) {
        if (listener != null) {
            listener.onFetchDataFailed(errorMsg);
        }
    }

    @Override
    public void onDLItemFinish(String id, String path) {
        if (listener != null) {
            listener.onItemFinish(id, path);
        }
    }

    /**
     * Call this when done so the shared core stops calling back into this task; later callbacks
     * find no listener.
     */
    public void release() {
        OkDLCore.getInstance().detach(this);
        listener = null;
    }
}
