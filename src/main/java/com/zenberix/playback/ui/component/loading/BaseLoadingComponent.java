package com.zenberix.playback.ui.component.loading;

import android.content.Context;
import android.os.Bundle;

import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

/**
 * The loading layer over the player until playback starts: step 1 of 2 once the player is prepared,
 * step 2 of 2 when it starts. Subclasses draw the steps and dismiss themselves at the last one.
 */
public abstract class BaseLoadingComponent extends BaseComponent {

    public BaseLoadingComponent(Context context) {
        super(context);
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.LOADING_COMPONENT;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        if (eventCode == -99031 && bundle != null) {
            Object status = bundle.getSerializable("serializable_data");
            if (status == PlayerStatus.STATE_PREPARED) {
                showLadingSteps(1, 2);
            } else if (status == PlayerStatus.STATE_STARTED) {
                showLadingSteps(2, 2);
            }
        }
    }

    public abstract void showCacheInfo(String data);

    public abstract void showLadingSteps(int stepNow, int stepTotal);

    protected abstract void dismissLoading();
}
