package com.dralania.liveback.ui.listener;

import android.app.Activity;

import com.dralania.liveback.ui.model.LiveBackCourse;
import com.dralania.liveback.ui.model.LiveBackItem;

/**
 * The host hears what is played, where it stopped and when the list is done.
 */
public interface LiveBackPlayListener {
    void onWillPlay(LiveBackItem item);

    void onSavePlayHistory(LiveBackCourse course, LiveBackItem item, int position, int duration);

    void onVideoListComplete(Activity activity);
}
