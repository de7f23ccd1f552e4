package com.valravia.plugins.download;

import java.util.List;

/**
 * Supplies the files of a task when it starts.
 */
public interface OnTaskItemLoader {
    List<TaskItem> getTaskItem();

    int getDefinition();

    String getSuffix();
}
