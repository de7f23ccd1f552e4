/*
 * Builds the flow-style playback screen on top of AbsPlaybackActivity and serves as the View that
 * playback components call back into. On create it watches network changes and shows a warning
 * dialog on each one, requests the knowledge list for the session in the custom params, forwards
 * seek times from the knowledge view model to the video player, and shows a tip when the music
 * stream is quiet. getComponentList returns a new list of components in add order. Most View
 * callbacks pass straight to mPlaybackView and do nothing while it is null.
 */
package com.zenberix.playback.flow;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.valravia.android.zenberix.common.menu.disturb.DisturbViewModel;
import com.valravia.android.zenberix.common.support.network.NetworkState;
import com.valravia.android.zenberix.common.support.tracker.LiveLog;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.buffering.PBBufferingComponent;
import com.zenberix.playback.error.PBErrorComponent;
import com.zenberix.playback.flow.base.IPlaybackParamsWrapper;
import com.zenberix.playback.flow.base.PlaybackComponentModel;
import com.zenberix.playback.flow.component.EyeCareComponent;
import com.zenberix.playback.flow.component.FlowChatComponent;
import com.zenberix.playback.flow.component.FlowControllerComponent;
import com.zenberix.playback.flow.component.InteractiveComponent;
import com.zenberix.playback.flow.knowledge.KnowLedgeViewModel;
import com.zenberix.playback.flow.model.LiveSystemDotData;
import com.zenberix.playback.loading.PBLoadingComponent;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.playback.PlaybackView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.activity.AbsPlaybackActivity;
import com.zenberix.playback.ui.component.custom.CustomComponent;
import com.zenberix.playback.ui.component.log.LogComponent;
import com.zenberix.playback.ui.component.ppt.PPTComponent;
import com.zenberix.playback.ui.component.video.VideoComponent;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlowPlaybackActivity extends AbsPlaybackActivity implements PlaybackComponentModel.View {

    private static final String TAG = "FlowPlaybackActivity";

    protected InteractiveComponent mInteractiveComponent;
    protected FlowControllerComponent mControllerComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveLog.record(TAG, "直播教室 进入回放");
        resisterNetworkObserver();
        CustomParams customParams = mPlaybackView.getCustomInfo();
        // ViewModelProviders scopes the instance to this activity, so the same KnowLedgeViewModel
        // is returned to any caller using this activity as owner.
        KnowLedgeViewModel knowLedgeViewModel = ViewModelProviders.of(this).get(KnowLedgeViewModel.class);
        // The knowledge list is requested only when custom info exists, but the seek observer
        // below is attached in either case.
        if (null != customParams) {
            knowLedgeViewModel.getKnowLedgeList(customParams.entityNumber, customParams.sessionId);
        }
        // The observer is tied to this activity's lifecycle, so each seek value posted while the
        // activity is active goes straight to the current player, and delivery stops on destroy.
        knowLedgeViewModel.getMVideoSeekLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer seekTime) {
                mPlaybackView.getPlayerStatusGetter().getVideoPlayer().seek(seekTime);
            }
        });
        tipStreamVolumeLower();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The provider returns the same activity-scoped instance on each resume, so every resume
        // hands this activity to one shared DisturbViewModel.
        DisturbViewModel disturbViewModel = ViewModelProviders.of(this).get(DisturbViewModel.class);
        disturbViewModel.set(this);
    }

    /**
     * Progress is saved only when the current video params implement IPlaybackParamsWrapper. Any
     * other params type, or a null playback view, exits without saving.
     */
    protected void onExit() {
        super.onExit();
        if (mPlaybackView != null) {
            IVideoInfoParams videoParams = mPlaybackView.getCurrVideoInfoParams();
            if (videoParams instanceof IPlaybackParamsWrapper) {
                saveProgress((IPlaybackParamsWrapper) videoParams);
            }
        }
    }

    @Override
    public void onShowDialogFragment(DialogFragment dialogFragment, String tag) {
        showDialogFragment(dialogFragment, tag);
    }

    @Override
    public void onShowForScreen() {

    }

    /**
     * The wrapper argument is ignored, and the call goes to the activity's own back handling.
     */
    @Override
    public void onBackPressed(IPlaybackParamsWrapper wrapper) {
        onBackPressed();
    }

    @Override
    public void changeDNDStatus(boolean isDND) {
        if (mPlaybackView != null) {
            mPlaybackView.changeDNDStatus(isDND);
        }
    }

    @Override
    public IPlaybackParamsWrapper getCurrVideoInfo() {
        if (mPlaybackView != null) {
            IVideoInfoParams videoParams = mPlaybackView.getCurrVideoInfoParams();
            if(videoParams instanceof IPlaybackParamsWrapper){
                return (IPlaybackParamsWrapper) videoParams;
            }
        }
        return null;
    }

    @Override
    public void notifyOpenedRedEnvelope(String getGoldCode) {
        if (mPlaybackView != null) {
            mPlaybackView.notifyOpenedRedEnvelope(getGoldCode);
        }
    }

    @Override
    public void addPkBar() {

    }

    @Override
    public void notifyDotStatus(PBDotModel dotModel, LiveSystemDotData cusjsonBean) {

    }

    @Override
    protected List<IVideoInfoParams> loadReStoreData() {
        return null;
    }

    @Override
    public void saveProgress(IPlaybackParamsWrapper baseInfo) {
    }

    @Override
    protected void setPlaybackData(List<IVideoInfoParams> videoListData) {

    }

    @Override
    protected void setOnNetworkDetectListener(PlaybackView mPlaybackView) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Each call creates new component instances and reassigns mInteractiveComponent and
     * mControllerComponent. The order in the list is the add order: video first and loading last.
     * The log component is added only when PLAYER_ENV is not PROD. The chat and controller
     * components both receive the same videoComponent instance.
     */
    @Override
    public List<IComponent> getComponentList() {
        mInteractiveComponent = new InteractiveComponent(this);
        List<IComponent> list = new CopyOnWriteArrayList<>();
        //视频
        VideoComponent videoComponent = new VideoComponent(this);
        list.add(videoComponent);
        CustomComponent customComponent = new CustomComponent(this);
        list.add(customComponent);
        list.add(new PBBufferingComponent(this));
        //PPT
        list.add(new PPTComponent(this));
        if(PlayerConstants.PLAYER_ENV != PlayerEnv.PROD){ //仅生产环境不收集日志
            //日志记录
            list.add(new LogComponent(this));
        }
        list.add(new FlowChatComponent(this, videoComponent));//文档、信令、礼物、问答列表
        list.add(mInteractiveComponent);//表情、红包、图文、嘉宾按钮控制
        // Built through the overridable factory and stored in the field at the moment it is added,
        // so mControllerComponent matches the listed instance.
        list.add(mControllerComponent = generateFlowControllerComponent(this, videoComponent));//底部控制栏
        list.add(new EyeCareComponent(this));//护眼view
        list.add(new PBErrorComponent(this));//错误信息提示
        list.add(new PBLoadingComponent(this));//加载提示
        return list;
    }

    /**
     * Subclasses can override this to supply their own controller. The default just wraps the
     * shared video component.
     */
    protected FlowControllerComponent generateFlowControllerComponent(Context context, IComponent videoComponent) {
        return new FlowControllerComponent(context, videoComponent);
    }

    /**
     * 监听网络变化
     */
    private void resisterNetworkObserver() {
        NetworkState networkState = new NetworkState(this);
        // The NetworkState is observed with this activity as lifecycle owner, so every emitted
        // change shows the warning dialog until the activity is destroyed.
        networkState.observe(this, new Observer<NetworkState>() {
            @Override
            public void onChanged(NetworkState networkState) {
                networkState.showNetworkWarningDialog(FlowPlaybackActivity.this);
            }
        });
    }

    private void tipStreamVolumeLower() {
        // The music-stream volume is compared with half the maximum using integer division. With a
        // maximum of 15, half is 7, so volumes 0 to 7 show the tip and 8 does not.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
        int maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (value <= maxValue / 2) {//小于总量的50%
            UIToastUtil.showToast(getContext(), R.string.str_stream_adjust_tip);
        }
    }
}
