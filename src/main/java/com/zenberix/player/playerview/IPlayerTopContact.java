/*
 * IPlayer gives the bar the current VideoItem and a back-press hook that returns a boolean;
 * TopView takes the title, orientation and a back-click listener.
 */
package com.zenberix.player.playerview;

import android.view.View;

import com.zenberix.player.bean.VideoItem;

/**
 * The player view's top controller: title and orientation.
 */
public interface IPlayerTopContact {

    interface IPlayer {
        boolean onBackPressed();

        VideoItem getVideoItem();
    }

    interface TopView {
        void onBind(IPlayer player);

        void setTitle(String title);

        void setOrientation(int orientation);

        void setOnBackClickListener(View.OnClickListener listener);
    }
}
