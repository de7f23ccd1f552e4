/*
 * The player view drives a CenterView through its show, hide and slide methods, and the view acts
 * back on the player through the IPlayer it receives in onBind.
 */
package com.zenberix.player.playerview;

import com.zenberix.player.bean.VideoItem;

/**
 * The player view's center controller: loading, errors, warnings, the gesture slides and the
 * definition.
 */
public interface IPlayerCenterContact {

    interface IPlayer {
        boolean hasNext();

        void onPlaySection(int index);

        void hideTopAndBottom();

        void showTopAndBottom();

        boolean isPlayLocalVideo();

        void setEnableNetWatcher(boolean enableNetWatcher);
    }

    interface CenterView {
        void onBind(IPlayer player);

        boolean onBackTouch();

        boolean isDialogShowing();

        void showLoading(String msg);

        void dismissLoading();

        /**
         * There are two ways to report an error: a pair of integer codes, or one code with a
         * message text.
         */
        void showError(int what, int extra);

        void showError(int code, String message);

        void showWarning(String message);

        void showProgressSlide(int progress);

        /**
         * Volume comes with a percent as well, while brightness and progress each take a single
         * value.
         */
        void showVolumeSlide(int volume, int percent);

        void showBrightnessSlide(int brightness);

        void onShow();

        void onHide();

        void onVideoInfoLoaded(VideoItem item);

        void updateDefinition();

        void setOrientation(int orientation);
    }
}
