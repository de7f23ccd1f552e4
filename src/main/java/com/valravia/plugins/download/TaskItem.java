package com.valravia.plugins.download;

import java.io.Serializable;

/**
 * One file of a download task: where it comes from and where it goes. confusion masks its bytes
 * through the task's confusion listener; uncompression unpacks it (tar.gz) after download, and
 * isDeleteZip marks an archive that is replaced by its contents.
 */
public class TaskItem implements Serializable {
    public String url;
    public String path;
    public String md5;
    /** Used instead of asking the server when isSetSize is set. */
    public long size;
    public boolean isSetSize;
    public boolean confusion;
    public boolean uncompression;
    public boolean isDeleteZip;
}
