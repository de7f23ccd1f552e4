package com.valravia.hubble.sdk.model;

/**
 * The update check's answer: whether a newer version exists, whether it is forced, its version,
 * notice text and download url.
 */
public class AppUpdateModel {
    public boolean hasUpdate;
    public boolean isForce;
    public String newVersion;
    public String notice;
    public String url;
}
