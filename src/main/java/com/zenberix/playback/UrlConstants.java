/*
 * Holds three base hosts and one relative path used to fetch the knowledge points of a playback.
 */
package com.zenberix.playback;

public class UrlConstants {

    public static final String[] KNOWLEDGE_URL = new String[]{"https://test-interactive.example", "https://beta2-interactive.example", "https://interactive.example"};

    /*
        知识点获取
    */
    public static final String GET_KNOWLEDGE_URL = "/coursewareManage/mis/playbackManagement/listPlaybackPoint";
}
