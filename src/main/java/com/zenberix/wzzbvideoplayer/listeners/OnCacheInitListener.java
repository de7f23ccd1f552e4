/*
 * Callback taking a list of SessionInfo models together with a vid string.
 */
package com.zenberix.wzzbvideoplayer.listeners;

import com.valravia.android.zenberix_download.model.SessionInfo;

import java.util.List;

public interface OnCacheInitListener {
    void onCacheInit(List<SessionInfo> list, String vid);
}
