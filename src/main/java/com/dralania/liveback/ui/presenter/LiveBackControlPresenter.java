/*
 * Drives the on-screen controls of a playback screen. It finds its views inside a
 * LiveBackControlView, wires click and seek listeners, and turns player callbacks (duration,
 * position, buffering, play state, orientation, errors) into text, seek-bar and visibility
 * updates. Touch gestures from VideoGestureControlView change the window brightness and the music
 * stream volume, or build a pending seek target that scrollUp applies when the finger lifts. Local
 * and cloud mark points are merged into one list, which feeds the seek bar, the popup shown on a
 * point click and a pause one second after interactive points. The context must be a
 * LiveBackActivity, and setRouter must be called before onControlShow, onControlHide or
 * invalidateMarkPoints, because they call the router without a null check.
 */
package com.dralania.liveback.ui.presenter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralania.liveback.ui.LiveBackUiSDK;
import com.dralania.liveback.ui.R;
import com.dralania.liveback.ui.activity.LiveBackActivity;
import com.dralania.liveback.ui.activity.PBRoomRouterListener;
import com.dralania.liveback.ui.constant.PBConstants;
import com.dralania.liveback.ui.listener.OnMarkPointSeekBarChangeListener;
import com.dralania.liveback.ui.listener.OnPointClickListener;
import com.dralania.liveback.ui.model.LiveBackEvent;
import com.dralania.liveback.ui.model.LiveBackItem;
import com.dralania.liveback.ui.model.PBMarkPoint;
import com.zenberix.playback.util.BrightnessHelper;
import com.dralania.liveback.ui.util.CircleImageView;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.dralania.liveback.ui.util.LiveBackActionStatistics;
import com.dralania.liveback.ui.util.MediaMetadataUtil;
import com.dralania.liveback.ui.util.VideoUtils;
import com.dralania.liveback.ui.view.GestureChangeShowLayout;
import com.dralania.liveback.ui.view.LiveBackControlView;
import com.dralania.liveback.ui.view.LiveBackPlayerView;
import com.dralania.liveback.ui.view.MarkPointView;
import com.dralania.liveback.ui.view.VideoGestureControlView;
import com.zenberix.player.bean.CloudMarkPointModel;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.playerview.IPlayerBottomContact;
import com.zenberix.player.playerview.IPlayerCenterContact;
import com.zenberix.player.playerview.IPlayerTopContact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 回放控制器
 */

public class LiveBackControlPresenter implements IPlayerTopContact.TopView,
        IPlayerCenterContact.CenterView, IPlayerBottomContact.BottomView, VideoGestureControlView.VideoGestureControlListener, PBBasePresenter {

    /**
     * Log tag, used only when a mark-point thumbnail fails to load.
     */
    private static final String Tag = LiveBackControlPresenter.class
            .getSimpleName();

    //标记是否锁屏
    public static boolean isLocked = false;

    /**
     * Message codes read by handler.handleMessage. onControlShow sends the auto-hide code with a
     * 12 second delay, and showError sends the error code with the text in msg.obj.
     */
    private static final int WHAT_AUTO_HIDE_CONTROLLERS = 1;
    private static final int WHAT_AUTO_HIDE_ORIENTATION = 2;
    private static final int WHAT_SHOW_ERROR_MESSAGE = 3;
    private ImageView cancel;
    private ImageView catalog;
    private ImageView mChatOptionsIv;
    private TextView mTimeDivider;
    private Context context;
    private RelativeLayout container;
    private LiveBackControlView view;
    private RelativeLayout mTopContainer;
    private TextView mSpeed;
    private ImageView mOrientation;

    private LinearLayout mLeftControlLinearLayout;

    /**
     * Duration and position in the player's units. The 3600 threshold passed to formatDuration and
     * the 60 window in checkOnMinutePoint read them as seconds; updateVideoProgress renders both
     * fields.
     */
    private int mDuration = 0;
    private int mCurrentPosition = 0;

    private RelativeLayout mClarityContainer;
    private RelativeLayout mSpeedContainer;
    private TextView mClarity1080P;
    private TextView mClarity720P;
    private TextView mClaritySuper;
    private TextView mClarityHigh;
    private TextView mClarityLow;

    private TextView mSpeed1;
    private TextView mSpeed12;
    private TextView mSpeed15;
    private TextView mSpeed18;
    private TextView mSpeedSlow;
    private LinearLayout mProgressBarContainer;
    private TextView mProgressBarTxt;
    private LinearLayout mErrorContainer;
    private TextView mErrorTxt;
    private LinearLayout mBottomContainer;
    private MarkPointView mSeekBar;
    private ImageView mPlayBtn;
    private ImageView mNextBtn;
    private TextView mCurrentPos;
    private TextView mDurationTxt;
    private TextView mPosDuration;
    private TextView mClarity;
    private ImageView mSwitchBtn;
    private VideoGestureControlView videoGestureControlView;
    private TextView topDanmaku;
    private TextView middleDanmaku;
    private TextView bottomDanmaku;
    /**
     * Shared text of all three danmaku lanes; setDanmakuContent keeps it non-null once called.
     */
    private String danmakuContent;
    private Animation translate;
    /**
     * Set only by setOrientation. The switch button reads it to choose between onBackPressed and
     * switchOrientation.
     */
    private boolean isLandscape;
    private boolean isSensor;
    private PBConstants.EntityType videoEntityType;
    private boolean isOffline;
    private GestureChangeShowLayout gestureChangeShowLayout;
    private LiveBackPlayerView mPlayer;
    private WindowManager.LayoutParams mLayoutParams;
    private Window window;
    /**
     * True when a horizontal slide starts and ends inside the left 160dp strip; slideProgress then
     * skips the seek preview.
     */
    private boolean signal;
    private BrightnessHelper brightnessHelper;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Baseline brightness from 0 to 1 for changeBrightness. The window value -1 means no override,
     * so onDown replaces it with the system brightness divided by 255.
     */
    private float brightness = -1;
    /**
     * oldVolume is the music volume captured at each onDown; newVolume is the last value
     * changeVolume set.
     */
    private int oldVolume = 0;
    private int newVolume = 0;
    /**
     * Seek-bar progress at the start of a drag. It picks the left or right arrow while dragging
     * and is reported with the final progress when the drag ends.
     */
    private int oldProgress = 0;
    private boolean isForbiddenPop = false;
    /**
     * Lane counter that starts at 1. startDanmaku uses it modulo 3 to choose the top, middle or
     * bottom lane and increments it after each launch.
     */
    private int danmakuFlag = 1;
    private ImageView markPointIv;
    private RelativeLayout markPointClickShowRl;
    private ImageView markPointSignArrow;
    private CircleImageView markPointFrameIv;
    private ProgressBar markPointProgress;
    private CircleImageView markPointSeekIv;
    private TextView markPointDeleteSignTv;
    private TextView markPointSignTitleTv;
    private TextView markPointSignTimeTv;
    /**
     * Last point clicked on the seek bar. The delete button sends its id to the router.
     */
    private CloudMarkPointModel.MarkPoint clickPoint;
    /**
     * Position of the clicked point, used by the seek button in the popup.
     */
    private long markPointSeekPosition;
    /**
     * Merged mark points. Local points have pointType "0" and cloud points "1";
     * invalidateMarkPoints rebuilds the list and deletePoint removes from it.
     */
    private List<CloudMarkPointModel.MarkPoint> markPoints = new ArrayList<>();
    /**
     * Type of the last clicked point. It stays empty until a point is clicked and is sent with the
     * seek and one-minute reports.
     */
    private String markPointType = "";
    /**
     * isPlayerCurrent is set while a horizontal slide has a seek target pending, and scrollUp
     * consumes it. isVolumeCurrent marks a volume slide and is only cleared.
     */
    private boolean isPlayerCurrent = false;
    private boolean isVolumeCurrent = false;
    /**
     * Clamped seek target from the last slideProgress, in the same units as mCurrentPosition.
     */
    private int currentDuration = 0;
    private PBRoomRouterListener pbRoomRouterListener;
    /**
     * Starts true and changes only through setDrawerIsOpen. The chat button reads it to decide
     * whether to ask the router to open or close the chat.
     */
    private boolean isDrawerOpen = true;
    public LiveBackActionStatistics actionStatistics;

    /**
     * playerView must be non-null, since setOrientation and setIsPlaying read it directly.
     * initView must run first because every later step uses the views it finds. Statistics are
     * created after registerListener, but the listeners only read actionStatistics when they fire.
     */
    public LiveBackControlPresenter(Context context, LiveBackControlView view,
                                    LiveBackPlayerView playerView, boolean isOffline, PBConstants.EntityType videoEntityType) {
        this.context = context;
        this.view = view;
        this.mPlayer = playerView;
        this.isOffline = isOffline;
        this.videoEntityType = videoEntityType;
        initView();
        setOrientation(mPlayer.getOrientation());
        initGestureControlData();
        registerListener();
        updateVideoProgress();
        setIsPlaying(mPlayer.isPlaying());
        actionStatistics = new LiveBackActionStatistics(context);
        initDanmakuAnimaltion();
        // The same choice is repeated in onControlHide. PURE_PLAY_BACK passes false to
        // setIsIntercept and every other type passes true, while onControlShow always passes true.
        if (videoEntityType == PBConstants.EntityType.PURE_PLAY_BACK) {
            view.setIsIntercept(false);
        } else {
            view.setIsIntercept(true);
        }
    }

    /**
     * Toggles the gesture surface. The lock button hides it so brightness, volume and seek
     * gestures stop while locked, and shows it again on unlock.
     */
    public void setIsOptionsShow(boolean isOptions) {
        if (isOptions) {
            videoGestureControlView.setVisibility(View.VISIBLE);
        } else {
            videoGestureControlView.setVisibility(View.GONE);
        }
    }

    private CatalogListener catalogListener;

    public void setCatalogListener(CatalogListener catalogListener) {
        this.catalogListener = catalogListener;
    }

    public String getDanmakuContent() {
        return danmakuContent;
    }

    /**
     * Null becomes an empty string, and all three lanes get the same text, so whichever lane
     * startDanmaku animates shows the current content.
     */
    public void setDanmakuContent(String danmakuContent) {
        if (danmakuContent == null) {
            this.danmakuContent = "";
        } else {
            this.danmakuContent = danmakuContent;
        }
        topDanmaku.setText(getDanmakuContent());
        middleDanmaku.setText(getDanmakuContent());
        bottomDanmaku.setText(getDanmakuContent());
    }


    /**
     * Required by the bottom view interface; dragging is handled by the seek-bar listener instead.
     */
    @Override
    public void setSeekBarDraggable(boolean draggable) {

    }

    /**
     * Each cast must match the view type in the layout, or a ClassCastException is thrown at
     * construction. The point popup starts INVISIBLE rather than GONE, so it stays part of layout
     * and has a measured width the point click handler can use to centre it.
     */
    private void initView() {
        container = (RelativeLayout) view
                .findViewById(R.id.layout_liveback_control_container);
        mTopContainer = (RelativeLayout) view
                .findViewById(R.id.ayout_liveback_control_top_container);
        mSpeed = (TextView) view.findViewById(R.id.ayout_liveback_control_speed);
        mOrientation = (ImageView) view
                .findViewById(R.id.ayout_liveback_control_screen_orientation);
        mLeftControlLinearLayout = (LinearLayout) view.findViewById(R.id.layout_liveback_left_control_ll);
        cancel = (ImageView) view.findViewById(R.id.ayout_liveback_control_cancel);
        catalog = (ImageView) view.findViewById(R.id.ayout_liveback_control_catalog);
        mChatOptionsIv = view.findViewById(R.id.layout_liveback_control_danmu_options_iv);
        mTimeDivider = view.findViewById(R.id.layout_liveback_control_time_divider_tv);
        mClarityContainer = (RelativeLayout) view
                .findViewById(R.id.ayout_liveback_control_clarity_container);
        mClarity1080P = (TextView) view
                .findViewById(R.id.ayout_liveback_control_clarity_1080);
        mClarity720P = (TextView) view
                .findViewById(R.id.ayout_liveback_control_clarity_720);
        mClaritySuper = (TextView) view
                .findViewById(R.id.ayout_liveback_control_clarity_super);
        mClarityHigh = (TextView) view
                .findViewById(R.id.ayout_liveback_control_clarity_high);
        mClarityLow = (TextView) view
                .findViewById(R.id.ayout_liveback_control_clarity_low);
        mSpeedContainer = (RelativeLayout) view
                .findViewById(R.id.ayout_liveback_control_speed_container);
        mSpeed1 = (TextView) view
                .findViewById(R.id.ayout_liveback_control_spped1);
        mSpeed12 = (TextView) view
                .findViewById(R.id.ayout_liveback_control_spped12);
        mSpeed15 = (TextView) view
                .findViewById(R.id.ayout_liveback_control_spped15);
        mSpeed18 = (TextView) view
                .findViewById(R.id.ayout_liveback_control_spped18);
        mSpeedSlow = (TextView) view
                .findViewById(R.id.ayout_liveback_control_spped_slow);
        mProgressBarContainer = (LinearLayout) view
                .findViewById(R.id.ayout_liveback_control_loader_progressbar_container);
        mProgressBarTxt = (TextView) view
                .findViewById(R.id.ayout_liveback_control_loader_txt);
        mErrorContainer = (LinearLayout) view
                .findViewById(R.id.ayout_liveback_control_error_info_container);
        mErrorTxt = (TextView) view
                .findViewById(R.id.ayout_liveback_control_error_info_txt);
        mBottomContainer = (LinearLayout) view
                .findViewById(R.id.ayout_liveback_control_bottom_container);
        mSeekBar = (MarkPointView) view.findViewById(R.id.ayout_liveback_control_seekbar);
        mPlayBtn = (ImageView) view
                .findViewById(R.id.ayout_liveback_control_play_btn);
        mNextBtn = (ImageView) view
                .findViewById(R.id.ayout_liveback_control_next_btn);
        mCurrentPos = (TextView) view
                .findViewById(R.id.ayout_liveback_control_current_pos_tx);
        mDurationTxt = (TextView) view
                .findViewById(R.id.ayout_liveback_control_duration_tx);
        mPosDuration = (TextView) view
                .findViewById(R.id.ayout_liveback_control_pos_duration_tx);
        mClarity = (TextView) view.findViewById(R.id.ayout_liveback_control_clarity);
        mSwitchBtn = (ImageView) view.findViewById(R.id.ayout_liveback_control_orientation_switch_btn);
        topDanmaku = (TextView) view.findViewById(R.id.layout_liveback_control_top_danmaku);
        middleDanmaku = (TextView) view.findViewById(R.id.layout_liveback_control_middle_danmaku);
        bottomDanmaku = (TextView) view.findViewById(R.id.layout_liveback_control_bottom_danmaku);
        markPointIv = view.findViewById(R.id.layout_liveback_mark_point_iv);
        markPointClickShowRl = view.findViewById(R.id.liveback_mark_point_click_show_rl);
        markPointSignArrow = view.findViewById(R.id.liveback_mark_point_sign_arrow);
        markPointFrameIv = view.findViewById(R.id.liveback_mark_point_click_show_bg_iv);
        markPointProgress = view.findViewById(R.id.liveback_mark_point_click_sign_loading_pb);
        markPointSeekIv = view.findViewById(R.id.liveback_mark_point_click_seek_to_iv);
        markPointDeleteSignTv = view.findViewById(R.id.liveback_mark_point_click_sign_delete_tv);
        markPointSignTitleTv = view.findViewById(R.id.liveback_mark_point_click_sign_title_tv);
        markPointSignTimeTv = view.findViewById(R.id.liveback_mark_point_click_sign_time_tv);
        videoGestureControlView = (VideoGestureControlView) view.findViewById(R.id.layout_liveback_control_gesture_view);
        gestureChangeShowLayout = (GestureChangeShowLayout) view.findViewById(R.id.layout_liveback_control_gesture_layout);
        markPointClickShowRl.setVisibility(View.INVISIBLE);
    }


    /**
     * state is a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setChatOptionState(int state) {
        mChatOptionsIv.setVisibility(state);
    }


    /**
     * The casts require the context to be a LiveBackActivity. mLayoutParams keeps the window's
     * attribute object, which changeBrightness edits and writes back. The maximum music volume is
     * read once here, and the starting volume is refreshed at each onDown.
     */
    private void initGestureControlData() {
        videoGestureControlView.setVideoGestureControlListener(this);
        LiveBackActivity activity = (LiveBackActivity) context;
        window = activity.getWindow();
        mLayoutParams = window.getAttributes();
        brightnessHelper = new BrightnessHelper(activity);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void registerListener() {

        // An empty listener still makes the container clickable, so taps on its blank area are
        // consumed here.
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Each router call is skipped when no router has been set yet.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pbRoomRouterListener != null) {
                    pbRoomRouterListener.quitPBRoom();
                }
            }
        });
        catalog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (catalogListener != null) {
                    catalogListener.onCatalogClick();
                }
            }
        });
        // Opening the speed menu closes the clarity menu, and the clarity listener does the
        // reverse, so at most one menu is open at a time.
        mSpeed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSpeedContainer.getVisibility() != View.VISIBLE) {
                    mSpeedContainer.setVisibility(View.VISIBLE);
                    if (mClarityContainer.getVisibility() == View.VISIBLE) {
                        mClarityContainer.setVisibility(View.GONE);
                    }
                } else {
                    mSpeedContainer.setVisibility(View.GONE);
                }

            }
        });

        // All five speed options follow the same steps: reset every option to white, colour the
        // chosen one orange, close the menu, set the player rate, then update the label.
        // setSpeed("1.0") shows the fixed label text instead of "1.0x".
        mSpeed1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reSetSpeedView(false);
                mSpeed1.setTextColor(context.getResources().getColor(
                        R.color.liveback_orange));
                mSpeedContainer.setVisibility(View.GONE);
                if (mPlayer != null) {
                    mPlayer.setVideoRate(LiveBackPlayerView.VIDEO_RATE_1_X);
                    setSpeed("1.0");
                }

            }
        });
        mSpeed12.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reSetSpeedView(false);
                mSpeed12.setTextColor(context.getResources().getColor(
                        R.color.liveback_orange));
                mSpeedContainer.setVisibility(View.GONE);
                if (mPlayer != null) {
                    mPlayer.setVideoRate(LiveBackPlayerView.VIDEO_RATE_1_2_X);
                    setSpeed("1.2");
                }

            }
        });
        mSpeed15.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reSetSpeedView(false);
                mSpeed15.setTextColor(context.getResources().getColor(
                        R.color.liveback_orange));
                mSpeedContainer.setVisibility(View.GONE);
                if (mPlayer != null) {
                    mPlayer.setVideoRate(LiveBackPlayerView.VIDEO_RATE_1_5_X);
                    setSpeed("1.5");
                }
            }
        });
        mSpeed18.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reSetSpeedView(false);
                mSpeed18.setTextColor(context.getResources().getColor(
                        R.color.liveback_orange));
                mSpeedContainer.setVisibility(View.GONE);
                if (mPlayer != null) {
                    mPlayer.setVideoRate(LiveBackPlayerView.VIDEO_RATE_1_8_X);
                    setSpeed("1.8");
                }

            }
        });
        // The slow option sends VIDEO_RATE_REDUCE_1X to the player and passes "0.8" to setSpeed,
        // so the label reads "0.8x".
        mSpeedSlow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reSetSpeedView(false);
                mSpeedSlow.setTextColor(context.getResources().getColor(
                        R.color.liveback_orange));
                mSpeedContainer.setVisibility(View.GONE);
                if (mPlayer != null) {
                    mPlayer.setVideoRate(LiveBackPlayerView.VIDEO_RATE_REDUCE_1X);
                    setSpeed("0.8");
                }

            }
        });

        // The icon switches right away, but isDrawerOpen stays the same here. The next click only
        // sees a new state after setDrawerIsOpen is called. The alpha animation fades the icon in
        // from 0 to 1 over 500 ms.
        mChatOptionsIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDrawerOpen) {
                    pbRoomRouterListener.doOperationChatView(false);
                    mChatOptionsIv.setImageResource(R.drawable.liveback_ic_chat_close);
                } else {
                    pbRoomRouterListener.doOperationChatView(true);
                    mChatOptionsIv.setImageResource(R.drawable.liveback_ic_chat_open);
                }

                ObjectAnimator alpha = ObjectAnimator.ofFloat(mChatOptionsIv, "alpha", 0f, 1f);
                alpha.setDuration(500);
                alpha.start();
            }
        });

        markPointIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pbRoomRouterListener != null) {
                    pbRoomRouterListener.markPoint();
                }
            }
        });

        // clickPoint is set by the seek-bar point click. The delete label is shown only for points
        // whose pointType is not "1", which covers the local points.
        markPointDeleteSignTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pbRoomRouterListener != null) {
                    pbRoomRouterListener.deletePoint(clickPoint.id);
                }
            }
        });

        // userTouch belongs to this listener instance. It separates user drags from progress set
        // by updateVideoProgress.
        mSeekBar.setOnMarkPointSeekBarChangeListener(new OnMarkPointSeekBarChangeListener() {

            boolean userTouch;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The overlay shows only during a user drag. Example: the drag began at 100 and
                // progress is now 130, which is greater than oldProgress, so the right arrow is
                // shown.
                if (userTouch) {
                    if(progress>oldProgress){
                        gestureChangeShowLayout.setImageResource(R.drawable.liveback_ic_control_slide_progress_right);
                    }else{
                        gestureChangeShowLayout.setImageResource(R.drawable.liveback_ic_control_slide_progress_left);
                    }
                    gestureChangeShowLayout.setDurationVisiBility();
                    gestureChangeShowLayout.setControalDuration(VideoUtils.formatDuration(seekBar.getProgress(), mDuration >= 3600), VideoUtils.formatDuration(mDuration));
                    gestureChangeShowLayout.show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userTouch = true;
                oldProgress = seekBar.getProgress();
            }

            // The player seeks once, on release, to the final progress. The controls are then
            // hidden, and the start and end progress are reported.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (userTouch == true) {
                    int pos = seekBar.getProgress();
                    mPlayer.seekVideo(pos);
                }
                onControlHide();
                userTouch = false;
                if (actionStatistics != null) {
                    actionStatistics.touchToSeekReport(oldProgress, seekBar.getProgress());
                }
            }
        });

        // Seeks to the stored point position, closes the popup and clears the seek bar's point
        // selection. The report uses the player's position right after the seek call.
        markPointSeekIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.seekVideo((int) markPointSeekPosition);
                    markPointClickShowRl.setVisibility(View.GONE);
                    mSeekBar.setClickNothing();
                    if (actionStatistics != null) {
                        actionStatistics.markPointSeekReport(mPlayer.getCurrentPosition(), markPointType);
                    }
                }
            }
        });


        //拖条上点击事件
        mSeekBar.setOnPointClickListener(new OnPointClickListener() {
            // Centres the popup on the tap. Example: clickX 400 and a measured width of 200 give a
            // left margin of 400 - 100 = 300. Cloud points (pointType "1") show their title and a
            // white arrow and hide delete; other points show delete instead.
            @Override
            public void click(int position, float clickX, CloudMarkPointModel.MarkPoint markPoint) {
                clickPoint = markPoint;
                markPointSeekPosition = markPoint.second;
                markPointType = markPoint.pointType;
                markPointClickShowRl.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) markPointClickShowRl.getLayoutParams();
                int markPointX = (int) (clickX - markPointClickShowRl.getMeasuredWidth() / 2f);
                layoutParams.setMargins(markPointX, layoutParams.topMargin, layoutParams.rightMargin,
                        layoutParams.bottomMargin);
                markPointClickShowRl.setLayoutParams(layoutParams);
                if (markPoint.pointType.equals("1")) {
                    markPointSignTitleTv.setVisibility(View.VISIBLE);
                    markPointSignTitleTv.setText(markPoint.title);
                    markPointDeleteSignTv.setVisibility(View.GONE);
                    markPointSignArrow.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.liveback_mark_point_click_sign_white_arrow));
                } else {
                    markPointSignTitleTv.setVisibility(View.GONE);
                    markPointDeleteSignTv.setVisibility(View.VISIBLE);
                    markPointSignArrow.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.liveback_mark_point_click_sign_arrow));
                }
                markPointSignTimeTv.setText(VideoUtils.formatDuration(markPoint.second));
                // Clears the previous thumbnail before the asynchronous load, so a frame from an
                // earlier point is not shown under the spinner.
                markPointFrameIv.setImageBitmap(null);
                // Frames are extracted only from paths that isEncryptedType rejects. Encrypted
                // paths get a placeholder drawable and no spinner.
                if (!PBConstants.isEncryptedType(mPlayer.getVideoPath())) {
                    markPointProgress.setVisibility(View.VISIBLE);
                    MediaMetadataUtil.getInstance().createVideoThumbnail(mPlayer.getVideoPath(),
                            markPoint.second, 0, new MediaMetadataUtil.OnMediaMetadataReceiveListener() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    markPointFrameIv.setImageBitmap(bitmap);
                                    markPointProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailed(Exception exception) {
                                    Log.i(Tag, exception.toString());
                                    markPointProgress.setVisibility(View.GONE);
                                }
                            });
                } else {
                    markPointProgress.setVisibility(View.GONE);
                    markPointFrameIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.liveback_ic_mark_point_seat));
                }

            }
        });


        // Pausing leaves the controls as they are. Starting playback calls onHide, which does
        // nothing here. Each branch sends its own statistics report.
        mPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pauseVideo();
                        if (actionStatistics != null) {
                            actionStatistics.clickToPauseReport();
                        }
                    } else {
                        mPlayer.playVideo(false);
                        onHide();
                        if (actionStatistics != null) {
                            actionStatistics.clickToPlayReport();
                        }
                    }
                }
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pbRoomRouterListener != null) {
                    pbRoomRouterListener.doPlayNext();
                }
            }
        });


        // Only online playback can change clarity. Offline, the label is dimmed and gets no
        // listener, so taps do nothing.
        if (!isOffline) {
            mClarity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The clarity options are rebuilt each time the menu opens, so visibility and
                    // highlight follow the current video item and definition.
                    if (mClarityContainer.getVisibility() != View.VISIBLE) {
                        setFocusDefinition();
                        mClarityContainer.setVisibility(View.VISIBLE);
                        if (mSpeedContainer.getVisibility() == View.VISIBLE) {
                            mSpeedContainer.setVisibility(View.GONE);
                        }
                    } else {
                        mClarityContainer.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            mClarity.setTextColor(context.getResources().getColor(R.color.liveback_transment_white_low));
        }

        // In landscape the player's back handling is used; in portrait the player switches
        // orientation. The controls are hidden after either one.
        mSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    if (isLandscape) {
                        mPlayer.onBackPressed();
                    } else {
                        mPlayer.switchOrientation();
                    }
                    onControlHide();
                }
            }
        });

        // isLocked is static, so the lock state is shared by every instance of this presenter.
        // Locking hides the controls and the gesture surface but keeps this button visible so the
        // user can unlock. The two branches post LiveBackEvent codes 4096 and 4097.
        mOrientation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLocked) {
                    isLocked = true;//锁
                    setIsOptionsShow(false);
                    mOrientation.setImageResource(R.drawable.liveback_ic_lock_n);
                    onControlHide();
                    mOrientation.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new LiveBackEvent(4096));
                } else {
                    isLocked = false;//解锁
                    setIsOptionsShow(true);
                    mOrientation.setImageResource(R.drawable.liveback_ic_unlock_n);
                    onControlShow();
                    EventBus.getDefault().post(new LiveBackEvent(4097));
                }
                // isSensor is set true only by setOrientation in landscape. Locking fixes
                // landscape; unlocking requests sensor landscape.
                if (isLocked) {
                    isSensor = false;
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        });

        // Tapping the error panel hides it and asks the router to retry.
        mErrorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorContainer.setVisibility(View.GONE);
                if (pbRoomRouterListener != null) {
                    pbRoomRouterListener.doErrorTry();
                }
            }
        });

    }

    /**
     * 播放到互动打点后一秒时暂停视频并展示互动页面
     */
    private void checkIFrameOperation(int currentPosition) {
        // The match uses exact equality, so a point at 120 triggers only when a position callback
        // reports exactly 121. Only the first matching point is handled; the loop stops there even
        // when the router or player is missing.
        for (CloudMarkPointModel.MarkPoint point : markPoints) {
            if (checkPointType(point) && currentPosition == ((point.second) + 1)
                    && point.message != null) {
                if (pbRoomRouterListener != null && mPlayer != null) {
                    mPlayer.pauseVideo();
                    pbRoomRouterListener.showIframeOperationFragment(point.message);
                }
                break;
            }
        }
    }

    /**
     * 检测是否是互动答题/测验/抽奖/问卷
     */
    private boolean checkPointType(CloudMarkPointModel.MarkPoint point) {
        // A point with a null type is never treated as interactive. Otherwise it must equal one of
        // the four IFrameOperation types.
        return point.type != null && (point.type.equals(PBConstants.IFrameOperation.INTERACTION_QUESTION.getType())
                || point.type.equals(PBConstants.IFrameOperation.PRE_CLASS_QUIZ.getType())
                || point.type.equals(PBConstants.IFrameOperation.LOTTERY_DRAW.getType())
                || point.type.equals(PBConstants.IFrameOperation.SURVEY.getType()));
    }

    /**
     * 视频播放器暂停或开始
     */
    public void startOrPauseVideo() {
        // Unlike the play button, this uses playVideo() with no argument. It refreshes the icon
        // from the player's state right after the call.
        if (mPlayer != null) {
            if (!mPlayer.isPlaying()) {
                mPlayer.playVideo();
            } else {
                mPlayer.pauseVideo();
            }
            setIsPlaying(mPlayer.isPlaying());
        }
    }

    /**
     * In addRule, -1 is RelativeLayout.TRUE and 0 clears the rule. PURE_PLAY_BACK pins the left
     * controls to the left edge with a 30 px left margin; other types pin them to the right with a
     * 30 px right margin.
     */
    public void layoutOrientation(PBConstants.EntityType entityType) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLeftControlLinearLayout.getLayoutParams();
        if (entityType == PBConstants.EntityType.PURE_PLAY_BACK) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.leftMargin = 30;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            layoutParams.rightMargin = 30;
        }
        mLeftControlLinearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Resets every option to white, shows only the definitions present in playInfo, and hides them
     * all when playInfo is null. It then rebinds the listeners and highlights the player's current
     * definition.
     */
    private void setFocusDefinition() {
        mClarity1080P.setTextColor(context.getResources().getColor(
                R.color.liveback_white));
        mClarity720P.setTextColor(context.getResources().getColor(
                R.color.liveback_white));
        mClaritySuper.setTextColor(context.getResources().getColor(
                R.color.liveback_white));
        mClarityHigh.setTextColor(context.getResources().getColor(
                R.color.liveback_white));
        mClarityLow.setTextColor(context.getResources().getColor(
                R.color.liveback_white));
        if (mPlayer.getVideoItem().playInfo == null) {
            mClarity1080P.setVisibility(View.GONE);
            mClarity720P.setVisibility(View.GONE);
            mClarityLow.setVisibility(View.GONE);
            mClarityHigh.setVisibility(View.GONE);
            mClaritySuper.setVisibility(View.GONE);
        } else {
            mClarity1080P
                    .setVisibility(mPlayer.getVideoItem().playInfo._1080p == null ? View.GONE
                            : View.VISIBLE);
            mClarity720P
                    .setVisibility(mPlayer.getVideoItem().playInfo._720p == null ? View.GONE
                            : View.VISIBLE);
            mClarityLow
                    .setVisibility(mPlayer.getVideoItem().playInfo.low == null ? View.GONE
                            : View.VISIBLE);
            mClarityHigh
                    .setVisibility(mPlayer.getVideoItem().playInfo.high == null ? View.GONE
                            : View.VISIBLE);
            mClaritySuper
                    .setVisibility(mPlayer.getVideoItem().playInfo.superHD == null ? View.GONE
                            : View.VISIBLE);
        }
        mClarity1080P.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option posts LiveBackEvent 4098 with the chosen value under "definition",
                // then tells the player and closes the menu.
                LiveBackEvent dataEvent = new LiveBackEvent(4098);
                dataEvent.putData("definition", LiveBackPlayerView.VIDEO_DEFINITION_1080p);
                EventBus.getDefault().post(dataEvent);
                mPlayer.setVideoDefinition(LiveBackPlayerView.VIDEO_DEFINITION_1080p);
                mClarityContainer.setVisibility(View.GONE);
            }
        });
        mClarity720P.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveBackEvent dataEvent = new LiveBackEvent(4098);
                dataEvent.putData("definition", LiveBackPlayerView.VIDEO_DEFINITION_720p);
                EventBus.getDefault().post(dataEvent);
                mPlayer.setVideoDefinition(LiveBackPlayerView.VIDEO_DEFINITION_720p);
                mClarityContainer.setVisibility(View.GONE);
            }
        });
        mClaritySuper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveBackEvent dataEvent = new LiveBackEvent(4098);
                dataEvent.putData("definition", LiveBackPlayerView.VIDEO_DEFINITION_SUPER);
                EventBus.getDefault().post(dataEvent);
                mPlayer.setVideoDefinition(LiveBackPlayerView.VIDEO_DEFINITION_SUPER);
                mClarityContainer.setVisibility(View.GONE);
            }
        });
        mClarityHigh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveBackEvent dataEvent = new LiveBackEvent(4098);
                dataEvent.putData("definition", LiveBackPlayerView.VIDEO_DEFINITION_HIGH);
                EventBus.getDefault().post(dataEvent);
                mPlayer.setVideoDefinition(LiveBackPlayerView.VIDEO_DEFINITION_HIGH);
                mClarityContainer.setVisibility(View.GONE);
            }
        });
        mClarityLow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveBackEvent dataEvent = new LiveBackEvent(4098);
                dataEvent.putData("definition", LiveBackPlayerView.VIDEO_DEFINITION_STD);
                EventBus.getDefault().post(dataEvent);
                mPlayer.setVideoDefinition(LiveBackPlayerView.VIDEO_DEFINITION_STD);
                mClarityContainer.setVisibility(View.GONE);
            }
        });
        // A definition outside these five cases leaves every option white.
        switch (mPlayer.getVideoDefinition()) {
            case LiveBackPlayerView.VIDEO_DEFINITION_1080p:
                mClarity1080P.setTextColor(context.getResources().getColor(
                        R.color.liveback_orange));
                break;
            case LiveBackPlayerView.VIDEO_DEFINITION_720p:
                mClarity720P.setTextColor(context.getResources().getColor(
                        R.color.liveback_orange));
                break;
            case LiveBackPlayerView.VIDEO_DEFINITION_SUPER:
                mClaritySuper.setTextColor(context.getResources().getColor(
                        R.color.liveback_orange));
                break;
            case LiveBackPlayerView.VIDEO_DEFINITION_HIGH:
                mClarityHigh.setTextColor(context.getResources().getColor(
                        R.color.liveback_orange));
                break;
            case LiveBackPlayerView.VIDEO_DEFINITION_STD:
                mClarityLow.setTextColor(context.getResources().getColor(
                        R.color.liveback_orange));
                break;
            default:
                break;
        }

    }

    /**
     * The default branch covers VIDEO_DEFINITION_STD and any unknown value, so the label is never
     * left unset.
     */
    public void setDefinition(int definition) {
        switch (definition) {
            case LiveBackPlayerView.VIDEO_DEFINITION_1080p:
                mClarity.setText("1080P");
                break;
            case LiveBackPlayerView.VIDEO_DEFINITION_720p:
                mClarity.setText("720P");
                break;
            case LiveBackPlayerView.VIDEO_DEFINITION_SUPER:
                mClarity.setText("超清");
                break;
            case LiveBackPlayerView.VIDEO_DEFINITION_HIGH:
                mClarity.setText("高清");
                break;
            default:
                mClarity.setText("标清");
                break;
        }
    }

    /**
     * Keeps the chat button's icon in step with the drawer state that the button click reads.
     */
    public void setDrawerIsOpen(boolean isDrawerOpen) {
        this.isDrawerOpen = isDrawerOpen;
        if (this.isDrawerOpen) {
            mChatOptionsIv.setImageResource(R.drawable.liveback_ic_chat_open);
        } else {
            mChatOptionsIv.setImageResource(R.drawable.liveback_ic_chat_close);
        }
    }

    /**
     * Only updates the field. Visibility rules that depend on the type apply on the next
     * setOrientation, onControlShow or onControlHide.
     */
    public void setCurrentEntityType(PBConstants.EntityType videoEntityType) {
        this.videoEntityType = videoEntityType;
    }

    /**
     * An empty or null speed keeps the old label, but the current label text is still reported.
     * Example: "1.2" becomes "1.2x".
     */
    public void setSpeed(String speed) {
        if (!TextUtils.isEmpty(speed)) {
            if (speed.equals("1.0")) {
                mSpeed.setText("加速");
            } else {
                mSpeed.setText(speed + "x");
            }
        }
        if (actionStatistics != null) {
            actionStatistics.clickToSpeedUpReport(mSpeed.getText().toString());
        }
    }

    /**
     * With isInit true, 1x is highlighted as the default. With false, every option goes white so
     * the caller can highlight its own choice.
     */
    public void reSetSpeedView(boolean isInit) {
        if (isInit) {
            mSpeed1.setTextColor(context.getResources().getColor(
                    R.color.liveback_orange));
        } else {
            mSpeed1.setTextColor(context.getResources().getColor(
                    R.color.liveback_white));
        }
        mSpeed12.setTextColor(context.getResources().getColor(
                R.color.liveback_white));
        mSpeed15.setTextColor(context.getResources().getColor(
                R.color.liveback_white));
        mSpeed18.setTextColor(context.getResources().getColor(
                R.color.liveback_white));
        mSpeedSlow.setTextColor(context.getResources().getColor(
                R.color.liveback_white));

    }

    @Override
    public void onBind(IPlayerBottomContact.IPlayer player) {

    }

    /**
     * The duration is stored before the refresh, so the texts and the hour format use the new
     * value. The seek bar also receives it through setMarkProgress.
     */
    @Override
    public void setDuration(int duration) {
        mDuration = duration;
        updateVideoProgress();
        mSeekBar.setMarkProgress(duration);
    }

    /**
     * Order matters. Danmaku is checked first, then the position is stored and rendered, and only
     * then is the interactive-point pause checked against the new position.
     */
    @Override
    public void setCurrentPosition(int position) {
        startDanmaku(position);
        mCurrentPosition = position;
        updateVideoProgress();
        checkIFrameOperation(position);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * 弹幕播放
     */
    private void startDanmaku(int position) {
        // A lane launches at each positive multiple of 300. If the same position is reported
        // twice, it launches twice. The lane cycles with danmakuFlag: 1 gives top, 2 middle, 3
        // bottom (3 % 3 == 0), and 4 top again.
        if (position > 0 && position % 300 == 0) {
            switch (danmakuFlag % 3) {
                case 0:
                    topDanmaku.setVisibility(View.INVISIBLE);
                    middleDanmaku.setVisibility(View.INVISIBLE);
                    bottomDanmaku.setVisibility(View.VISIBLE);
                    bottomDanmaku.startAnimation(translate);
                    bottomDanmaku.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    topDanmaku.setVisibility(View.VISIBLE);
                    middleDanmaku.setVisibility(View.INVISIBLE);
                    middleDanmaku.setVisibility(View.INVISIBLE);
                    topDanmaku.startAnimation(translate);
                    topDanmaku.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    topDanmaku.setVisibility(View.INVISIBLE);
                    middleDanmaku.setVisibility(View.VISIBLE);
                    middleDanmaku.setVisibility(View.INVISIBLE);
                    middleDanmaku.startAnimation(translate);
                    middleDanmaku.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            danmakuFlag++;
        }
    }

    /**
     * One Animation instance is loaded once and shared by all three lanes.
     */
    private void initDanmakuAnimaltion() {
        translate = AnimationUtils.loadAnimation(context, R.anim.liveback_danmu_left_to_right);
        topDanmaku.setAnimation(translate);
        middleDanmaku.setAnimation(translate);
        bottomDanmaku.setAnimation(translate);
    }

    /**
     * Only the icon changes here; playback itself is driven by the player.
     */
    @Override
    public void setIsPlaying(boolean isPlaying) {
        if (isPlaying) {
            mPlayBtn.setImageResource(R.drawable.bjplayer_ic_pause);
        } else {
            mPlayBtn.setImageResource(R.drawable.bjplayer_ic_play);
        }
    }


    /**
     * 重新设置云播打点和本地播放上标点
     */
    public void invalidateMarkPoints(List<CloudMarkPointModel.MarkPoint> markPointModels) {
        // Rebuilds the list from scratch: local points from the router first, as pointType "0",
        // then the given cloud points, which are marked "1" in place on the caller's objects. The
        // router must be set, because it is called without a check.
        if (markPoints != null) {
            markPoints.clear();
        }
        List<PBMarkPoint> pbMarkPoints = pbRoomRouterListener.getLocalMarkPoints();
        if (pbMarkPoints != null && pbMarkPoints.size() > 0) {
            for (int i = 0; i < pbMarkPoints.size(); i++) {
                CloudMarkPointModel.MarkPoint markPoint = new CloudMarkPointModel.MarkPoint();
                markPoint.second = pbMarkPoints.get(i).position;
                markPoint.pointType = "0";
                markPoint.id = pbMarkPoints.get(i).id;
                markPoint.type = pbMarkPoints.get(i).type;
                markPoints.add(markPoint);
            }
        }
        if (markPointModels != null) {
            for (int i = 0; i < markPointModels.size(); i++) {
                markPointModels.get(i).pointType = "1";
                markPoints.add(markPointModels.get(i));
            }
        }

        mSeekBar.invalidateMarkPoint(markPoints);
    }


    /**
     * Closes the popup, removes only the first point whose id matches, clears the seek bar's
     * selection and redraws the points. An unknown id leaves the list as it was.
     */
    public void deletePoint(Long signId) {
        markPointClickShowRl.setVisibility(View.GONE);
        if (markPoints != null && markPoints.size() > 0) {
            for (int i = 0; i < markPoints.size(); i++) {
                if (markPoints.get(i).id.equals(signId)) {
                    markPoints.remove(i);
                    break;
                }
            }
        }
        mSeekBar.setClickNothing();
        mSeekBar.invalidateMarkPoint(markPoints);

    }

    /**
     * 检测是否在前后1分钟之内标点
     */
    public boolean checkOnMinutePoint(int currentPosition) {
        // Returns false as soon as any point lies strictly within 60 of the position. With an
        // empty list it returns true. Example: position 200 and a point at 150 give a distance of
        // 50, which is less than 60, so false.
        for (int i = 0; i < markPoints.size(); i++) {
            if (Math.abs(currentPosition - markPoints.get(i).second) < 60) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onBufferingUpdate(int percent) {
        // A zero duration is guarded so the division cannot fail. Integer arithmetic: percent 50
        // with duration 3000 gives 50*3000/100 = 1500.
        mSeekBar.setSecondaryProgress(mDuration == 0 ? 0 : (percent
                * mDuration / 100));
    }

    @Override
    public void onBind(IPlayerCenterContact.IPlayer player) {

    }

    @Override
    public boolean onBackTouch() {
        return false;
    }

    @Override
    public void showProgressSlide(int progress) {
    }

    /**
     * The top and bottom bars are hidden during loading. dismissLoading hides only the spinner, so
     * the bars come back through onControlShow.
     */
    @Override
    public void showLoading(String msg) {
        mTopContainer.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.GONE);
        mProgressBarContainer.setVisibility(View.VISIBLE);
        mProgressBarTxt.setText(msg);
    }

    @Override
    public void dismissLoading() {
        mProgressBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void showVolumeSlide(int volume, int percent) {
    }

    @Override
    public void showBrightnessSlide(int brightness) {
    }

    @Override
    public void showError(int what, int extra) {
    }

    /**
     * A null message is ignored. The panel change goes through handler, so it runs on the
     * handler's looper, and the router is notified with the error code.
     */
    @Override
    public void showError(int code, String message) {
        if (message != null) {
            Message msg = handler.obtainMessage();
            msg.what = WHAT_SHOW_ERROR_MESSAGE;
            msg.obj = message;
            handler.sendMessage(msg);
            if (pbRoomRouterListener != null) {
                pbRoomRouterListener.showMessage(LiveBackDataPresenter.BJPLAYER_VIEW_ERROR);
            }
        }
    }

    @Override
    public void showWarning(String message) {

    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDown(MotionEvent event) {
        // Brightness and volume baselines are taken again at each gesture start, so every slide is
        // measured from the values at touch-down.
        brightness = mLayoutParams.screenBrightness;
        // 记录当前声音大小
        oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (brightness == -1) {
            // 一开始是默认亮度的时候，获取系统亮度，计算比例值
            brightness = brightnessHelper.getBrightness() / 255f;
        }
    }

    /**
     * 快进
     */
    @Override
    public void slideProgress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        //手指起止横坐标都在左侧160dp内时不调节进度
        if (e2.getX() < DisplayUtils.dip2px(context, 160) && e1.getX() < DisplayUtils.dip2px(context, 160)) {
            // A slide kept in the left strip posts LiveBackEvent 4099, and no seek preview is
            // built for it.
            signal = true;
            EventBus.getDefault().post(new LiveBackEvent(4099));
        } else {
            signal = false;
        }
        if (!signal) {
            float currentPosition = e2.getX() - e1.getX();
            isPlayerCurrent = true;
            //滑过整个手势区域宽度对应90秒
            gestureChangeShowLayout.setDurationVisiBility();
            if (currentPosition > 0) {
                gestureChangeShowLayout.setImageResource(R.drawable.liveback_ic_control_slide_progress_right);
            } else {
                gestureChangeShowLayout.setImageResource(R.drawable.liveback_ic_control_slide_progress_left);
            }

            // Converting the width to a float makes the division fractional; a full gesture-view
            // width equals 90. Example: width 1000, a drag of +500 and position 100 give 100 + 45
            // = 145, clamped to the range 0 to mDuration.
            currentDuration = mCurrentPosition + (int) (currentPosition / Float.valueOf(String.valueOf(videoGestureControlView.getMeasuredWidth())) * 90);
            if (currentDuration < 0) {
                currentDuration = 0;
            } else if (currentDuration > mDuration) {
                currentDuration = mDuration;
            }
            gestureChangeShowLayout.setControalDuration(VideoUtils.formatDuration(currentDuration, mDuration >= 3600), VideoUtils.formatDuration(mDuration));
            gestureChangeShowLayout.show();
        }


    }

    /**
     * 调节亮度
     */
    @Override
    public void changeBrightness(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Upward drags make percent positive. Example: height 600 and a 150 px upward drag give
        // 0.25; added to a 0.5 baseline that is 0.75.
        gestureChangeShowLayout.setPBVisibility();
        //滑动距离/滑动区域长度=比例
        float percent = (e1.getY() - e2.getY()) / Float.valueOf(String.valueOf(videoGestureControlView.getMeasuredHeight()));
        float newBrightness = percent + brightness;
        if (newBrightness < 0) {
            newBrightness = 0f;
        } else if (newBrightness > 1.0f) {
            newBrightness = 1f;
        }
        mLayoutParams.screenBrightness = newBrightness;
        //设置当前activity的亮度
        window.setAttributes(mLayoutParams);

        // The indicator has 12 steps. Example: brightness 0.75 gives (12 / 100) * 0.75 * 100 = 9.
        gestureChangeShowLayout.setProgress((int) ((12 / Float.valueOf(String.valueOf(100)) * newBrightness * 100)));
        gestureChangeShowLayout.setImageResource(R.drawable.liveback_ic_gesture_brightness);
        gestureChangeShowLayout.show();
    }

    @Override
    public void changeVolume(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        isVolumeCurrent = true;
        gestureChangeShowLayout.setPBVisibility();

        // Pixels per volume step, from integer division. Example: height 600 and maxVolume 15 give
        // 40, so an 80 px upward drag from volume 5 gives 80 / 40 + 5 = 7.
        float percent = videoGestureControlView.getMeasuredHeight() / maxVolume;
        newVolume = (int) ((e1.getY() - e2.getY()) / percent + oldVolume);
        // Anything below 1 becomes 0, and anything above the maximum is capped. The flags value 0
        // changes the volume without showing the system UI.
        if (newVolume < 1) {
            newVolume = 0;
        } else if (newVolume > maxVolume) {
            newVolume = maxVolume;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        // Maps the volume onto the same 12-step indicator. Example: 7 out of 15 gives (int) (12 /
        // 15 * 7) = 5.
        int gestureNewVolume = (int) ((12 / Float.valueOf(String.valueOf(maxVolume)) * newVolume));
        gestureChangeShowLayout.setProgress(gestureNewVolume);

        if (newVolume == 0) {
            gestureChangeShowLayout.setImageResource(R.drawable.liveback_ic_gesture_volume_no);
        } else {
            gestureChangeShowLayout.setImageResource(R.drawable.liveback_ic_gesture_volume_have);
        }
        gestureChangeShowLayout.show();
    }

    /**
     * Called when the finger lifts. The seek built by slideProgress is applied once, here, not on
     * every move.
     */
    @Override
    public void scrollUp() {

        if (isPlayerCurrent) {
            mPlayer.seekVideo(currentDuration);
            isPlayerCurrent = false;
        }

        if (isVolumeCurrent) {
            isVolumeCurrent = false;
        }
    }

    /**
     * While locked, a tap only brings back the lock button. It never toggles the other controls.
     */
    @Override
    public void singleClick(MotionEvent e) {
        if (isLocked) {
            if (mOrientation.getVisibility() == View.GONE) {
                mOrientation.setVisibility(View.VISIBLE);
            }

        } else {
            singleClickBottomControl();
        }
    }

    /**
     * Each tap does one thing, in priority order: close the clarity menu, else close the speed
     * menu, else toggle the bars by the bottom bar's visibility.
     */
    public void singleClickBottomControl() {
        if (mClarityContainer.getVisibility() == View.VISIBLE) {
            mClarityContainer.setVisibility(View.GONE);
        } else if (mSpeedContainer.getVisibility() == View.VISIBLE) {
            mSpeedContainer.setVisibility(View.GONE);
        } else if (mBottomContainer.getVisibility() == View.VISIBLE) {
            onControlHide();
        } else {
            onControlShow();
        }
    }

    /**
     * 获取锁屏状态
     */
    public boolean getScreenLockState() {
        // Reads the static flag, so it reflects locks set by any instance.
        return isLocked;
    }

    /**
     * 设置屏幕锁定状态
     */
    public void setScreenLockState(boolean isLock) {
        isLocked = isLock;
    }

    /**
     * The router must be set. The lock button and catalog appear only in landscape, and the
     * catalog only when a listener exists. Removing pending messages before scheduling keeps a
     * single auto-hide, 12 s after the latest show.
     */
    public void onControlShow() {

        pbRoomRouterListener.outSideOptionsControl(true);

        mTopContainer.setVisibility(View.VISIBLE);
        mBottomContainer.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        if (mPlayer != null && mPlayer.getOrientation() == LiveBackPlayerView.VIDEO_ORIENTATION_LANDSCAPE) {
            mOrientation.setVisibility(View.VISIBLE);
            if (catalogListener == null) {
                catalog.setVisibility(View.GONE);
            } else {
                catalog.setVisibility(View.VISIBLE);
            }
        } else {
            mOrientation.setVisibility(View.GONE);
            catalog.setVisibility(View.GONE);
        }
        // The mark button appears only for PURE_PLAY_BACK or VIDEO while online, and
        // LiveBackUiSDK.canMarkPoint() can still hide it.
        if (videoEntityType == PBConstants.EntityType.PURE_PLAY_BACK || videoEntityType == PBConstants.EntityType.VIDEO) {
            if (isOffline) {
                markPointIv.setVisibility(View.GONE);
            } else {
                markPointIv.setVisibility(View.VISIBLE);
            }

        } else {
            markPointIv.setVisibility(View.GONE);
        }
        if (!LiveBackUiSDK.canMarkPoint()) {
            markPointIv.setVisibility(View.GONE);
        }
        handler.removeMessages(WHAT_AUTO_HIDE_CONTROLLERS);
        handler.sendEmptyMessageDelayed(WHAT_AUTO_HIDE_CONTROLLERS,
                12000L);
        view.setIsIntercept(true);
    }

    /**
     * Hides the bars and both menus but keeps the lock button while locked. The router must be
     * set. Types other than the three listed leave the intercept setting unchanged.
     */
    public void onControlHide() {
        mTopContainer.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.GONE);
        if (isLocked) {
            mOrientation.setVisibility(View.VISIBLE);
        } else {
            mOrientation.setVisibility(View.GONE);
        }
        mClarityContainer.setVisibility(View.GONE);
        mSpeedContainer.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        catalog.setVisibility(View.GONE);
        pbRoomRouterListener.outSideOptionsControl(false);

        if (videoEntityType == PBConstants.EntityType.PURE_PLAY_BACK) {
            view.setIsIntercept(false);
        } else if (videoEntityType == PBConstants.EntityType.PLAY_BACK || videoEntityType == PBConstants.EntityType.VIDEO) {
            view.setIsIntercept(true);
        }
        markPointIv.setVisibility(View.GONE);
        // Hiding also closes the point popup and clears the seek bar's selection, so no stale
        // selection remains when the controls reappear.
        markPointClickShowRl.setVisibility(View.GONE);
        mSeekBar.setClickNothing();
    }

    @Override
    public void onVideoInfoLoaded(VideoItem item) {

    }

    @Override
    public boolean isDialogShowing() {
        return false;
    }

    @Override
    public void onBind(IPlayerTopContact.IPlayer player) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setOrientation(int or) {

        // 播放器方向为1时是横屏
        if (or == LiveBackPlayerView.VIDEO_ORIENTATION_LANDSCAPE) {
            // Landscape shows the full control set. The chat button is shown only when the type is
            // neither PURE_PLAY_BACK nor VIDEO, and any open menu, spinner or error panel is
            // closed.
            mTimeDivider.setVisibility(View.VISIBLE);
            if (videoEntityType == PBConstants.EntityType.PURE_PLAY_BACK || videoEntityType == PBConstants.EntityType.VIDEO) {//如果播放寄生视频或没有课件时，隐藏聊天开关按钮
                mChatOptionsIv.setVisibility(View.GONE);
            } else {
                mChatOptionsIv.setVisibility(View.VISIBLE);
            }
            isLandscape = true;
            mSpeed.setVisibility(View.VISIBLE);
            mClarityContainer.setVisibility(View.GONE);
            mSpeedContainer.setVisibility(View.GONE);
            mProgressBarContainer.setVisibility(View.GONE);
            mErrorContainer.setVisibility(View.GONE);
            isSensor = true;
            // The lock icon follows the shared isLocked, so re-entering landscape shows the
            // correct state. Each landscape call requests sensor landscape again.
            if (isLocked) {
                mOrientation.setImageResource(R.drawable.liveback_ic_lock_n);
            } else {
                mOrientation.setImageResource(R.drawable.liveback_ic_unlock_n);
            }
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // Next is offered only when the SDK's video list has more than one item.
            if (LiveBackUiSDK.getVideoList().size() > 1) {
                mNextBtn.setVisibility(View.VISIBLE);
            } else {
                mNextBtn.setVisibility(View.GONE);
            }
            mDurationTxt.setVisibility(View.VISIBLE);
            mCurrentPos.setVisibility(View.VISIBLE);
            if (LiveBackUiSDK.isOffline()) {
                mClarity.setVisibility(View.GONE);
            } else {
                mClarity.setVisibility(View.VISIBLE);
            }
            mPosDuration.setVisibility(View.GONE);
            // PURE_PLAY_BACK hides the orientation switch in landscape; the other types keep it.
            if (videoEntityType == PBConstants.EntityType.PURE_PLAY_BACK) {
                mSwitchBtn.setVisibility(View.GONE);
            } else {
                mSwitchBtn.setVisibility(View.VISIBLE);
            }
            layoutClarityAndSpeedContainer();
            mSwitchBtn.setImageResource(R.drawable.liveback_ic_player_switching_lanscape);
        } else {
            // Portrait shows only the compact "position/duration" text and hides landscape-only
            // buttons such as lock, catalog, next and clarity.
            mTimeDivider.setVisibility(View.GONE);
            mChatOptionsIv.setVisibility(View.GONE);
            isLandscape = false;
            mSpeed.setVisibility(View.GONE);
            mClarityContainer.setVisibility(View.GONE);
            mSpeedContainer.setVisibility(View.GONE);
            mProgressBarContainer.setVisibility(View.GONE);
            mErrorContainer.setVisibility(View.GONE);
            mOrientation.setVisibility(View.GONE);
            catalog.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
            mDurationTxt.setVisibility(View.GONE);
            mCurrentPos.setVisibility(View.GONE);
            mClarity.setVisibility(View.GONE);
            mPosDuration.setVisibility(View.VISIBLE);
            mSwitchBtn.setImageResource(R.drawable.liveback_ic_switching_n);
        }
    }

    /**
     * 横屏下根据不同实体类型调整倍速与清晰度容器位置
     */
    private void layoutClarityAndSpeedContainer() {
        // Only PURE_PLAY_BACK moves the menus. Online, clarity sits 40 px and speed 140 px from
        // the right; offline, with no clarity button, speed takes the 40 px spot. Other types keep
        // their layout margins.
        RelativeLayout.LayoutParams clarityParams = (RelativeLayout.LayoutParams) mClarityContainer.getLayoutParams();
        RelativeLayout.LayoutParams speedParams = (RelativeLayout.LayoutParams) mSpeedContainer.getLayoutParams();
        if (videoEntityType == PBConstants.EntityType.PURE_PLAY_BACK) {
            if (!LiveBackUiSDK.isOffline()) {
                clarityParams.rightMargin = 40;
                speedParams.rightMargin = 140;
                mClarityContainer.setLayoutParams(clarityParams);
                mSpeedContainer.setLayoutParams(speedParams);
            } else {
                speedParams.rightMargin = 40;
                mSpeedContainer.setLayoutParams(speedParams);
            }

        }
    }

    @Override
    public void setOnBackClickListener(View.OnClickListener listener) {

    }

    @Override
    public void updateDefinition() {

    }

    /**
     * Hour format is used for the position once the duration is at least 3600, so both texts
     * match. Example: duration 0 sets the seek bar to 0 whatever the position.
     */
    private void updateVideoProgress() {
        String duration = VideoUtils.formatDuration(mDuration);
        String position = VideoUtils.formatDuration(mCurrentPosition, mDuration >= 3600);
        mCurrentPos.setText(position);
        mDurationTxt.setText(duration);
        mPosDuration.setText(String.format("%s/%s", position, duration));
        mSeekBar.setProgress(mDuration == 0 ? 0 : mCurrentPosition);
    }

    /**
     * Created on the constructing thread's looper. Messages keep running until destroy clears
     * them.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_AUTO_HIDE_CONTROLLERS:
                    // Auto-hide is skipped while a menu is open, so the controls then stay until a
                    // tap or another show/hide call.
                    if (mClarityContainer.getVisibility() != View.VISIBLE
                            && mSpeedContainer.getVisibility() != View.VISIBLE) {
                        onControlHide();
                    }
                    break;
                case WHAT_AUTO_HIDE_ORIENTATION:
                    if (mOrientation.getVisibility() == View.VISIBLE) {
                        mOrientation.setVisibility(View.GONE);
                    }
                    break;
                case WHAT_SHOW_ERROR_MESSAGE:
                    mTopContainer.setVisibility(View.GONE);
                    mBottomContainer.setVisibility(View.GONE);
                    mErrorContainer.setVisibility(View.VISIBLE);
                    mErrorTxt.setText(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Set through setCatalogListener. Whether a listener exists decides whether the catalog button
     * appears in landscape.
     */
    public interface CatalogListener {
        void onCatalogClick();
    }

    /**
     * Many paths call this router directly, so it should be set right after construction.
     */
    @Override
    public void setRouter(PBRoomRouterListener router) {
        pbRoomRouterListener = router;
    }

    @Override
    public void destroy() {
        // Drops pending auto-hide and error messages so they cannot touch views after teardown.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reports the position with the type of the last clicked point, which stays empty if no point
     * has been clicked.
     */
    public void checkOnMinutePointReport(int currentPosition) {
        if (actionStatistics != null) {
            actionStatistics.oneMinuteCheckReport(currentPosition, markPointType);
        }
    }

    /**
     * Skipped when there is no router. Otherwise the current item from the router and the player's
     * video item are read directly for the base report data.
     */
    public void initBaseReport() {
        if (pbRoomRouterListener != null) {
            LiveBackItem liveBackItem = pbRoomRouterListener.getCurrentLiveBackItem();
            if (actionStatistics != null) {
                actionStatistics.initBaseReportData(liveBackItem.playParams.roomNo,
                        LiveBackUiSDK.getLessonId(), mPlayer.getVideoItem().videoId,
                        LiveBackUiSDK.getUserId(), LiveBackUiSDK.getPartnerId(), LiveBackUiSDK.isOffline());
            }
        }

    }


}
