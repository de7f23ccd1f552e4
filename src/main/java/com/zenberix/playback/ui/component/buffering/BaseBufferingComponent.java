/*
 * Shows or hides a buffering indicator in response to player and component events, and leaves the
 * actual display to subclasses through startBuffering and stopBuffering. The view starts hidden.
 * Player event -99010 or any of four play-request component events start buffering. Player event
 * -99011, or a status event carrying PlayerStatus.STATE_STARTED, stops it.
 */
package com.zenberix.playback.ui.component.buffering;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

public abstract class BaseBufferingComponent extends BaseComponent {

    /**
     * Hides the view at construction, so the indicator stays invisible until the first start
     * event. getView() is read right after super(context), so the view has to exist by then.
     */
    public BaseBufferingComponent(Context context) {
        super(context);
        View view = getView();
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.BUFFERING_COMPONENT;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -99011:
                stopBuffering();
                break;
            case -99010:
                startBuffering();
                break;
            case -99031:
                //主要判断是否开始播放
                if (bundle.getSerializable("serializable_data") instanceof PlayerStatus) {
                    PlayerStatus status = (PlayerStatus) bundle.getSerializable("serializable_data");
                    if (status == PlayerStatus.STATE_STARTED) {
                        stopBuffering();
                    }
                }
                break;
        }
    }


    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_PRE:
            case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SELECT:
            case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SESSION:
            case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_NEXT:
                startBuffering();
                break;
        }
    }

    protected abstract void stopBuffering();

    protected abstract void startBuffering();

}
