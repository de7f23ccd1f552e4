/*
 * Adds a task id, an integer state with a message, two long sizes, and selection and series flags
 * to VideoDownLoadModel.
 */
package com.valravia.weishi.model;

public class DownloadCourseItemModel extends VideoDownLoadModel {
    public String taskId;
    public int state;
    public String stateMsg;
    public long compileSize;
    public long totalSize;
    public boolean isSelect;
    public boolean isSeries;
}
