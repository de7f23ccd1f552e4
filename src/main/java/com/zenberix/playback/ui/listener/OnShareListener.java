package com.zenberix.playback.ui.listener;

import android.content.Context;

import java.util.List;

/**
 * The host names the share targets and shares to the one picked.
 */
public interface OnShareListener {
    List<Integer> getShareList();

    void onShareClicked(Context context, int shareType);
}
