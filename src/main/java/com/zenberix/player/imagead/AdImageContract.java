/*
 * Splits the image ad into two sides. The presenter owns the countdown timer, the head and tail
 * image and jump URLs, and the reporting. The view draws the countdown and shows or hides the jump
 * text, the detail button and the mask when the presenter asks.
 */
package com.zenberix.player.imagead;

import com.zenberix.player.bean.VideoItem;

/**
 * The image ad shown before or after a video: its countdown presenter and its view.
 */
public interface AdImageContract {

    interface AdImagePresenter {
        void startTimer();

        void pauseTimer();

        void resumeTimer();

        void destroyTimer();

        int getAdHeadOrTail();

        String getFrontImageUrl();

        String getFrontJumpUrl();

        String getTailImageUrl();

        String getTailJumpUrl();

        void haboReport(int headOrEnd, int reportType, VideoItem videoItem);

        int getAdType();
    }

    interface AdImageView {
        void onTimeUpdate(long time);

        void onTimeCountdownComplete();

        void showJumpTextView();

        void hideJumpTextView();

        void showCheckDetailButton();

        void hideCheckDetailButton();

        void updateAdMask();
    }
}
