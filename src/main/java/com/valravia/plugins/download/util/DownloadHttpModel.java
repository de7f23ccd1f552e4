package com.valravia.plugins.download.util;

/**
 * Where a download url ends up after redirects, and the answer's code there.
 */
public class DownloadHttpModel {
    public int responseCode;
    public String url;
}
