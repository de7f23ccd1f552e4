package com.valravia.android.zenberix_download.download;

import com.valravia.android.zenberix_download.listener.IDLData;
import com.valravia.android.zenberix_download.listener.ProgressListener;
import com.valravia.android.zenberix_download.model.TaskItem;

import java.io.Serializable;

/**
 * A download task of OkDLCore: set up with the builder methods, then started, paused or
 * reconnected; its state is its Progress.
 */
public interface IDLTask {
    IDLTask setDataSource(IDLData data);

    IDLTask userId(String userId);

    IDLTask title(String title);

    IDLTask defSession(String defSession);

    IDLTask isCache(boolean isCache);

    IDLTask playerErrorMsg(String errorMsg);

    IDLTask extra(String extra);

    IDLTask filePath(String fullPath);

    IDLTask register(ProgressListener listener);

    Serializable getExtra();

    String getTag();

    long getCurrentSize();

    long getTotalSize();

    Progress getProgress();

    ProgressListener getProgressListener();

    /**
     * Moves the download of the item with this tag to the page the player needs next.
     */
    void ijkSeekPage(String tag, int page);

    int getCurrentItemPage(TaskItem item);

    void start();

    void pause();

    void reconnect();
}
