/*
 * Declares both sides of the audio panel. The view receives row insert, change and remove
 * positions plus a user count. The presenter serves the row list, per-user volume streams and
 * stage toggles.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

import io.reactivex.Flowable;

interface AudioPanelContract {
    interface View extends BaseView<AudioPanelContract.Presenter> {

        void notifySpeakerAdd(int position);

        void notifySpeakerChange(int position);

        void notifySpeakerRemove(int position);

        void notifyUserCountChange(int userCount);
    }

    interface Presenter extends BasePresenter {

        int getAudioSpeakerCount();

        AudioSpeakerItem getAudioSpeaker(int position);

        Flowable<Integer> getFlowableOfUserVolumeChange(String userId);

        void setSpeakersStage(boolean isStageOn, String userId);
    }
}
