/*
 * Loading screen shown while entering a live room. init binds the views, starts the frame and SVGA
 * animations, and calls LiveSDK.enterRoom with values taken from the presenter. It passes the
 * presenter's launch listener, so progress returns through this View's callbacks. Each progress
 * line is appended to a log text view that appears on long-press, and each finished step brightens
 * its matching step views by tag. setPresenter must be called before init; otherwise init returns
 * without binding anything or entering the room.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.loading;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.util.Precondition;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.valravia.android.zenberix_basesdk.util.SVGALoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;

/**
 * 默认直播间loading界面
 */

public class AvatarLoadingFragment extends BaseFragment implements AvatarLoadingContract.View {
    public static final String TAG =AvatarLoadingFragment.class.getSimpleName();

    private TextView loadingLogTv;

    private AppCompatImageView animatorDrawable;
    private SVGAImageView grassSvgaImageView;
    private AppCompatImageView loadingBackIv;
    private LinearLayout processContainer;
    private TextView loadingSwitchTipTv;
    private SpannableStringBuilder switchTipSpanBuilder;

    /**
     * Grows for the fragment's lifetime; every log call appends one line and re-sets the whole
     * text.
     */
    private StringBuilder logBuilder=new StringBuilder("");

    /**
     * Each entry is both a substring looked for in finished-step messages and the tag of a step
     * view in processContainer. The same tag plus the 下一步 suffix names the view that follows that
     * step.
     */
    private String [] tagList=new String[]{
      "检测网络","获取课程信息","正在连接老师音视频"
    };

    private AvatarLoadingContract.Presenter presenter;

    @Override
    public void setPresenter(AvatarLoadingContract.Presenter presenter) {
        super.setBasePresenter(presenter);
        this.presenter=presenter;
    }

    /**
     * Last totalSteps received, reused by videoInitSuccess to report every step complete.
     */
    private int mTotalSteps;

    /**
     * showLoadingSteps only stores the total, so this changes nothing visible before forwarding to
     * the presenter.
     */
    public void videoInitSuccess(){
        showLoadingSteps(mTotalSteps,mTotalSteps);
        presenter.videoInitSuccess();
    }

    @Override
    public int getLayoutId() {
         return R.layout.layout_avatar_live_room_loading;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        if (presenter==null){
            return;
        }

        Precondition.checkNotNull(presenter);

        loadingLogTv=(TextView)$.id(R.id.avatar_live_room_loading_log).view();
        grassSvgaImageView=(SVGAImageView)$.id(R.id.avatar_live_room_loading_grass).view();
        loadingBackIv=(AppCompatImageView)$.id(R.id.avatar_live_room_loading_exit).view();
        processContainer=(LinearLayout)$.id(R.id.avatar_live_room_loading_process_container).view();
        loadingSwitchTipTv=(TextView)$.id(R.id.avatar_live_room_loading_switch_tip).view();
        animatorDrawable=(AppCompatImageView)$.id(R.id.avatar_live_room_loading_tutu).view();
        // The resource must be an animation-list, because the cast to AnimationDrawable below
        // depends on it.
        animatorDrawable.setImageResource(R.drawable.animator_avatar_loading_tutu);
        // A long press on the animation reveals the otherwise hidden progress log.
        animatorDrawable.setOnLongClickListener(view -> {
            loadingLogTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(loadingLogTv, View.VISIBLE);
            return true;
        });
        AnimationDrawable drawable=(AnimationDrawable)animatorDrawable.getDrawable();
        drawable.start();

        // The presenter toggles TCP/UDP and rearms its timer, so the hidden tip can reappear
        // later.
        loadingSwitchTipTv.setOnClickListener(view->{
            VdsAgent.lambdaOnClick(view);
            presenter.switchDownLinkType();
            loadingSwitchTipTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(loadingSwitchTipTv, View.GONE);
        });

        Bundle args = getArguments();
        if (args != null) {
            // The logo defaults to visible when the argument or the whole bundle is absent.
            boolean show = args.getBoolean("show_tech_support",true);
            setTechSupportVisibility(show);
        }else{
            setTechSupportVisibility(true);
        }
        // 进入直播间，启动进度通过 launchListener 回调
        LiveRoom liveRoom=LiveSDK.enterRoom(
                getActivity(),
                presenter.getRoomId(),
                presenter.getUser().getNumber(),
                presenter.getUser().getName(),
                presenter.getUser().getActualName(),
                presenter.getUser().getType(),
                presenter.getUser().getAvatar(),
                presenter.getSign(),
                presenter.getPartnerId(),
                presenter.getLaunchListener());
        // The presenter passes this room to its router without a null check, so setRouter must
        // already have been called on it.
        presenter.setLiveRoom(liveRoom);

        loadingBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (presenter!=null){
                    presenter.back();
                }
            }
        });

        // The grass animation is loaded by a name kept in a string resource.
        SVGALoader
                .getInstance()
                .loadSVGA(getContext(),
                        getResources().getString(R.string.avatar_live_room_loading_grass),
                        grassSvgaImageView
                );

    }

    /**
     * completeSteps is ignored; only the total is kept.
     */
    public void showLoadingSteps(int completeSteps,int totalSteps) {
        mTotalSteps = totalSteps;
    }

    @Override
    public void setTechSupportVisibility(boolean visibility) {
        // invisible rather than gone keeps the logo's space in the layout.
        if (visibility){
            $.id(R.id.avatar_live_room_loading_logo).visible();
        }else{
            $.id(R.id.avatar_live_room_loading_logo).invisible();
        }
    }

    @Override
    public void itemStart(String msg) {
        showLoadingLogTv(msg);
    }

    @Override
    public void itemFinish(String msg) {
        // The success suffix is appended before matching, so tags are searched in the combined
        // text.
        String text=msg+getString(R.string.live_loading_log_success);
        showLoadingLogTv(text);
        setProcessAlpha(text);
    }

    /**
     * Only the first tag contained in the text is used. For example, a finished message containing
     * 获取课程信息 raises that step view and 获取课程信息下一步 to full opacity. Text matching no tag changes
     * nothing, and a missing view is skipped.
     */
    private void setProcessAlpha(String text) {
        for (String tag:tagList){
            if (text.contains(tag)){
                View stepView=processContainer.findViewWithTag(tag);
                if (stepView!=null){
                    stepView.setAlpha(1f);
                }
                View nextStepView=processContainer.findViewWithTag(tag+"下一步");
                if (nextStepView!=null){
                    nextStepView.setAlpha(1f);
                }
                break;
            }
        }
    }

    @Override
    public void launchFailed(String msg) {
        showLoadingLogTv(msg+getString(R.string.live_loading_log_failed));
    }

    @Override
    public void launchReconnect(String msg, int times) {
        // The reconnect count is not shown; only the message and a suffix are logged.
        showLoadingLogTv(msg+getString(R.string.live_loading_log_reconnect));
    }

    @Override
    public void launchFinish(String msg) {
        showLoadingLogTv(msg + getString(R.string.live_loading_log_success));
        // Adds a log line for the stage that follows launch.
        showLoadingLogTv("正在连接老师音视频...");

        // Every child except the last is made opaque. With 5 children, indexes 0 to 3 change and
        // index 4 is left as it was.
        int count=processContainer.getChildCount()-1;
        for (int i=0;i<count;i++){
            View processItemView=processContainer.getChildAt(i);
            processItemView.setAlpha(1f);
        }

    }

    @Override
    public void showLaunchError(LPError error) {

    }

    @Override
    public void showSwitchDownLink() {
        loadingSwitchTipTv.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(loadingSwitchTipTv, View.VISIBLE);
        String switchTip=getResources().getString(R.string.live_loading_switch_tip);
        switchTipSpanBuilder=new SpannableStringBuilder(switchTip);
        ForegroundColorSpan redColorSpan=new ForegroundColorSpan(getResources().getColor(R.color.live_red_text));
        // The red span runs from character 9 to the end. The tip string must have at least 9
        // characters, or setSpan throws.
        switchTipSpanBuilder.setSpan(redColorSpan,9,switchTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        loadingSwitchTipTv.setText(switchTipSpanBuilder);
    }

    @Override
    public void showLoadingStart(String msg) {

    }

    @Override
    public void showLoadingFinish(String msg) {

    }

    /**
     * Needs init to have bound loadingLogTv.
     */
    public void showLoadingLogTv(String log) {
        logBuilder.append(log).append("\n");
        loadingLogTv.setText(logBuilder.toString());
    }
}
