/*
 * The bar and the player meet through onBind: the bar gets an IPlayer to drive playback, seeking,
 * orientation, rate and definition, and the player pushes duration, position, buffering, play
 * state and orientation back into the BottomView.
 */
package com.zenberix.player.playerview;

/**
 * The player view's bottom controller: progress, duration, play state and orientation.
 */
public interface IPlayerBottomContact {

    interface IPlayer {
        void playVideo();

        void playVideo(int startPosition);

        void pauseVideo();

        void seekVideo(int position);

        boolean isPlaying();

        int getDuration();

        int getCurrentPosition();

        void switchOrientation();

        int getOrientation();

        void setVideoRate(int rate);

        int getVideoRate();

        void setVideoDefinition(int definition);

        int getVideoDefinition();
    }

    interface BottomView {
        void onBind(IPlayer player);

        void setDuration(int duration);

        void setCurrentPosition(int position);

        void onBufferingUpdate(int percent);

        void setIsPlaying(boolean isPlaying);

        void setOrientation(int orientation);

        /**
         * Lets the player turn drag-seeking on the bar on or off.
         */
        void setSeekBarDraggable(boolean draggable);
    }
}
