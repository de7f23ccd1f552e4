package com.valravia.android.zenberix_download.listener;

import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.model.TaskItem;

import java.io.Serializable;
import java.util.List;

/**
 * Supplies the files of a task when it starts; stored with the task, so it must be serializable.
 */
public interface IDLData extends Serializable {
    List<TaskItem> getDLData(Progress progress, boolean cancelDLAll, FetchDataListener fetchDataListener);
}
