/*
 * Runs the co-speaker ("mic-up") panel of a live room. It shows up to four remote speaker tiles in
 * a VideoGridView, the hand-raise queue text, and the user's own camera tile once the user is
 * picked. The presenter drives it through the MicUpContract.View callbacks. initMediaList and
 * mediaNew/mediaClose/mediaChange keep the grid's tiles in step with remote media, and each tile
 * is tagged with its user id. microllApply and microllOrderUpdate refresh the queue text,
 * microllSuccess inserts the user's own recorder tile at index 0, and microllDown or microllChange
 * remove it. The isMicUp and isApplyMicUp flags, shared by all of these, decide which text and
 * controls are shown.
 */
package com.baijiahulian.live.ui.videoSpeak;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.micpresenter.MicUpContract;
import com.baijiahulian.live.ui.microphone.MicHelper;
import com.baijiahulian.live.ui.utils.DisplayUtils;
import com.baijiahulian.live.ui.utils.ImageLoader;
import com.baijiahulian.live.ui.viewsupport.MicVolumeView;
import com.baijiahulian.live.ui.viewsupport.MicrollWaitView;
import com.baijiahulian.live.ui.viewsupport.VideoGridView;
import com.baijiahulian.live.ui.viewsupport.VideoRenderView;
import com.valravia.android.zenberix.common.support.tracker.Tracker;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoSpeakFragment extends BaseFragment implements MicUpContract.View {
    public static final String TAG = VideoSpeakFragment.class.getSimpleName();
    /**
     * View-tag key under which every tile this class adds to the grid stores its user id; the
     * remove, change and stop paths find tiles by comparing this tag.
     */
    public static final int KEY_VIEW_TAG = R.id.item_tag_key_id;

    private RelativeLayout zoomPackUpIv;
    private ImageView zoomSpreadOutIv;
    private RelativeLayout zoomVideoRl;
    private LinearLayout videoSpeakLl;
    private LinearLayout zoomMsgLl;
    private LinearLayout containerLL;
    private LinearLayout containerSnap;
    private FrameLayout coverFl;
    private MicrollWaitView microllWaitView;
    private VideoGridView videoGridView;
    private RelativeLayout mineCoverFl;
    private ImageView mineCoverIv;
    private TextView mineExtra;
    /**
     * Tile size used whenever the grid holds more than one tile: 90x68 dp. Both size objects are
     * built in init, so they exist before any tile is added.
     */
    private LinearLayout.LayoutParams littleParams;
    /**
     * Tile size for a lone tile: 180x136 dp, the same size the grid itself is given in initViews.
     */
    private LinearLayout.LayoutParams bigParams;
    private MicVolumeView mHaloView;
    /**
     * Set true only by initRecordingView and cleared on every mic-down path; it switches the queue
     * text to the on-mic message and hides the wait view.
     */
    private boolean isMicUp;//是否上麦,
    /**
     * True from a hand-raise request or apply notice until the user is picked or cancels;
     * microllSuccess uses it to refuse a pick that arrives after a cancel.
     */
    private boolean isApplyMicUp;//是否申请上麦,
    private LinearLayout activeUserEmptyLL;
    private ImageView videoEmptyIv;
    private ImageView videoPickUpIv;
    private MicUpContract.Presenter presenter;
    /**
     * Last audio/video attach state reported for the user's own tile; microllChange compares
     * against it so it shows a toast only for a real change.
     */
    private boolean isAudioAttach;
    private boolean isVideoAttach;
    /**
     * Filled from the RIGHT_MARGIN argument and applied as the left margin of containerLL in
     * initViews.
     */
    private int leftMargin;
    public static final String RIGHT_MARGIN = "right_margin";
    public static final String BOTTOM_MARGIN = "bottom_margin";
    private Map<String, AtomicBoolean> mClickableWithKey = new ConcurrentHashMap<>();
    /**
     * Holds the drawing cache of containerSnap used as the canvas for the composed snapshot; it is
     * recycled in onDestroy if still live.
     */
    private Bitmap snapBitmap;
    /**
     * Makes updateOrder start only one snapshot per mic-up session; initRecordingView resets it to
     * false.
     */
    private boolean isSnap;
    /**
     * Duration in milliseconds shared by all four pack-up and spread-out animations.
     */
    private int animatorDuration = 200;
    /**
     * Copy of the media list passed to initMediaList; only its first four entries become tiles.
     */
    private List<IMediaModel> allMediaLists = new ArrayList<>();
    private float lastY;
    private boolean isTop;
    private boolean isMove;
    /**
     * Pending callbacks on this handler are dropped in onDestroy.
     */
    private final Handler mHandler = new Handler();

    public VideoSpeakFragment() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_speak_layout;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        Tracker.d("连麦-fragment-init").trackToBizTable();
        // The tile sizes are built before initViews because later grid additions use them.
        littleParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getActivity(), 90), DisplayUtils.dip2px(getActivity(), 68));
        bigParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getActivity(), 180), DisplayUtils.dip2px(getActivity(), 136));
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The margin must be read before initViews, which applies it to containerLL.
            leftMargin = bundle.getInt(RIGHT_MARGIN);
        }
        initViews();
        // Collapse: show the expand button, then slide the video panel and the message row out of
        // view.
        zoomPackUpIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomSpreadOutIv.setVisibility(View.VISIBLE);
                startZoomVideoPackUp();
                startZoomUserPackUp();
            }
        });
        // Expand: make the video panel visible before animating it back, because the collapse
        // animation leaves it GONE.
        zoomSpreadOutIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomVideoRl.setVisibility(View.VISIBLE);
                startZoomUserPackUpSpreadOut();
                startZoomVideoSpreadOut();
            }
        });
        // The wait view reports its toggle state; REQUEST starts a hand-raise and CANCEL withdraws
        // it, and other states are ignored.
        microllWaitView.setOnSelectStateChangeListener(new MicrollWaitView.OnSelectStateChangeListener() {
            @Override
            public void selectStateChange(MicrollWaitView.SelectState state) {
                switch (state) {
                    case REQUEST_MICROLL:
                        requestMicroll();
                        break;
                    case CANCEL_MICROLL:
                        requestMicrollApplyCancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Withdraws the hand-raise and clears both flags; with no presenter nothing changes.
     */
    private void requestMicrollApplyCancel() {
        Tracker.d("连麦-requestMicrollApplyCancel").trackToBizTable();
        if (presenter != null) {
            presenter.requestMicrollApplyCancel();
            isApplyMicUp = isMicUp = false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Before the fragment stops, removes the user's own tile, stops media, and if the user is on
     * the mic, stops publishing and resets the UI to the mic-down state.
     */
    @Override
    public void onStop() {
        if (presenter != null) {
            if (presenter.getCurrentUser() != null)
                videoGridView.removeRecordView(presenter.getCurrentUser().getUserId());
            presenter.mediaOnStop();
            if (isMicUp) {
                presenter.mediaStopPublish();
                showMicrollDownState();
            }
        }
        super.onStop();
    }

    /**
     * Looks up the layout views. The VideoGridView is created in code and inserted at index 0 of
     * zoomVideoRl at 180x136 dp, so it is drawn beneath that layout's other children.
     */
    private void initViews() {
        zoomVideoRl = view.findViewById(R.id.fragment_video_speak_video_rl);
        containerLL = view.findViewById(R.id.fragment_video_speak_container_ll);
        containerSnap = view.findViewById(R.id.fragment_video_speak_container_snap);
        zoomMsgLl = view.findViewById(R.id.fragment_video_speak_mine_container_msg_ll);
        zoomPackUpIv = view.findViewById(R.id.fragment_video_speak_zoom_pack_up_rl);
        zoomSpreadOutIv = view.findViewById(R.id.fragment_video_spread_out_iv);
        videoSpeakLl = view.findViewById(R.id.fragment_mine_ll);
        videoGridView = new VideoGridView(getActivity());
        microllWaitView = view.findViewById(R.id.fragment_video_speak_microll_apply_mwv);
        mineExtra = view.findViewById(R.id.fragment_video_speak_microll_mine_extra);
        activeUserEmptyLL = view.findViewById(R.id.fragment_video_speak_active_user_empty_ll);
        videoEmptyIv = view.findViewById(R.id.fragment_video_speak_active_user_empty_iv);
        mHaloView = view.findViewById(R.id.fragment_video_speak_microll_halo);
        videoPickUpIv = view.findViewById(R.id.fragment_video_speak_pack_up_iv);
        mineCoverFl = view.findViewById(R.id.fragment_video_speak_microll_success_cover_fl);
        mineCoverIv = view.findViewById(R.id.fragment_video_speak_microll_success_cover_iv);
        // The cast requires containerLL's parent to be a LinearLayout, or getLayoutParams returns
        // another type and the cast throws.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerLL.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        containerLL.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 180), DisplayUtils.dip2px(getContext(), 136));
        zoomVideoRl.addView(videoGridView, 0, relativeParams);
        // The halo's two paint colours come from the skin manager, so they follow the active skin.
        mHaloView.setPaintColor(SkinManager.getInstance().getColor(R.color.live_sk_voice_speak_other_mic_below_shake_color), SkinManager.getInstance().getColor(R.color.live_sk_voice_speak_other_mic_shake_color));
    }

    private int getResColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    private String getResString(Context context, int stringId) {
        return context.getResources().getString(stringId);
    }


    private void showMicrophoneHint(String hint) {
        presenter.showMicrophoneHint(hint);
    }

    /**
     * Builds the group suffix shown under a speaker name. It is empty for the Gsx client type or
     * with no presenter; otherwise the group name (or a fixed teacher label when the lookup is
     * empty) goes into live_mic_teacher_diff_format after length trimming by MicHelper.
     */
    private String updateSelfGroup(String id) {
        if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gsx) {
            return "";
        }
        if (presenter != null) {
            String name = presenter.getGroupName(id);
            if (TextUtils.isEmpty(name)) {
                return String.format(mContext.getString(R.string.live_mic_teacher_diff_format), "蓝鲸老师");
            }
            return String.format(mContext.getString(R.string.live_mic_teacher_diff_format), MicHelper.dealWithLengthName(name));
        }
        return "";
    }

    /**
     * Slides the video panel left by its width and down by its height over 200 ms with
     * deceleration. The pivot settings affect only scale and rotation, not translation. The panel
     * and the pack-up button are set GONE when the animation starts, so the panel disappears at
     * once.
     */
    private void startZoomVideoPackUp() {
        int width = zoomVideoRl.getMeasuredWidth();
        int height = zoomVideoRl.getMeasuredHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        zoomVideoRl.setPivotX(0);
        zoomVideoRl.setPivotY(-zoomVideoRl.getMeasuredHeight());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(zoomVideoRl, "translationX", 0, -zoomVideoRl.getMeasuredWidth());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(zoomVideoRl, "translationY", 0, zoomVideoRl.getMeasuredHeight());
        animatorSet.setDuration(animatorDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                zoomPackUpIv.setVisibility(View.GONE);

                zoomVideoRl.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * Slides the message row left by videoSpeakLl's width less 44 dp, so a 44 dp strip stays on
     * screen; for example, a 300 px wide layout at density 2 gives 300 - 88 = -212 px.
     */
    private void startZoomUserPackUp() {
        zoomSpreadOutIv.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(zoomMsgLl, "translationX", 0, -videoSpeakLl.getMeasuredWidth() + DisplayUtils.dip2px(getActivity(), 44));
        animatorSet.setDuration(animatorDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animatorX);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }

    /**
     * Reverses startZoomVideoPackUp, moving zoomVideoRl from (-width, +height) back to (0, 0), and
     * shows the pack-up button again only when the move ends.
     */
    private void startZoomUserPackUpSpreadOut() {
        zoomVideoRl.setPivotX(0);
        zoomVideoRl.setPivotY(zoomVideoRl.getMeasuredHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(zoomVideoRl, "translationX", -zoomVideoRl.getMeasuredWidth(), 0);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(zoomVideoRl, "translationY", zoomVideoRl.getMeasuredHeight(), 0);
        animatorSet.setDuration(animatorDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                zoomPackUpIv.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * Moves the message row from minus videoSpeakLl's full width back to 0, hides the expand
     * button as it starts, and when it ends asks the presenter to relocate the video fragment.
     */
    private void startZoomVideoSpreadOut() {
        int width = zoomVideoRl.getMeasuredWidth();
        int height = zoomVideoRl.getMeasuredHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(zoomMsgLl, "translationX", -videoSpeakLl.getMeasuredWidth(), 0);
        animatorSet.setDuration(animatorDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animatorX);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                zoomSpreadOutIv.setVisibility(View.GONE);
            }


            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (presenter != null) {
                    presenter.relocateVideoFragment();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    public void setPresenter(MicUpContract.Presenter presenter) {
        // The presenter is stored both in the base fragment and locally; every callback below
        // checks or uses the local copy.
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    public void mediaNew(IMediaModel mediaModel) {
        notifyItemInserted(mediaModel);
    }

    @Override
    public void mediaClose(IMediaModel mediaModel) {
        // Playback for that user is closed before the tile is removed, so the player is not left
        // rendering into a detached view.
        if (presenter != null) {
            presenter.getPlayer().playAVClose(mediaModel.getUser().getUserId());
        }
        notifyItemRemoved(mediaModel);
    }

    @Override
    public void mediaChange(IMediaModel mediaModel) {
        notifyItemChanged(mediaModel);
    }

    @Override
    public void microllOrderUpdate(LPResRoomMicrollOrderUpdate model) {
        // Converts a 1-based queue position into the count of people ahead, e.g. order 3 gives
        // "2". Order 0, negative values or anything above 99 show "99+".
        String order = model.order > 0 && model.order <= 99 ? String.valueOf(model.order - 1) : "99+";
        updateOrder(order, model.total);
    }

    /**
     * On the mic, it shows the on-mic text and starts the one-time snapshot. Otherwise it picks
     * the template by isApplyMicUp: while not applying, it shows the hand-raise total; while
     * applying, it shows the number of people ahead.
     */
    private void updateOrder(String order, int total) {
        if (isMicUp) {
            mineExtra.setText(getString(R.string.live_video_speak_mic_up_ing));
            mineExtra.setTextColor(SkinManager.getInstance().getColor(R.color.live_sk_video_speak_mic_on_extra_tv_color));
            if (!isSnap) {
                snapshot();
                isSnap = true;
            }
        } else {
            mineExtra.setTextColor(SkinManager.getInstance().getColor(R.color.live_sk_video_speak_extra_tv_color));
            if (!isApplyMicUp) {
                mineExtra.setText(getSpanText(MicrollWaitView.SelectState.CANCEL_MICROLL, order, total));
            } else {
                mineExtra.setText(getSpanText(MicrollWaitView.SelectState.REQUEST_MICROLL, order, total));
            }
        }
    }

    /**
     * Builds the styled queue text. The number inside the fixed Chinese wording gets a 13 dp size
     * span and a red colour span; any other state gives an empty builder.
     */
    public SpannableStringBuilder getSpanText(MicrollWaitView.SelectState state, String order, int total) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();


        if (state == MicrollWaitView.SelectState.CANCEL_MICROLL) {
            String content = String.valueOf(total > 99 ? "99+" : total);

            // "当前" is two characters, so the number starts at index 2; e.g. total 150 becomes
            // "99+" and the size span covers 2 to 5.
            ssb.append("当前").append(content).append("人已举手")
                    .setSpan(new AbsoluteSizeSpan(13, true), 2, 2 + getDescribeLength(content), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.live_red)), 2, 2 + getDescribeLength(String.valueOf(total)), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (state == MicrollWaitView.SelectState.REQUEST_MICROLL) {

            // The prefix "已举手,前面还有" is eight characters, so the order number starts at index 8;
            // e.g. order "2" is styled over 8 to 9.
            ssb.append("已举手,前面还有").append(String.valueOf(order)).append("人")
                    .setSpan(new AbsoluteSizeSpan(13, true), 8, 8 + getDescribeLength(String.valueOf(order)), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.live_red)), 8, 8 + getDescribeLength(String.valueOf(order)), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Span length helper: 0 for null or empty text, else the character count.
     */
    private int getDescribeLength(String content) {
        return TextUtils.isEmpty(content) ? 0 : content.length();
    }

    /**
     * The server accepted the hand-raise, so the user is marked as applying and the presenter's
     * goldCoinsIncrease is called with (2, 1). The text is refreshed with a total of 0, which only
     * the not-applying template would use.
     */
    @Override
    public void microllApply(LPResRoomMicrollApplyModel model) {
        Tracker.d("连麦-microllApply").trackToBizTable();
        isApplyMicUp = true;
        if (presenter != null) {
            presenter.goldCoinsIncrease(2, 1);
        }
        String order = model.order > 0 && model.order <= 99 ? String.valueOf(model.order - 1) : "99+";
        updateOrder(order, 0);
    }

    /**
     * Replaces the cached list with the given one and rebuilds the grid from it.
     */
    @Override
    public void initMediaList(List<IMediaModel> mediaModels) {
        allMediaLists.clear();
        allMediaLists.addAll(mediaModels);
        initGridView();
    }


    /**
     * Clears the grid and rebuilds it from at most the first four cached models. A single model
     * gets the big tile; otherwise every tile is little. Each tile is tagged with its user id,
     * starts in the loading or video-off state, and loses its loading view once playVideo reports
     * success. The cast requires each listed model to be an LPResRoomActiveUserModel.
     */
    private void initGridView() {
        if (presenter == null) return;
        videoGridView.removeAllViews();
        for (int i = 0; i < 4 && i < allMediaLists.size(); i++) {
            final IMediaModel mediaModel = allMediaLists.get(i);
            VideoRenderView view = new VideoRenderView(getActivity());
            if (allMediaLists.size() == 1) {
                videoGridView.addView(view, bigParams);
            } else {
                videoGridView.addView(view, littleParams);
            }
            view.setNameAndGroup(MicHelper.dealWithLengthName(mediaModel.getUser().getName()), updateSelfGroup(((LPResRoomActiveUserModel) mediaModel).groupId));
            view.setTag(KEY_VIEW_TAG, mediaModel.getUser().getUserId());
            if (mediaModel.isVideoOn()) {
                view.changeLoadingState();
            } else {
                view.changeVideoFalseState();
            }
            // On a TCP link with the XStream_SDK engine, the connection notice overlay is added to
            // the video panel.
            if (presenter != null && presenter.getPlayer() != null && presenter.getPlayer().getLinkType() == LPConstants.LPLinkType.TCP && presenter.getRoomEngineType() == LPPlayerType.XStream_SDK) {
                changeXStreamTCPState();
            }
            if (playVideo(mediaModel, view)) {
                view.getLoadingView().setVisibility(View.GONE);
            }
        }
        changeEmptyState();
    }

    /**
     * 进行播放
     */
    private void notifyItemInserted(IMediaModel mediaModel) {
        // The grid is capped at four tiles; a fifth insert adds nothing but still refreshes the
        // empty state. The first tile uses the grid's default params, and when a second arrives,
        // tile 0 is shrunk to the little size to match.
        if (videoGridView != null && videoGridView.getChildCount() < 4) {
            VideoRenderView view = new VideoRenderView(getActivity());
            view.setTag(KEY_VIEW_TAG, mediaModel.getUser().getUserId());
            if (videoGridView.getChildCount() >= 1) {
                videoGridView.addView(view, littleParams);
                videoGridView.getChildAt(0).setLayoutParams(littleParams);
            } else {
                videoGridView.addView(view);
            }
            // Unlike initGridView, this path reads the group id through LPMediaModel, so inserted
            // models must be of that type.
            view.setNameAndGroup(mediaModel.getUser().getName(), updateSelfGroup(((LPMediaModel) mediaModel).user.groupId));
            if (mediaModel.isVideoOn()) {
                view.changeLoadingState();
            } else {
                view.changeVideoFalseState();
            }
            if (presenter != null && presenter.getPlayer() != null && presenter.getPlayer().getLinkType() == LPConstants.LPLinkType.TCP && presenter.getRoomEngineType() == LPPlayerType.XStream_SDK) {
                changeXStreamTCPState();
            }
            if (playVideo(mediaModel, view)) {
                view.getLoadingView().setVisibility(View.GONE);
            }
        }
        changeEmptyState();
    }

    /**
     * Removes the tiles whose tag matches the user id. If one tile is left, it is enlarged to the
     * 180x136 dp size.
     */
    private void notifyItemRemoved(IMediaModel mediaModel) {
        for (int i = 0; i < videoGridView.getChildCount(); i++) {
            // The comparison calls equals on the tag, so it relies on the grid holding only the
            // tagged tiles this class adds.
            if (videoGridView.getChildAt(i).getTag(KEY_VIEW_TAG).equals(mediaModel.getUser().getUserId())) {
                videoGridView.removeViewAt(i);
            }
        }
        if (videoGridView.getChildCount() == 1) {
            videoGridView.getChildAt(0).setLayoutParams(bigParams);
        }
        changeEmptyState();
    }

    /**
     * Finds the tile for the user (the last match wins) and ignores unknown users. It switches the
     * tile to the video-off state when video is off, then restarts playback through changeAV.
     */
    private void notifyItemChanged(IMediaModel mediaModel) {
        int index = -1;
        for (int i = 0; i < videoGridView.getChildCount(); i++) {
            if (videoGridView.getChildAt(i).getTag(KEY_VIEW_TAG).equals(mediaModel.getUser().getUserId())) {
                index = i;
            }
        }
        if (index < 0) {
            return;
        }
        if (!mediaModel.isVideoOn()) {
            ((VideoRenderView) videoGridView.getChildAt(index)).changeVideoFalseState();
        }
        changeAV(mediaModel, ((VideoRenderView) videoGridView.getChildAt(index)));
        changeEmptyState();
    }

    /**
     * Audio-only models restart audio by user id, and models with video render into the tile's
     * player view; with both off, nothing is played.
     */
    private void changeAV(IMediaModel mediaModel, VideoRenderView videoRenderView) {
        if (presenter == null) {
            return;
        } else {
            if (mediaModel.isAudioOn() && !mediaModel.isVideoOn()) {
                presenter.getPlayer().playAudio(mediaModel.getUser().getUserId());
            } else if (mediaModel.isVideoOn()) {
                presenter.getPlayer().playVideo(mediaModel.getUser(), videoRenderView.getLPPlayerView());
            }
        }
    }

    /**
     * Returns true only when the player reports that video playback started, which is the callers'
     * cue to hide the loading view. Audio-only, both-off or a missing player return false.
     */
    private boolean playVideo(IMediaModel mediaModel, VideoRenderView videoRenderView) {
        LPPlayer lpPlayer = presenter.getPlayer();
        if (lpPlayer == null) {
            return false;
        }
        if (mediaModel.isAudioOn() && !mediaModel.isVideoOn()) {
            lpPlayer.playAudio(mediaModel.getUser().getUserId());
            return false;
        } else if (mediaModel.isVideoOn()) {
            return lpPlayer.playVideo(mediaModel.getUser(), videoRenderView.getLPPlayerView());
        }
        return false;
    }

    @Override
    public void microllSuccess(LPResRoomMicrollPickModel model) {
        Tracker.d("连麦-microllSuccess").trackToBizTable();
        // If the user is no longer applying (e.g. the hand-raise was cancelled), the pick is
        // answered with requestMicrollPick(2), the wait view is reset, and no tile is added.
        if (!isApplyMicUp) {
            if (presenter != null) {
                presenter.requestMicrollPick(2);
                microllWaitView.reset();
                return;
            }
        }

        // Own audio and video start attached, so the first microllChange toasts only what it
        // actually turns off.
        isAudioAttach = isVideoAttach = true;
        initRecordingView();
        if (presenter != null) {
            presenter.goldCoinsIncrease(2, 2);
        }
    }

    /**
     * Creates the user's recorder tile with the camera preview, tags it with the user's id, and
     * inserts it at index 0; microllDown, microllChange and snapshot rely on the own tile being
     * child 0. It then publishes, enables audio and video recording, answers the pick with code 0,
     * shows the avatar cover, and switches the flags to on-mic.
     */
    @Override
    public void initRecordingView() {
        VideoRenderView view = new VideoRenderView(getActivity(), true);
        presenter.getRecorder().setPreview(view.getRecorderView());
        view.getLoadingView().setVisibility(View.GONE);
        view.setTag(KEY_VIEW_TAG, presenter.getCurrentUser().getUserId());
        if (presenter != null) {
            view.setNameAndGroup(MicHelper.dealWithLengthName(presenter.getCurrentUser().getName()), updateSelfGroup(presenter.getCurrentUserGroupId()));
        }
        videoGridView.addView(view, 0);
        videoGridView.resetChildParams();
        if (presenter != null) {
            presenter.mediaPublish();
            presenter.setRecordingAudioVideo(true, true);
            presenter.requestMicrollPick(0);
        }
        mineCoverFl.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(getActivity(), presenter.getCurrentUser().getAvatar(), mineCoverIv);
        isMicUp = true;
        isSnap = false;
        isApplyMicUp = false;
        showMicrophoneHint("连麦成功");
        changeEmptyState();
        changeUserState();
    }


    /**
     * Only in the parent room. A background thread waits two seconds, then acts only if the panel
     * is expanded (expand button GONE) and child 0 is the recorder tile. It draws the camera frame
     * scaled to 180x136 dp onto containerSnap's drawing cache, adds the name label at y = 106 dp,
     * and sends a copy of the result to the presenter.
     */
    private void snapshot() {
        if (!presenter.isParentRoom()) return;
        new Thread(() -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (zoomSpreadOutIv.getVisibility() == View.GONE && videoGridView.getChildAt(0) instanceof VideoRenderView) {
                VideoRenderView videoRenderView = (VideoRenderView) videoGridView.getChildAt(0);
                if (videoRenderView.getChildAt(0) instanceof LPRecorderView) {
                    ((LPRecorderView) videoRenderView.getChildAt(0)).takeSnapshot(bitmap -> {
                        containerSnap.setDrawingCacheEnabled(true);
                        containerSnap.buildDrawingCache();
                        snapBitmap = containerSnap.getDrawingCache();
                        Canvas canvas = new Canvas(snapBitmap);
                        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, DisplayUtils.dip2px(getContext(), 180), DisplayUtils.dip2px(getContext(), 136), true), 0, 0, null);
                        videoRenderView.getTvName().setDrawingCacheEnabled(true);
                        videoRenderView.getTvName().buildDrawingCache();
                        canvas.drawBitmap(videoRenderView.getTvName().getDrawingCache(), 0, DisplayUtils.dip2px(getContext(), 106), null);
                        if (presenter != null) {
                            // A copy is sent because snapBitmap is the view's own drawing cache;
                            // the camera frame is recycled once it has been drawn.
                            presenter.sendVideoSnap(Bitmap.createBitmap(snapBitmap));
                        }
                        bitmap.recycle();
                    });
                }
            }
        }).start();
    }

    /**
     * The wait view is visible only while off the mic; going on the mic also resets its selection.
     */
    private void changeUserState() {
        if (!isMicUp) {
            microllWaitView.setVisibility(View.VISIBLE);
        } else {
            microllWaitView.setVisibility(View.GONE);
            microllWaitView.reset();
        }
    }

    /**
     * A failed permission check cancels both flags and returns the wait view to its initial
     * selection.
     */
    @Override
    public void checkPermissionFailed() {
        isApplyMicUp = isMicUp = false;
        if (microllWaitView != null) {
            microllWaitView.reset();
        }
    }

    /**
     * For a pick of another student, mode 1 shows the random-pick hint "随机连麦"; picks of the
     * current user show nothing here.
     */
    @Override
    public void microllSuccessNotice(LPResRoomMicrollPickModel model) {
        if (!model.studentNum.equals(presenter.getCurrentUser().getUser().getNumber())) {
            if (model.mode == 1) {
                showMicrophoneHint("随机连麦");
            }
        }
    }

    /**
     * Applies only when both microphone and camera permissions pass. It sends isContinueStudent
     * from the room's chat extension when the whole chain is present, else -1.
     */
    @Override
    public void requestMicroll() {
        Tracker.d("连麦-requestMicroll").trackToBizTable();
        if (presenter != null && presenter.checkMicPermission() && presenter.checkCreamPermission()) {
            isApplyMicUp = true;
            if (presenter.getRoomParam() != null && presenter.getRoomParam().lPExtraInfo != null &&
                    presenter.getRoomParam().lPExtraInfo.chatExtension != null) {
                presenter.requestMicrollApply(presenter.getRoomParam().lPExtraInfo.chatExtension.isContinueStudent);
            } else {
                presenter.requestMicrollApply(-1);
            }
        }
    }

    /**
     * Lets the grid update the cover of the user whose video has rendered.
     */
    @Override
    public void videoRenderComplete(String userId) {
        if (videoGridView != null) {
            videoGridView.notifyCover(userId);
        }
    }

    /**
     * Stops recording and publishing, then removes child 0, which initRecordingView made the
     * user's own tile.
     */
    @Override
    public void microllDown() {
        Tracker.d("连麦-microllDown").trackToBizTable();
        if (presenter != null) {
            presenter.setRecordingAudioVideo(false, false);
            presenter.mediaStopPublish();
        }
        if (videoGridView.getChildAt(0) != null) {
            videoGridView.removeViewAt(0);
        }
        showMicrollDownState();
        changeUserState();
    }

    /**
     * Clears both flags, hides the own avatar cover, shows the wait view again and refreshes the
     * empty placeholder. The hint is shown only while the fragment is attached, because onStop
     * also calls this.
     */
    public void showMicrollDownState() {
        isApplyMicUp = isMicUp = false;
        changeUserState();
        videoGridView.resetChildParams();
        mineCoverFl.setVisibility(View.GONE);
        changeUserState();
        changeEmptyState();
        if (isAdded()) {
            showMicrophoneHint("连麦结束");
        }
    }


    /**
     * Handles the teacher toggling the user's own audio or video, with a toast for each side that
     * changed. Audio only puts child 0 in the video-off state; any video hides its loading view.
     * Both off removes the own tile, clears the flags and stops publishing. Recording always
     * follows the new state.
     */
    @Override
    public void microllChange(boolean audioAttach, boolean videoAttach) {
        Tracker.d("连麦-microllChange").trackToBizTable();
        if (audioAttach != isAudioAttach) {
            Toast.makeText(getActivity(), audioAttach ? "老师打开了您的音频" : "老师关闭了您的音频", Toast.LENGTH_SHORT).show();
        }
        if (videoAttach != isVideoAttach) {
            Toast.makeText(getActivity(), videoAttach ? "老师打开了您的视频" : "老师关闭了您的视频", Toast.LENGTH_SHORT).show();
        }
        isAudioAttach = audioAttach;
        isVideoAttach = videoAttach;
        if (audioAttach || videoAttach) {
            // These branches cast child 0 without a check, so they require the user's own tile to
            // be present.
            if (audioAttach && !videoAttach && presenter != null) {
                ((VideoRenderView) videoGridView.getChildAt(0)).changeVideoFalseState();
            } else {
                ((VideoRenderView) videoGridView.getChildAt(0)).getLoadingView().setVisibility(View.GONE);
            }
        } else {
            if (videoGridView.getChildAt(0) != null && videoGridView.getChildAt(0) instanceof VideoRenderView) {
                videoGridView.removeViewAt(0);
            }
        }
        if (presenter != null) {
            if (!audioAttach && !videoAttach) {
                mineCoverFl.setVisibility(View.GONE);
                isApplyMicUp = isMicUp = false;
                changeEmptyState();
                if (isAdded()) {
                    showMicrophoneHint("连麦结束");
                }
            }
            presenter.setRecordingAudioVideo(audioAttach, videoAttach);
            if (!audioAttach && !videoAttach) {
                presenter.mediaStopPublish();
            }
        }
        videoGridView.resetChildParams();
        changeUserState();
    }


    /**
     * The placeholder is shown exactly when the grid has no tiles; every add and remove path calls
     * this afterwards.
     */
    private void changeEmptyState() {
        if (videoGridView.getChildCount() == 0) {
            activeUserEmptyLL.setVisibility(View.VISIBLE);
        } else {
            activeUserEmptyLL.setVisibility(View.GONE);
        }
    }

    /**
     * Drops queued handler work, stops the wait view's animations and releases the composed
     * snapshot bitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        microllWaitView.releaseAllAnim();
        microllWaitView = null;
        if (snapBitmap != null && !snapBitmap.isRecycled()) {
            snapBitmap.recycle();
        }
    }

    /**
     * Called when the downlink type switches; it adds the XStream TCP notice.
     */
    public void notifySwitchDownLinkType() {
        changeXStreamTCPState();
    }

    /**
     * Inflates the TCP notice layout and adds it to the video panel, filling it. Each call adds
     * another overlay, and nothing is added when the fragment has no context.
     */
    public void changeXStreamTCPState() {
        if ( getContext() == null) {
            return;
        }
        View lagView = LayoutInflater.from(getContext()).inflate(R.layout.item_video_render_connect_xstream_tcp_noitce, null, false);
        zoomVideoRl.addView(lagView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
