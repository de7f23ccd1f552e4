/*
 * Holds a download task's id, integer type, title, path, user and object strings.
 */
package com.valravia.weishi.model;

public class DownloadModel {
    public String taskId;
    public int type;
    public String title;
    public String path;
    public String user;
    public String object;
}
