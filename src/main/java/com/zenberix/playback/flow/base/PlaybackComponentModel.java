/*
 * Pairs a View contract and a Presenter contract for playback components. The View side lets
 * components reach the hosting screen to show dialogs, switch do-not-disturb, read the current
 * video info or save progress. FlowPlaybackActivity implements it by delegating to its playback
 * view. Presenter adds nothing beyond IPresenter.
 */
package com.zenberix.playback.flow.base;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.zenberix.playback.flow.model.LiveSystemDotData;
import com.zenberix.playback.model.PBDotModel;

public class PlaybackComponentModel {

    public interface View extends BaseView<Presenter> {
        // 子View挂载点
        void addPkBar();

        /**
         * 小点 onShow -> view  的回调
         */
        public void onShowForScreen();

        public void notifyDotStatus(PBDotModel dotModel, LiveSystemDotData cusjsonBean);

        public void saveProgress(IPlaybackParamsWrapper baseInfo);

        void onShowDialogFragment(DialogFragment dialogFragment, String tag);

        void changeDNDStatus(boolean isDND);

        /**
         * Can return null; FlowPlaybackActivity does so when the current params are not an
         * IPlaybackParamsWrapper.
         */
        IPlaybackParamsWrapper getCurrVideoInfo();

        void onBackPressed(IPlaybackParamsWrapper wrapper);

        Context getContext();

        void notifyOpenedRedEnvelope(String str);
    }

    public interface Presenter extends IPresenter {
    }
}
