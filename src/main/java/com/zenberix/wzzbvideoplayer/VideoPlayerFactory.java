/*
 * Creates player views and players. createDefaultVideoPlayer gives an unconfigured player, and
 * Builder collects options and applies them in build(). build needs a context, set through
 * setContext or the deprecated two-argument break-point setter. It initializes OkCore with the
 * application context, constructs ZenbeRixVideoPlayerImpl and applies the flags. It then registers
 * the player on the lifecycle and enables break-point memory and user info only when they were
 * requested. convertToDLEnv maps a PlayerEnv to a download deploy type.
 */
package com.zenberix.wzzbvideoplayer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.valravia.android.zenberix_download.download.DLConstants;
import com.valravia.android.zenberix_network.OkCore;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView;

import java.util.List;

/**
 * Builder pattern
 */

public class VideoPlayerFactory {

    public static ZenbeRixPlayerView createPlayerView(Context context) {
        return new ZenbeRixPlayerView(context);
    }

    public static ZenbeRixVideoPlayer createDefaultVideoPlayer() {
        // Built with a null context and none of the Builder options.
        return new ZenbeRixVideoPlayerImpl(null);
    }

    public static class Builder {

        /**
         * Both setters store getApplicationContext() and not the context passed in.
         */
        private Context mContext;
        private Lifecycle lifecycle;
        private PlayerType playerType;
        private boolean supportBackgroundAudio = false;
        private boolean supportLooping = false;
        private boolean supportBreakPointPlay = false;
        private boolean supportStreamingTimestamp = false;
        private boolean disableStatistic = false;
        private List<VideoDefinition> preferredDefinitionList;

        private String userName;
        private String userIdentity;

        public Builder setSupportBackgroundAudio(boolean support) {
            this.supportBackgroundAudio = support;
            return this;
        }

        public Builder setLifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        public Builder setPlayerType(PlayerType type) {
            this.playerType = type;
            return this;
        }

        public Builder disableDataStatistic() {
            disableStatistic = true;
            return this;
        }

        public Builder setSupportLooping(boolean supportLooping) {
            this.supportLooping = supportLooping;
            return this;
        }

        public Builder setSupportStreamingTimestamp(boolean supportStreamingTimestamp) {
            this.supportStreamingTimestamp = supportStreamingTimestamp;
            return this;
        }

        @Deprecated
        public Builder setSupportBreakPointPlay(boolean supportBreakPointPlay,
                                                Context context) {
            this.supportBreakPointPlay = supportBreakPointPlay;
            // A null context throws a NullPointerException here, not later in build.
            this.mContext = context.getApplicationContext();
            return this;
        }

        public Builder setSupportBreakPointPlay(boolean supportBreakPointPlay) {
            this.supportBreakPointPlay = supportBreakPointPlay;
            return this;
        }

        public Builder setPreferredDefinitions(List<VideoDefinition> preferredDefinitions) {
            this.preferredDefinitionList = preferredDefinitions;
            return this;
        }

        public Builder setUserInfo(String userName, String userIdentity) {
            this.userName = userName;
            this.userIdentity = userIdentity;
            return this;
        }

        public Builder setContext(Context context) {
            this.mContext = context.getApplicationContext();
            return this;
        }

        public ZenbeRixVideoPlayer build() {
            // The cast needs getApplicationContext() to return an Application; any other type
            // throws ClassCastException. OkCore is initialized before the player is constructed.
            OkCore.getInstance().init((Application) checkNotNull(mContext,
                    "context == null, please call setContext first.").getApplicationContext());

            ZenbeRixVideoPlayerImpl player = new ZenbeRixVideoPlayerImpl(
                    checkNotNull(mContext, "context == null, please call setContext first."), playerType);
            // These three flags are always passed, so their false defaults reach the player.
            // Statistics and definitions are applied only when they were set.
            player.supportStreamingTimestamp(supportStreamingTimestamp);
            player.supportBackgroundAudio(supportBackgroundAudio);
            player.supportLooping(supportLooping);
            if (disableStatistic) {
                player.disableDataStatistic();
            }
            if (preferredDefinitionList != null) {
                player.setPreferredDefinitions(preferredDefinitionList);
            }
            // The player is a LifecycleObserver, so it receives the events of the given lifecycle.
            if (lifecycle != null) {
                lifecycle.addObserver(player);
            }

            // Break-point memory gets the same application context that the player got.
            if (supportBreakPointPlay) {
                player.enableBreakPointMemory(
                        checkNotNull(mContext, "context == null"));
            }
            // User info is applied when either value is non-empty, so the other value may still be
            // null or empty.
            if (!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(userIdentity)) {
                player.setUserInfo(userName, userIdentity);
            }
            return player;
        }

        private static <T> T checkNotNull(T reference, String errorMessage) {
            if (reference == null) {
                throw new NullPointerException(errorMessage);
            }
            return reference;
        }

        /**
         * TEST and BETA map to Test and Beta, while PROD and any other constant map to Product. A
         * null env throws a NullPointerException from the switch.
         */
        private DLConstants.DLDeployType convertToDLEnv(PlayerEnv env) {
            DLConstants.DLDeployType config;
            switch (env) {
                case TEST:
                    config = DLConstants.DLDeployType.Test;
                    break;
                case BETA:
                    config = DLConstants.DLDeployType.Beta;
                    break;
                case PROD:
                    config = DLConstants.DLDeployType.Product;
                    break;
                default:
                    config = DLConstants.DLDeployType.Product;
            }
            return config;
        }
    }


}
