/*
 * Drives the voice "mic-up" panel of a live room, turning presenter callbacks into view state. Two
 * flags steer the layout: isApplyUp (hand raised and queued) and isMicUp (currently speaking).
 * updateOrder and updateUserState read these flags to choose the title, summary, avatar and
 * wait-button visibility. Online speakers are handed to MicVoicesOnlineViewController, which is
 * built in init from the presenter, so setPresenter has to run before init. The switch button
 * slides the online strip in and out through one reused translationX animator.
 */
package com.baijiahulian.live.ui.microphone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.micpresenter.MicUpContract;
import com.baijiahulian.live.ui.utils.DisplayUtils;
import com.baijiahulian.live.ui.viewsupport.MicVolumeView;
import com.baijiahulian.live.ui.viewsupport.MicrollWaitView;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceMicrophoneFragment extends BaseFragment implements MicUpContract.View {
    /**
     * Argument key read by setMicLayoutWidth; a value of 0 or a missing key means match the parent
     * width.
     */
    public static final String VIEW_WIDTH = "viewWidth";
    /**
     * Argument key read by setMicLayoutWidth for the content's left margin in pixels.
     */
    public static final String LEFT_MARGIN = "leftMargin";

    public static final String TAG = VoiceMicrophoneFragment.class.getSimpleName();
    private MicUpContract.Presenter mPresenter;
    private MicVolumeView mSelfIconHalo;
    private View mMOnlineContentLayout;

    private ImageView mSwitch;

    private ImageView mSelfIconView;
    private TextView mMicrophoneTitle;
    private TextView mMicrophoneSummary;
    private RelativeLayout mMicrophoneContent;
    private TextView mExtraTitle;
    private MicrollWaitView microllWaitView;
    private LinearLayout mOnlineUsersView;
    private HorizontalScrollView onlineVoiceSl;
    private MicVoicesOnlineViewController mOnlineUsersViewController;

    private Map<String, AtomicBoolean> mClickableWithKey = new ConcurrentHashMap<>();
    private ObjectAnimator mTranslationXAnim;
    /**
     * True while the user's own audio is published; it is set only in initRecordingView and
     * cleared by microllDown and onStop.
     */
    private boolean isMicUp;

    private final Handler mHandler = new Handler();
    /**
     * True from a permitted apply request until the request is cancelled, the mic goes up, the mic
     * goes down or the fragment stops; updateOrder uses it to choose the queue text over the idle
     * text.
     */
    private boolean isApplyUp = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_microphone_voice;
    }

    private View mMicrophoneLeftIcon;

    @Override
    protected void init(final Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();
        // The controller needs mOnlineUsersView, so it must be built after initViews; its group,
        // subclass, player and client-type setup is skipped if no presenter is attached yet.
        mOnlineUsersViewController = new MicVoicesOnlineViewController(getContext(), mOnlineUsersView);
        if (mPresenter != null) {
            mOnlineUsersViewController.setGroupModel(mPresenter.getGroupMap(), mPresenter.getRoomParam(), mPresenter.isParentRoom());
        }
        if (mPresenter != null) {
            mOnlineUsersViewController.setSubClassInfo(mPresenter.getSubClassInfos());
            mOnlineUsersViewController.setPlayer(mPresenter);
            mOnlineUsersViewController.setClientType(mPresenter.getClientType());
        }
        // Layout arguments are applied after the views are found, because setMicLayoutWidth
        // changes mMicrophoneContent's params.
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

    private ViewGroup mMarginLeft;

    @Override
    public void mediaNew(IMediaModel model) {
        mOnlineUsersViewController.addView(model);

    }

    @Override
    public void mediaClose(final IMediaModel model) {
        if (model == null) {
            return;
        }
        mOnlineUsersViewController.removeView(model);
    }

    @Override
    public void mediaChange(IMediaModel model) {
        mOnlineUsersViewController.updateViewView(model);
    }

    @Override
    public void initMediaList(List<IMediaModel> models) {
        mOnlineUsersViewController.addView(models);
    }

    @Override
    public void microllApply(final LPResRoomMicrollApplyModel place) {
        if (mPresenter != null) {
            mPresenter.goldCoinsIncrease(1, 1);
        }
        // The ternary mixes int and String, so String.valueOf receives a boxed value. For example,
        // order 5 gives "4" people ahead, while order 0 or 120 gives "99+". The total passed here
        // is 0, so the queue text shows no count until an order update arrives.
        updateOrder(String.valueOf(place.order > 0 && place.order <= 99 ? place.order - 1 : "99+"), 0);
    }

    @Override
    public void microllOrderUpdate(LPResRoomMicrollOrderUpdate model) {
        if (model == null) {
            return;
        }
        // Same mapping as microllApply, but this path carries the server's queue total. For
        // example, order 3 and total 10 shows "2" ahead.
        updateOrder(String.valueOf(model.order > 0 && model.order <= 99 ? model.order - 1 : "99+"), model.total);
    }

    @Override
    public void microllSuccess(LPResRoomMicrollPickModel models) {
        // A pick that arrives after the user has withdrawn is answered with requestMicrollPick(2)
        // and the wait button is reset. This early return happens only when a presenter exists.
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
        // Runs after initRecordingView so that the new isMicUp value chooses between the avatar
        // layout and the wait-button layout.
        updateUserState();
    }


    @Override
    public void checkPermissionFailed() {
        microllWaitView.reset();
    }


    @Override
    public void microllChange(boolean hasStudentMicroll, boolean isCancelTeaching) {

    }

    @Override
    public void microllDown() {
        // Both flags are cleared before updateUserState so that the panel falls back to the wait
        // button and the summary.
        isApplyUp = false;
        isMicUp = false;
        if (mPresenter != null) {
            mPresenter.detachAudio();
            mPresenter.mediaStopPublish();
        }
        if (isAdded()) {
            showMicrophoneHint("连麦结束");
        }
        updateUserState();
    }

    @Override
    public void initRecordingView() {
        // The wait view's selected state tells whether the user still wants the mic. Audio is
        // published and attached, and the flags move from queued to on-mic, only when it is
        // selected.
        if (microllWaitView.isSelected()) {
            if (mPresenter != null) {
                mPresenter.mediaPublish();
                mPresenter.attachAudio();
                showMicrophoneHint("连麦成功");
                isApplyUp = false;
                isMicUp = true;
            }
        }
        // Answers the pick with 0 when the wait view is selected and 2 otherwise; 2 matches the
        // reply microllSuccess sends when no hand is raised.
        mPresenter.requestMicrollPick(microllWaitView.isSelected() ? 0 : 2);
    }

    @Override
    public void microllSuccessNotice(LPResRoomMicrollPickModel place) {
        // The hint appears only when another student was picked and the pick's mode is 1.
        if (!place.studentNum.equals(mPresenter.getCurrentUser().getUser().getNumber()) && place.mode == 1) {
            showMicrophoneHint("随机连麦");
        }
    }


    // 展开收起按钮与举手按钮的监听
    private void initListeners() {


        // A selected switch means the strip is currently shrunk, so a click expands it, and the
        // reverse. The switch starts unselected, so the first click shrinks the strip. The
        // selected state is then flipped on both the switch and the content layout.
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //自动切换在线用户和连麦按钮的状态
                boolean isSelect = mSwitch.isSelected();
                if (isSelect) {
                    expand();
                } else {
                    shrink();
                }
                mSwitch.setSelected(!isSelect);
                mMOnlineContentLayout.setSelected(!isSelect);

            }
        });
        // The wait view reports its own toggles: a request starts an apply, a cancel withdraws it,
        // and any other state is ignored.
        microllWaitView.setOnSelectStateChangeListener(new MicrollWaitView.OnSelectStateChangeListener() {
            @Override
            public void selectStateChange(MicrollWaitView.SelectState state) {
                switch (state) {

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

    private void supportSkinChanged() {
        // Halo colours come from the skin manager, so they follow the active skin rather than
        // static resources.
        mSelfIconHalo.setPaintColor(SkinManager.getInstance().getColor(R.color.live_sk_voice_speak_other_mic_below_shake_color),
                SkinManager.getInstance().getColor(R.color.live_sk_voice_speak_other_mic_shake_color));
    }

    @Override
    public void requestMicroll() {
        // Without mic permission nothing happens and isApplyUp stays false.
        if (mPresenter != null && mPresenter.checkMicPermission()) {
            isApplyUp = true;
            // Passes the room's isContinueStudent value when the whole param, extra-info and
            // chat-extension chain is present, and -1 otherwise.
            if (mPresenter.getRoomParam() != null && mPresenter.getRoomParam().lPExtraInfo != null && mPresenter.getRoomParam().lPExtraInfo.chatExtension != null) {
                mPresenter.requestMicrollApply(mPresenter.getRoomParam().lPExtraInfo.chatExtension.isContinueStudent);
            } else {
                mPresenter.requestMicrollApply(-1);
            }
        }
    }

    @Override
    public void setPresenter(final MicUpContract.Presenter presenter) {
        // The presenter is kept both by the base class and in mPresenter, which every callback
        // here reads.
        super.setBasePresenter(presenter);
        mPresenter = presenter;
    }


    @Override
    public void onStop() {
        // Stopping the fragment drops both the queue and mic state and stops publishing, so the
        // panel is rebuilt in its idle form before super.onStop.
        isMicUp = false;
        isApplyUp = false;
        if (mPresenter != null) {
            mPresenter.mediaOnStop();
            mPresenter.mediaStopPublish();
        }
        updateUserState();
        super.onStop();
    }

    @Override
    public void videoRenderComplete(String key) {
    }

    private void setMicLayoutWidth() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMicrophoneContent.getLayoutParams();
        // A left margin of 0 from the arguments is kept as 0, and a missing key also reads as 0.
        lp.leftMargin = bundle.getInt(LEFT_MARGIN) != 0 ? bundle.getInt(LEFT_MARGIN) : 0;
        lp.width = bundle.getInt(VIEW_WIDTH) != 0 ? bundle.getInt(VIEW_WIDTH) : RelativeLayout.LayoutParams.MATCH_PARENT;
        // Reads a literal "bottom_margin" key rather than one of the public constants, and
        // defaults to 0.
        lp.bottomMargin = bundle.getInt("bottom_margin", 0);
        mMicrophoneContent.setLayoutParams(lp);
    }

    private void showMicrophoneHint(String text) {
        if (null != mPresenter) {
            mPresenter.showMicrophoneHint(text);
        }
    }

    private void requestMicrophoneCancel() {
        isApplyUp = false;
        if (mPresenter != null) {
            mPresenter.detachAudio();
            mPresenter.requestMicrollApplyCancel();
        }
    }

    @ColorInt
    private int getResColor(Context context, @ColorRes int resId) {
        return ContextCompat.getColor(context, resId);
    }

    private String getResString(Context context, final int resId) {
        return context.getResources().getString(resId);
    }

    // 展开, 动画起始位置不在最左边了,为当前位置再次进行动画
    private void expand() {
        //增加状态判断防止出现崩溃
        if (mMOnlineContentLayout == null) {
            return;
        }

        // The shared animator starts from the current translationX instead of a fixed offset. A
        // shrink that is still running is cancelled by getTranslationXAnim, and the expand carries
        // on from where it stopped.
        ObjectAnimator animator = getTranslationXAnim();
        animator.setTarget(mMOnlineContentLayout);
        animator.setFloatValues(mMOnlineContentLayout.getTranslationX(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
        });

        // The scroll view is shown before the slide starts, so the speakers are visible while the
        // strip moves in.
        onlineVoiceSl.setVisibility(View.VISIBLE);
        animator.start();
    }

    // 收缩
    private void shrink() {
        //增加状态判断防止出现崩溃
        if (mMOnlineContentLayout == null) {
            return;
        }

        int shrinkDistance = 0;

        // Uses measured widths; a view that has not been measured yet contributes 0.
        if (mSwitch != null) {
            int swiWidth = mSwitch.getMeasuredWidth();
            shrinkDistance += swiWidth;
        }

        if (mMicrophoneLeftIcon != null) {
            int microphoneLeftIconWidth = mMicrophoneLeftIcon.getMeasuredWidth();

            shrinkDistance += microphoneLeftIconWidth;
        }

        // 保留的宽度再加 20dp 边距
        if (shrinkDistance > 0) {
            shrinkDistance += DisplayUtils.dip2px(mContext, 20);
        }

        ObjectAnimator animator = getTranslationXAnim();
        animator.setTarget(mMOnlineContentLayout);
        // The end value moves the layout left by its right edge minus shrinkDistance. For example,
        // with right 1000, switch 60, icon 100 and 20dp as 40px, shrinkDistance is 200, the end
        // value is -800, and 200px remain visible when the left edge is 0.
        animator.setFloatValues(0, -mMOnlineContentLayout.getRight() + shrinkDistance);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        // The scroll view is hidden at once instead of after the animation ends.
        onlineVoiceSl.setVisibility(View.INVISIBLE);
        animator.start();
    }

    /**
     * A single animator is reused for expand and shrink. Reusing it cancels any running slide and
     * clears old listeners, so those added by expand and shrink do not pile up across clicks.
     */
    private ObjectAnimator getTranslationXAnim() {
        if (null != mTranslationXAnim) {
            resetAnim();
            return mTranslationXAnim;
        }
        mTranslationXAnim = new ObjectAnimator();
        mTranslationXAnim.setPropertyName("translationX");
        mTranslationXAnim.setDuration(200);
        return mTranslationXAnim;
    }

    /**
     * Cancelling before the listeners are cleared stops an in-flight slide from fighting the new
     * one on the same property.
     */
    private void resetAnim() {
        if (null == mTranslationXAnim) {
            return;
        }
        if (mTranslationXAnim.isRunning()) {
            mTranslationXAnim.cancel();
        }
        mTranslationXAnim.removeAllListeners();
        mTranslationXAnim.removeAllUpdateListeners();
    }


    private void updateUserState() {
        // Without a presenter the views are left as they are.
        if (mPresenter == null) {
            return;
        }
        if (!isMicUp) {
            mSelfIconView.setVisibility(View.GONE);
            mSelfIconHalo.setVisibility(View.GONE);
            microllWaitView.setVisibility(View.VISIBLE);
            mExtraTitle.setVisibility(View.GONE);
            mMicrophoneSummary.setVisibility(View.VISIBLE);
        } else {
            mMicrophoneSummary.setVisibility(View.GONE);
            updateSelfIcon(mPresenter.getCurrentUser().getAvatar());
            updateSelfTeacherName(mPresenter.getCurrentUserGroupId());
            microllWaitView.setVisibility(View.GONE);
            // Resetting the hidden wait view means it shows as unselected when the user later
            // drops off the mic.
            microllWaitView.reset();
        }
    }

    private void updateOrder(String order, int total) {
        // On mic, the title becomes the user's name. Otherwise the title and summary depend on
        // whether the hand is raised.
        if (isMicUp) {
            mMicrophoneTitle.setText(mPresenter.getCurrentUser().getName());
            mMicrophoneSummary.setVisibility(View.GONE);
        } else {
            mMicrophoneSummary.setVisibility(View.VISIBLE);
            if (!isApplyUp) {//未举手
                mMicrophoneTitle.setText("语音上麦");
                // Totals above 99 are shown as "99+".
                SpannableString spannableString = new SpannableString(String.format(getString(R.string.live_queue_up_mic_video_total), total > 99 ? "99+" : total));
                // Colours the characters from index 2 for as many characters as total has digits.
                // For example, total 7 colours index 2 up to 3, and total 150 colours 3
                // characters, the length of "99+".
                spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.live_sk_voice_count_color_text)), 2, String.valueOf(total).length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mMicrophoneSummary.setText(spannableString);
            } else {//已举手排队
                mMicrophoneTitle.setText("排队中…");
                mMicrophoneSummary.setText(getSpanText(MicrollWaitView.SelectState.REQUEST_MICROLL, order, total));
            }
        }
    }


    public SpannableStringBuilder getSpanText(MicrollWaitView.SelectState state, String aheadOrder, int total) {
        SpannableStringBuilder userOrderString = new SpannableStringBuilder();
        if (state == MicrollWaitView.SelectState.REQUEST_MICROLL) {
            // The fixed prefix is 8 characters long, so the order digits start at index 8. For
            // example, aheadOrder "4" makes index 8 to 9 13sp and red. Any other state returns an
            // empty builder.
            userOrderString.append("已举手，前面还有").append(String.valueOf(aheadOrder)).append("人").setSpan(new AbsoluteSizeSpan(13, true), 8, 8 + getDescribeLength(String.valueOf(aheadOrder)), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            userOrderString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.live_red)), 8, 8 + getDescribeLength(String.valueOf(aheadOrder)), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return userOrderString;
    }

    private int getDescribeLength(String text) {
        // Null or empty text gives a span of length 0.
        if (TextUtils.isEmpty(text)) return 0;
        return text.length();
    }

    private void updateSelfTeacherName(String groupId) {
        if (mPresenter == null) {
            return;
        }
        // The group label stays hidden for the Gsx client type, but its text is still filled in
        // below.
        if (mPresenter.getClientType() == LiveSDKWithUI.LPClientType.Gsx) {
            mExtraTitle.setVisibility(View.GONE);
        } else {
            mExtraTitle.setVisibility(View.VISIBLE);
        }
        String teacherName = mPresenter.getGroupName(groupId);
        // An empty group name falls back to the fixed placeholder name, run through the same
        // length handling.
        if (TextUtils.isEmpty(teacherName)) {
            mExtraTitle.setText(String.format(mContext.getString(R.string.live_mic_teacher_diff_format), MicHelper.dealWithLengthName("示例老师")));
        } else {
            mExtraTitle.setText(String.format(mContext.getString(R.string.live_mic_teacher_diff_format), MicHelper.dealWithLengthName(teacherName)));
        }
    }

    // 更新自己的头像
    private void updateSelfIcon(String url) {
        mSelfIconView.setVisibility(View.VISIBLE);
        mSelfIconHalo.setVisibility(View.VISIBLE);
        // Loads the avatar URL with Glide into the round image view using a circle crop; the halo
        // behind it is shown along with it.
        Glide.with(mContext)
                .asDrawable()
                .load(url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mSelfIconView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animator is cancelled and dropped, pending handler work is removed, and the
        // online-user controller releases its views when the fragment is destroyed.
        resetAnim();
        mTranslationXAnim = null;
        mHandler.removeCallbacksAndMessages(null);
        if (mOnlineUsersViewController != null) {
            mOnlineUsersViewController.recycle();
        }
    }

}
