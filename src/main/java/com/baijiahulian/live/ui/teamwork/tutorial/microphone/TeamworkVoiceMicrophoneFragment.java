/*
 * Shows the voice mic-up panel of a teamwork tutorial room and lets the local student raise a
 * hand, wait in a queue and go on the mic. The presenter pushes room events into the
 * MicUpContract.View callbacks. Those callbacks update two flags, isApplyUp (hand raised) and
 * isMicUp (connected). updateUserState and updateOrder then redraw the avatar, titles and queue
 * text from those flags. The wait view's select changes run the other way, calling requestMicroll
 * or requestMicrophoneCancel on the presenter. A toggle button slides the list of online speakers
 * in and out with one reused translationX animator.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.microphone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.micpresenter.MicUpContract;
import com.baijiahulian.live.ui.microphone.MicHelper;
import com.baijiahulian.live.ui.microphone.MicVoicesOnlineViewController;
import com.baijiahulian.live.ui.utils.DisplayUtils;
import com.baijiahulian.live.ui.viewsupport.MicVolumeView;
import com.baijiahulian.live.ui.viewsupport.MicrollWaitView;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Needs setPresenter before init runs. Otherwise the online-users controller gets no group,
 * sub-class, player or client-type data, and later calls that read mPresenter without a check
 * would fail.
 */
public class TeamworkVoiceMicrophoneFragment extends BaseFragment implements MicUpContract.View {
    public static final String TAG = TeamworkVoiceMicrophoneFragment.class.getSimpleName();
    /**
     * Never read after initViews; the content position comes from the layout params of
     * mMicrophoneContent instead.
     */
    private ViewGroup mMarginLeft;
    private RelativeLayout mMicrophoneContent;
    private LinearLayout mOnlineUsersView;
    private ImageView mSwitch;

    private Map<String, AtomicBoolean> mClickableWithKey = new ConcurrentHashMap<>();
    private MicVoicesOnlineViewController mOnlineUsersViewController;
    private MicUpContract.Presenter mPresenter;

    private final Handler mHandler = new Handler();

    private View mMicrophoneLeftIcon;
    private ImageView mSelfIconView;
    private MicVolumeView mSelfIconHalo;
    private TextView mMicrophoneTitle;
    private TextView mMicrophoneSummary;
    private TextView mExtraTitle;
    private View mMOnlineContentLayout;
    /**
     * Shared by expand and shrink, and created lazily by getTranslationXAnim.
     */
    private ObjectAnimator mTranslationXAnim;
    /**
     * Bundle key read in setMicLayoutWidth for the left margin of the content view in pixels; 0 or
     * absent means no margin.
     */
    public static final String LEFT_MARGIN = "leftMargin";
    /**
     * Bundle key for the content width in pixels; 0 or absent makes the content MATCH_PARENT.
     */
    public static final String VIEW_WIDTH = "viewWidth";
    private MicrollWaitView microllWaitView;
    private HorizontalScrollView onlineVoiceSl;
    /**
     * True only while the local user is connected on the mic. initRecordingView sets it, and
     * microllDown and onStop clear it.
     */
    private boolean isMicUp;
    /**
     * True from a permitted hand-raise request until cancel, a successful connect, mic down or
     * stop. microllSuccess uses it to tell whether a pick answers this user's own request.
     */
    private boolean isApplyUp = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_teamwork_microphone_voice;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();

        // The controller owns the row of online speaker views, so every media callback below
        // forwards to it after init has run.
        mOnlineUsersViewController = new MicVoicesOnlineViewController(getContext(), mOnlineUsersView);
        if (mPresenter != null)
            mOnlineUsersViewController.setGroupModel(mPresenter.getGroupMap(), mPresenter.getRoomParam(), mPresenter.isParentRoom());
        if (mPresenter != null) {
            mOnlineUsersViewController.setSubClassInfo(mPresenter.getSubClassInfos());
            mOnlineUsersViewController.setPlayer(mPresenter);
            mOnlineUsersViewController.setClientType(mPresenter.getClientType());
        }

        setMicLayoutWidth();
        initListeners();
        supportSkinChanged();
    }

    private void initViews() {
        mMOnlineContentLayout = view.findViewById(R.id.microphone_online_content);
        mMarginLeft = (ViewGroup) view.findViewById(R.id.microphone_adapter_margin_left);
        mMicrophoneContent = (RelativeLayout) view.findViewById(R.id.microphone_content_view);
        mOnlineUsersView = (LinearLayout) view.findViewById(R.id.microphone_online_info);
        mMicrophoneLeftIcon = view.findViewById(R.id.microphone_keep_icon_content);
        mSelfIconView = (ImageView) view.findViewById(R.id.microphone_self_icon);
        mSelfIconHalo = (MicVolumeView) view.findViewById(R.id.microphone_self_icon_halo);
        mMicrophoneTitle = (TextView) view.findViewById(R.id.microphone_title);
        mMicrophoneSummary = (TextView) view.findViewById(R.id.microphone_summary);
        mExtraTitle = (TextView) view.findViewById(R.id.microphone_extra_title);
        mSwitch = (ImageView) view.findViewById(R.id.microphone_content_switch_btn);
        microllWaitView = (MicrollWaitView) view.findViewById(R.id.microphone_waiting_mwv);
        onlineVoiceSl = (HorizontalScrollView) view.findViewById(R.id.online_voice_scrollview);
    }

    @Override
    public void mediaNew(IMediaModel media) {
        // Media callbacks arriving before init would hit a null controller, because it is only
        // created in init.
        mOnlineUsersViewController.addView(media);
    }

    @Override
    public void mediaClose(IMediaModel media) {
        if (media == null) return;
        mOnlineUsersViewController.removeView(media);
    }

    @Override
    public void mediaChange(IMediaModel media) {
        mOnlineUsersViewController.updateViewView(media);
    }

    @Override
    public void microllChange(boolean isPublish, boolean isFull) {

    }

    @Override
    public void initMediaList(List<IMediaModel> medias) {
        mOnlineUsersViewController.addView(medias);
    }

    @Override
    public void videoRenderComplete(String userNumber) {

    }

    @Override
    public void microllApply(LPResRoomMicrollApplyModel roomMicrollApplyModel) {
        if (mPresenter != null) {
            mPresenter.goldCoinsIncrease(1, 1);
        }
        // An order from 1 to 99 is turned into the number of people ahead, which is order minus
        // one; for example, order 5 shows "4". Any other order shows "99+". The total passed on is
        // 0.
        String order = roomMicrollApplyModel.order > 0 && roomMicrollApplyModel.order <= 99 ? String.valueOf(roomMicrollApplyModel.order - 1) : "99+";
        updateOrder(order, 0);
    }

    @Override
    public void microllOrderUpdate(LPResRoomMicrollOrderUpdate lpResRoomMicrollOrderUpdate) {
        if (lpResRoomMicrollOrderUpdate == null) return;
        String order = lpResRoomMicrollOrderUpdate.order > 0 && lpResRoomMicrollOrderUpdate.order <= 99 ? String.valueOf(lpResRoomMicrollOrderUpdate.order - 1) : "99+";
        // Same order mapping as microllApply, but the server's total is passed on, so the
        // not-yet-applied summary can show the queue size.
        updateOrder(order, lpResRoomMicrollOrderUpdate.total);
    }

    @Override
    public void microllSuccess(LPResRoomMicrollPickModel lpResRoomMicrollPickModel) {
        if (!isApplyUp) {
            if (mPresenter != null) {
                mPresenter.requestMicrollPick(2);
                microllWaitView.reset();
                return;
            }
        }

        initRecordingView();
        if (mPresenter != null) {
            mPresenter.goldCoinsIncrease(1, 2);
        }
        updateUserState();
    }

    @Override
    public void microllDown() {
        isApplyUp = false;
        isMicUp = false;
        if (mPresenter != null) {
            mPresenter.detachAudio();
            mPresenter.mediaStopPublish();
        }
        // The hint is only shown while the fragment is attached to its activity.
        if (isAdded()) {
            showMicrophoneHint("连麦结束");
        }
        updateUserState();
    }

    /**
     * Publishes and attaches audio only when the wait view is still selected, which means the user
     * has not withdrawn the hand. The pick reply is then 0 if the user accepts or 2 if not. This
     * line dereferences mPresenter with no null check.
     */
    @Override
    public void initRecordingView() {
        if (microllWaitView.isSelected()) {
            if (mPresenter != null) {
                mPresenter.mediaPublish();
                mPresenter.attachAudio();
                showMicrophoneHint("连麦成功");
                isApplyUp = false;
                isMicUp = true;
            }
        }

        mPresenter.requestMicrollPick(!microllWaitView.isSelected() ? 2 : 0);
    }

    @Override
    public void checkPermissionFailed() {
        microllWaitView.reset();
    }

    @Override
    public void microllSuccessNotice(LPResRoomMicrollPickModel data) {
        // The hint is shown only for picks of other students (studentNum differs from the current
        // user's number) whose mode is 1.
        if (!data.studentNum.equals(mPresenter.getCurrentUser().getUser().getNumber())) {
            if (data.mode == 1) {
                showMicrophoneHint("随机连麦");
            }
        }
    }

    @Override
    public void requestMicroll() {
        // Nothing happens, and isApplyUp stays false, when there is no presenter or the mic
        // permission check fails.
        if (mPresenter != null && mPresenter.checkMicPermission()) {
            isApplyUp = true;
            // Passes isContinueStudent only when the whole roomParam to lPExtraInfo to
            // chatExtension chain is non-null, otherwise -1.
            if (mPresenter.getRoomParam() != null && mPresenter.getRoomParam().lPExtraInfo != null && mPresenter.getRoomParam().lPExtraInfo.chatExtension != null) {
                mPresenter.requestMicrollApply(mPresenter.getRoomParam().lPExtraInfo.chatExtension.isContinueStudent);
            } else {
                mPresenter.requestMicrollApply(-1);
            }
        }
    }

    private void initListeners() {
        mSwitch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // A selected switch means the list is collapsed, so a click expands it
                        // when selected and shrinks it otherwise. The switch and the content
                        // layout then both flip their selected state so they stay in step.
                        boolean isSwitchSelected = mSwitch.isSelected();
                        if (isSwitchSelected)
                            expand();
                        else shrink();

                        mSwitch.setSelected(!isSwitchSelected);
                        mMOnlineContentLayout.setSelected(!isSwitchSelected);
                    }
                }
        );

        microllWaitView.setOnSelectStateChangeListener(new MicrollWaitView.OnSelectStateChangeListener() {
            @Override
            public void selectStateChange(MicrollWaitView.SelectState selectState) {
                switch (selectState) {
                    case REQUEST_MICROLL:
                        requestMicroll();
                        break;
                    case CANCEL_MICROLL:
                        requestMicrophoneCancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * changeSkin的实现比较简单粗暴，主要针对控件的颜色
     */
    private void supportSkinChanged() {
        // Reads both halo colours from SkinManager once at init, so a later skin change does not
        // recolour the halo.
        mSelfIconHalo.setPaintColor(SkinManager.getInstance().getColor(R.color.live_sk_voice_speak_other_mic_below_shake_color), SkinManager.getInstance().getColor(R.color.live_sk_voice_speak_other_mic_shake_color));
    }

    @Override
    public void onStop() {
        // Treats leaving the screen like mic down: both flags are cleared, media stops, and the UI
        // is redrawn as off-mic before the base class stops.
        isMicUp = isApplyUp = false;
        if (mPresenter != null) {
            mPresenter.mediaOnStop();
            mPresenter.mediaStopPublish();
        }
        updateUserState();
        super.onStop();
    }

    private void setMicLayoutWidth() {
        // Without arguments the layout from XML is kept unchanged.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        int leftMargin = bundle.getInt(LEFT_MARGIN), viewWidth = bundle.getInt(VIEW_WIDTH);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMicrophoneContent.getLayoutParams();
        layoutParams.leftMargin = leftMargin != 0 ? leftMargin : 0;
        layoutParams.width = viewWidth != 0 ? viewWidth : RelativeLayout.LayoutParams.MATCH_PARENT;
        // "bottom_margin" has no constant and defaults to 0 when absent.
        layoutParams.bottomMargin = bundle.getInt("bottom_margin", 0);
        mMicrophoneContent.setLayoutParams(layoutParams);
    }

    private void showMicrophoneHint(String hint) {
        if (mPresenter != null) {
            mPresenter.showMicrophoneHint(hint);
        }
    }

    private void requestMicrophoneCancel() {
        isApplyUp = false;
        if (mPresenter != null) {
            mPresenter.detachAudio();
            mPresenter.requestMicrollApplyCancel();
        }
    }

    private void expand() {
        if (mMOnlineContentLayout == null) {
            return;
        }
        ObjectAnimator animator = getTranslationXAnim();
        animator.setTarget(mMOnlineContentLayout);
        // Animates from the current offset back to 0, so expanding from a part-way shrink starts
        // where that shrink was cancelled.
        animator.setFloatValues(mMOnlineContentLayout.getTranslationX(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

        });
        onlineVoiceSl.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(onlineVoiceSl, View.VISIBLE);
        animator.start();

    }

    private void shrink() {
        if (mMOnlineContentLayout == null) {
            return;
        }

        // Width kept visible after shrinking is the switch plus the left icon plus 20dp of
        // padding. For example, a 40px switch, a 60px icon and 20dp at density 2 give 40 + 60 + 40
        // = 140. That moves the layout to 140 - right, so 140px stay on screen. Views not yet
        // measured report 0, and then no padding is added.
        int switchBtnWidth = mSwitch == null ? 0 : mSwitch.getMeasuredWidth();
        int marginWidth = switchBtnWidth + (mMicrophoneLeftIcon == null ? 0 : mMicrophoneLeftIcon.getMeasuredWidth());
        int elseWidth = marginWidth > 0 ? marginWidth + DisplayUtils.dip2px(mContext, 20) : marginWidth;
        ObjectAnimator animator = getTranslationXAnim();
        animator.setTarget(mMOnlineContentLayout);
        animator.setFloatValues(0, -mMOnlineContentLayout.getRight() + elseWidth);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        // The scroll view is hidden at once, before the slide ends, while expand shows it before
        // its slide starts.
        onlineVoiceSl.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(onlineVoiceSl, View.INVISIBLE);
        animator.start();

    }

    /**
     * Each call returns the same animator after resetAnim. Because of that, a new toggle cancels
     * any slide still running, and listeners added by earlier expand or shrink calls do not pile
     * up.
     */
    private ObjectAnimator getTranslationXAnim() {
        if (mTranslationXAnim != null) {
            resetAnim();
            return mTranslationXAnim;
        }
        mTranslationXAnim = new ObjectAnimator();
        mTranslationXAnim.setPropertyName("translationX");
        // Both directions last 200 ms.
        mTranslationXAnim.setDuration(200);
        return mTranslationXAnim;
    }

    private void resetAnim() {
        if (mTranslationXAnim != null) {
            if (mTranslationXAnim.isRunning()) {
                mTranslationXAnim.cancel();
            }
            // Without these removals, every toggle would add one more listener to the shared
            // animator.
            mTranslationXAnim.removeAllListeners();
            mTranslationXAnim.removeAllUpdateListeners();
        }
    }

    /**
     * Does nothing without a presenter, so calls made before setPresenter leave the views as
     * inflated.
     */
    private void updateUserState() {

        if (mPresenter == null) {
            return;
        }
        //如果用户未上麦，那么根据排麦状态，显示显示麦克风相关icon
        if (!isMicUp) {
            mSelfIconView.setVisibility(View.GONE);
            mSelfIconHalo.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mSelfIconHalo, View.GONE);

            microllWaitView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(microllWaitView, View.VISIBLE);
            mExtraTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mExtraTitle, View.GONE);
            mMicrophoneSummary.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mMicrophoneSummary, View.VISIBLE);
        } else {
            mMicrophoneSummary.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mMicrophoneSummary, View.GONE);
            // On mic, the queue widgets are swapped for the user's round avatar and the group
            // teacher label. The wait view is reset so that it starts unselected the next time the
            // user is off the mic.
            updateSelfIcon(mPresenter.getCurrentUser().getAvatar());
            updateSelfTeacherName(mPresenter.getCurrentUserGroupId());

            microllWaitView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(microllWaitView, View.GONE);
            microllWaitView.reset();
        }

    }

    private void updateOrder(String order, int total) {
        // While on the mic, queue updates only refresh the title to the user's name and keep the
        // summary hidden.
        if (isMicUp) {
            mMicrophoneTitle.setText(mPresenter.getCurrentUser().getName());
            mMicrophoneSummary.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mMicrophoneSummary, View.GONE);
        } else {
            mMicrophoneSummary.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mMicrophoneSummary, View.VISIBLE);
            if (!isApplyUp) {//展示有几个人排队中（没申请）
                mMicrophoneTitle.setText("语音上麦");
                // The total is capped for display, so 150 shows "99+" and 7 shows "7".
                SpannableString spannableString = new SpannableString(String.format(getString(R.string.live_queue_up_mic_video_total), total > 99 ? "99+" : total));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.live_sk_voice_count_color_text));
                // The colour span starts at index 2 and runs for the length of the shown count, so it
                // assumes the format resource puts the count at index 2. For example, a total of 7
                // colours index 2 to 3.
                spannableString.setSpan(colorSpan, 2, String.valueOf(total > 99 ? "99+" : total).length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mMicrophoneSummary.setText(spannableString);
            } else {//排队中：是允许名次显示前99
                mMicrophoneTitle.setText("排队中…");
                // While the hand is raised, the summary shows the number of people ahead, as built
                // by getSpanText.
                mMicrophoneSummary.setText(getSpanText(MicrollWaitView.SelectState.REQUEST_MICROLL, order, total));
            }
        }
    }

    /**
     * The fixed prefix is eight characters long, so the size and colour spans both start at index
     * 8 and cover the order text. For example, order "12" styles indices 8 to 10, and a "99+"
     * styles 8 to 11. Any other select state returns an empty builder.
     */
    public SpannableStringBuilder getSpanText(MicrollWaitView.SelectState selectState, String order, int total) {
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        if (selectState == MicrollWaitView.SelectState.REQUEST_MICROLL) {
            spanString.append("已举手，前面还有").append(String.valueOf(order)).append("人")
                    .setSpan(new AbsoluteSizeSpan(13, true), 8, getDescribeLength(String.valueOf(order)) + 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.live_red)), 8, getDescribeLength(String.valueOf(order)) + 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    private int getDescribeLength(String des) {
        // Null or empty input gives 0, so the spans then cover nothing.
        return TextUtils.isEmpty(des) ? 0 : des.length();
    }

    private void updateSelfTeacherName(String id) {
        if (mPresenter == null) {
            return;
        }

        // The group label is hidden for the Gsx client type but its text is still set below.
        if (mPresenter.getClientType() == LiveSDKWithUI.LPClientType.Gsx) {
            mExtraTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mExtraTitle, View.GONE);
        } else {
            mExtraTitle.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mExtraTitle, View.VISIBLE);
        }

        String name = mPresenter.getGroupName(id);
        // A missing or empty group name falls back to a placeholder teacher name in the same
        // format string.
        if (TextUtils.isEmpty(name)) {
            mExtraTitle.setText(
                    String.format(mContext.getString(R.string.live_mic_teacher_diff_format), MicHelper.dealWithLengthName("示例老师")));
            return;
        }
        mExtraTitle.setText(
                String.format(mContext.getString(R.string.live_mic_teacher_diff_format), MicHelper.dealWithLengthName(name)));
    }

    private void updateSelfIcon(String url) {
        mSelfIconView.setVisibility(View.VISIBLE);
        mSelfIconHalo.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mSelfIconHalo, View.VISIBLE);
        // Glide loads the avatar URL into the image view with a circle crop; the request is tied
        // to mContext.
        Glide.with(mContext).asDrawable().load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mSelfIconView);
    }

    private int getResColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    private String getResString(Context context, int stringRes) {
        return context.getResources().getString(stringRes);
    }

    @Override
    public void setPresenter(MicUpContract.Presenter presenter) {
        // The presenter is also handed to the base fragment, as well as being stored here for the
        // callbacks.
        super.setBasePresenter(presenter);
        mPresenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running slide and drops the animator, clears pending handler messages, and
        // releases the online speaker views held by the controller.
        resetAnim();
        mTranslationXAnim = null;
        mHandler.removeCallbacksAndMessages(null);
        if (mOnlineUsersViewController != null) {
            mOnlineUsersViewController.recycle();
        }

    }
}
