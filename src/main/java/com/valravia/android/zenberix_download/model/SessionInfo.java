package com.valravia.android.zenberix_download.model;

import java.io.Serializable;

/**
 * One session (before, in or after class) of a cached lesson: its ids, its video and where the
 * files are kept (fileFolder + tag + sessionId).
 */
public class SessionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String tag;
    public String userId;
    public String fileFolder;
    public String sessionId;
    public String classId;
    public String videoId;
    public String partnerId;
    public String videoSignalUrl;
    public String cdn;
    public String url;
    public String suffix;
    public String videoTypeSign;
    public long videoSize;
}
