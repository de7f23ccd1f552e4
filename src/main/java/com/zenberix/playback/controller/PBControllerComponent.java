/*
 * Runs the playback control overlay: it binds the top, bottom, left, right and mark-point
 * containers, shows them on touch or tap and hides them through a 5-second runnable on a
 * main-looper Handler. Player events drive the time labels, play icon and WzzbSeekBar; component
 * events from elsewhere change rate, chat filter, feedback input and visibility. A clicked
 * seek-bar mark is kept in clickPoint and fills the mark panel, whose buttons seek near it or
 * delete it via the two delete listeners. Dialogs share one width formula, and a lifecycle
 * observer with the DND flags keeps notification blocking in step with listener access.
 */
package com.zenberix.playback.controller;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.android.zenberix.common.support.permission.PermissionGuideDialog;
import com.valravia.android.zenberix_basesdk.service.NotificationService;
import com.valravia.android.zenberix_basesdk.util.BitmapUtil;
import com.valravia.android.zenberix_basesdk.util.CommonDialog;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.utils.StorageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.playback.clarity.ClarityDialogFragment;
import com.zenberix.playback.clarity.ClarityPresenter;
import com.zenberix.playback.controller.catalog.CatalogFragment;
import com.zenberix.playback.controller.catalog.CatalogPresenter;
import com.zenberix.playback.feedback.FeedbackPresenter;
import com.zenberix.playback.feedback.PBFeedbackDialogFragment;
import com.zenberix.playback.feedback.keyboardinput.PBKeyboardInputDotDialogFragment;
import com.zenberix.playback.feedback.keyboardinput.PBKeyboardInputPresenter;
import com.zenberix.playback.gesture.PBGestureChangeView;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.setting.SettingFragment;
import com.zenberix.playback.setting.SettingPresenter;
import com.zenberix.playback.speed.SpeedDialogFragment;
import com.zenberix.playback.speed.SpeedPresenter;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.OnCustomTouchListener;
import com.zenberix.playback.ui.listener.OnSBStateChangeListener;
import com.zenberix.playback.ui.widget.custom.WzzbSeekBar;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.playback.util.SkinAnalysisEngine;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.util.Utils;
import com.dralania.liveback.ui.util.VideoUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class PBControllerComponent extends ControllerComponent {

    /**
     * Speed last requested per course number, written on each rate request; being static, it is
     * shared by every instance and outlives this component.
     */
    public static HashMap<String, Float> videoSpeedCourseNumber = new HashMap<>();

    private ConstraintLayout topContainer;
    private ConstraintLayout bottomContainer;
    private ConstraintLayout leftContainer;
    private ConstraintLayout rightContainer;
    private ConstraintLayout signContainer;  // 标记点container
    private RelativeLayout controlSwitch;
    private ConstraintLayout dotStudent; //学生的点
    private RelativeLayout dotTeacher;// 老师的点
    private ImageView dotStudentDelete;
    private ImageView dotStudentVideo;
    private ImageView dotStudentPlay;
    private TextView dotStudentTime;
    private PBGestureChangeView markPointFrameIv;

    private ImageView mPauseOrStartIv;  // 播放/暂停
    private ImageView mControlLock;  // 锁定
    private ImageView mChatSwitchIv; // 开启或关闭聊天
    private ImageView mExitIv; // 退出
    private ImageView mMoreMenuIv; // 设置
    private TextView mBottomClarityTv;  // 清晰度
    private TextView mTitleTv;//标题
    private TextView mSummary;//副标题
    private TextView mCurrPosTv;  // 当前时间
    private TextView mDurationTv;  // 总时长
    private ImageView mSnapshotIv; // 截图
    private TextView mRateTv;  // 速率
    private ImageView mMarkPointIv; // 标记

    private LinearLayout mDotsign;//老师自定义标记点的标签

    /**
     * Package-private so the delete listeners can remove a point from it after a successful
     * delete.
     */
    WzzbSeekBar mSeekBar;  // 播放进度条

    private PBFeedbackDialogFragment feedbackDialogFragment;

    private SettingFragment settingFragment;

    private TextView pbCatalogIV; //课程列表
    private TextView servicePhone;
    private ImageView callServicePhone;

    /**
     * True while the overlay counts as shown; hideControl returns early when it is false, and
     * hideOrShowControl toggles on it.
     */
    private boolean isShowControl = true;
    /**
     * Chat filter state, false meaning all messages are shown; updateChatOpenStatus flips it and
     * the chat button sends its negation.
     */
    private boolean isTAShowControl = false;
    /**
     * True from the start to the end of a seek-bar drag; while set, playback updates do not move
     * the bar, progress changes raise preview events and hideControl does nothing.
     */
    private boolean isForbiddenPro = false;
    /**
     * Image written on save; replaced by each non-null snapshot result whose entity type is
     * non-empty.
     */
    private Bitmap snapShotBitmap;
    /**
     * The Handler and the runnable below form the auto-hide timer; destroy nulls both, which is
     * why every user checks mHandler for null.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            hideControl();
        }
    };
    /**
     * Mark last chosen on the seek bar; package-private because both delete listeners read it when
     * their callback fires.
     */
    PBDotModel clickPoint;

    private String markPointType = ""; //打点类型
    private boolean firstShow = true; // 进入播放界面第一次显示控制条
    /**
     * Second of the clicked mark, used to pick its preview snapshot.
     */
    private long markPointSeekPosition; //seek位置
    private ImageView markPointSeekIv;
    private ImageView markPointSeekIv1;//底部seek
    private ImageView markPointDelete;
    /**
     * Passed to the settings dialog and checked again against listener access on each resume.
     */
    private boolean isOpenDND = false; //免打扰是否开启（默认为否）
    /**
     * Set when the user is sent to the notification-listener settings, so the next resume can
     * finish turning DND on.
     */
    private boolean isToSetting = false;

    private boolean isEyeCare;  // 护眼模式
    private String helpPhoneNumber = "";

    /**
     * Bar progress when a drag starts, reported together with the end progress.
     */
    private int lastProgress;
    private int oldPointIndex;

    private CommonDialog netWorkChangeDialog;
    private CommonDialog netWorkUnKnowDialog;

    public PBControllerComponent(Context context) {
        super(context);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        // The observer only attaches when the context is an AppCompatActivity; otherwise the
        // resume checks for DND never run. It removes itself on ON_DESTROY.
        if (getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) getContext()).getLifecycle().addObserver(new DNDStatusChangeListener());
        }
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_control, null, false);
    }

    @Override
    protected void onInitView() {
        mSeekBar = findViewById(R.id.bottom_control_seekbar);
        mCurrPosTv = findViewById(R.id.layout_liveback_bottom_control_current_pos_tv);
        mDurationTv = findViewById(R.id.layout_liveback_bottom_control_duration_tv);
        mChatSwitchIv = findViewById(R.id.liveback_only_see_teacher);
        mPauseOrStartIv = findViewById(R.id.layout_liveback_bottom_control_play_btn);
        mMarkPointIv = findViewById(R.id.layout_liveback_control_right_mark);
        mExitIv = findViewById(R.id.layout_liveback_control_cancel);
        mTitleTv = findViewById(R.id.liveback_title);
        mSummary = findViewById(R.id.liveback_summary);
        mMoreMenuIv = findViewById(R.id.liveback_menu);
        topContainer = findViewById(R.id.control_top_container);
        // Top and bottom bars share touchListener, so touching them holds the overlay open and
        // lifting the finger restarts the hide timer.
        topContainer.setOnTouchListener(touchListener);
        bottomContainer = findViewById(R.id.control_bottom_container);
        bottomContainer.setOnTouchListener(touchListener);
        leftContainer = findViewById(R.id.control_left_container);
        rightContainer = findViewById(R.id.control_right_container);
        mControlLock = findViewById(R.id.layout_liveback_control_screen_orientation);
        mSnapshotIv = findViewById(R.id.layout_liveback_control_right_snapshot);
        mBottomClarityTv = findViewById(R.id.layout_liveback_bottom_control_definition);
        mRateTv = findViewById(R.id.layout_liveback_bottom_control_speed);
        controlSwitch = findViewById(R.id.layout_liveback_bottom_control_layout);
        pbCatalogIV = findViewById(R.id.layout_liveback_bottom_control_classType);
        // 标记点
        signContainer = findViewById(R.id.control_sign_container);
        dotStudent = findViewById(R.id.layout_liveback_dot_sign_student);
        dotTeacher = findViewById(R.id.layout_liveback_dot_sign_teacher);
        dotStudentDelete = findViewById(R.id.layout_liveback_dot_sign_delete);
        dotStudentPlay= findViewById(R.id.layout_liveback_dot_sign_play);
        dotStudentVideo= findViewById(R.id.layout_liveback_dot_sign_video);
        dotStudentTime = findViewById(R.id.layout_liveback_dot_sign_time);
        markPointSeekIv= findViewById(R.id.layout_liveback_dot_sign_seek_to_iv);//老师的乌龟
        markPointSeekIv1= findViewById(R.id.layout_liveback_dot_sign_seek_to_iv1);//学生的乌龟
        markPointDelete= findViewById(R.id.layout_liveback_dot_sign_delete_tv);
        mDotsign = findViewById(R.id.layout_liveback_dot_sign_localmark);
        markPointFrameIv = findViewById(R.id.layout_liveback_dot_sign_thumbnail_iv);

        servicePhone = findViewById(R.id.layout_liveback_bottom_control_service_phone);
        callServicePhone = findViewById(R.id.layout_liveback_bottom_control_call_service_phone);

        // Insets the side bars by mProfiledWidth, the same margin the dialogs add in their width
        // formula.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
        layoutParams.leftMargin = (int)mProfiledWidth;
        leftContainer.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
        layoutParams1.rightMargin = (int)mProfiledWidth;
        rightContainer.setLayoutParams(layoutParams1);
        // Starts unlocked; showControl and the lock button both treat this selected state as the
        // lock flag.
        mControlLock.setSelected(false);
    }

    @Override
    protected void onViewMeasuredOver() {
        super.onViewMeasuredOver();
        // Reapplies the side margins once measuring is over, using the value mProfiledWidth holds
        // then; the null checks cover a call before the views are bound.
        if(leftContainer != null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
            layoutParams.leftMargin = (int)mProfiledWidth;
            leftContainer.setLayoutParams(layoutParams);
        }

        if(rightContainer != null){
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
            layoutParams1.rightMargin = (int)mProfiledWidth;
            rightContainer.setLayoutParams(layoutParams1);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        if (statusGetter.getCustomInfo() != null ) {
            String title = statusGetter.getCustomInfo().title;
            String summary = statusGetter.getCustomInfo().summary;

            // Each label is hidden when its text is empty.
            mTitleTv.setVisibility(TextUtils.isEmpty(title)?View.GONE:View.VISIBLE);
            mSummary.setVisibility(TextUtils.isEmpty(summary)?View.GONE:View.VISIBLE);
            // Summary length counts the two brackets added below. Title width is capped so both
            // fit in 26 ems: summary "abc" gives 5, and with a 25-character title 5 + 25 = 30 >
            // 26, so the title is capped at 21 ems. A summary length of 26 or more sets the cap to
            // that length instead.
            int summaryLength = TextUtils.isEmpty(summary)?0:summary.length()+2;
            if (summaryLength>=26){
                mTitleTv.setMaxEms(summaryLength);
            }else if (summaryLength + title.length()>26){
                mTitleTv.setMaxEms(26 - summaryLength);
            }
            mTitleTv.setText(title);
            mSummary.setText("["+summary+"]");
        }

        // Teacher marks are fetched only when the custom info asks for marks.
        if(statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().isShowMark){
            getTeaDotList();
        }

        // The mark button shows only for entity types "3" and "2" when not offline, and the check
        // below hides it again whenever canMarkPoint is false.
        if (statusGetter.getCustomInfo() != null && (statusGetter.getCustomInfo().entityType.equals("3") || statusGetter.getCustomInfo().entityType.equals("2"))) {
            if(statusGetter.getCustomInfo().isOffline){
                mMarkPointIv.setVisibility(View.GONE);
            }else{
                mMarkPointIv.setVisibility(View.VISIBLE);
            }
        } else {
            mMarkPointIv.setVisibility(View.GONE);
        }
        if(statusGetter.getCustomInfo() != null && !statusGetter.getCustomInfo().canMarkPoint){
            mMarkPointIv.setVisibility(View.GONE);
        }

        // Chat filter button only for entity type "3".
        if (statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().entityType.equals("3")) {
            mChatSwitchIv.setVisibility(View.VISIBLE);
        } else {
            mChatSwitchIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleNetChange() {
        // Cache size for this entry's tag; with no custom info an empty tag is passed. A size of
        // zero ends the method before any network state is looked at.
        long downloadCacheSize = OkDLCore.getInstance().getCacheSize(statusGetter != null && statusGetter.getCustomInfo() != null ? statusGetter.getCustomInfo().tag : "");
        if(downloadCacheSize == 0){
            return;
        }
        // Lost or unknown network shows one notice, skipped while the previous notice is still on
        // screen.
        if (netState == NetworkInfo.State.DISCONNECTED || netState == NetworkInfo.State.UNKNOWN) {
            if (netWorkUnKnowDialog != null && netWorkUnKnowDialog.isShowing()) {
                return;
            }
            netWorkUnKnowDialog = CommonDialog.getInstance(getContext())
                    .title(getContext().getResources().getString(R.string.liveback_network_unknow_tip))
                    .singleSelect("确定")
                    .setAlertListener(new CommonDialog.AlertListener() {
                        @Override
                        public void ok() {
                        }

                        @Override
                        public void cancel() {

                        }
                    });
            netWorkUnKnowDialog.show();
            VdsAgent.showDialog(netWorkUnKnowDialog);
        } else if (netState == NetworkInfo.State.CONNECTED) {
            // On reconnect both dialogs close first, so an old notice never stays above a new one.
            if (netWorkUnKnowDialog != null && netWorkUnKnowDialog.isShowing()) {
                netWorkUnKnowDialog.dismiss();
            }
            if (netWorkChangeDialog != null && netWorkChangeDialog.isShowing()) {
                netWorkChangeDialog.dismiss();
            }
            // For netType 0 or 4 playback pauses and a non-cancelable dialog quoting the formatted
            // cache size asks what to do: the positive button resumes, the negative one asks the
            // host to exit.
            if (netType == 0 || netType == 4) {
                requestPause(BundlePool.obtain());
                netWorkChangeDialog = CommonDialog.getInstance(getContext())
                        .title(getContext().getResources().getString(R.string.liveback_network_mobile_tip_title))
                        .content(String.format(getContext().getResources().getString(R.string.liveback_network_mobile_tip_content),
                                StorageUtil.formatFileSizeUnit(downloadCacheSize)))
                        .positiveText(getContext().getResources().getString(R.string.liveback_network_mobile_tip_ok))
                        .negativeText(getContext().getResources().getString(R.string.liveback_network_mobile_tip_cancel))
                        .cancelAble(false)
                        .setAlertListener(new CommonDialog.AlertListener() {
                            @Override
                            public void ok() {
                                requestPlay(BundlePool.obtain());
                            }

                            @Override
                            public void cancel() {
                                notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EXIT, BundlePool.obtain());
                            }
                        });
                netWorkChangeDialog.show();
                VdsAgent.showDialog(netWorkChangeDialog);
            }
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        switch (eventCode) {
            case -99019:
                // Position events carry the current time in int_arg1 and the duration in int_arg2.
                updatePosition(bundle.getInt("int_arg1"), bundle.getInt("int_arg2"));
                break;
            case -99031:
                //播放状态改变
                PlayerStatus newStatus = (PlayerStatus) bundle.getSerializable("serializable_data");
                // Only started and paused change the button; other states leave the icon as it is.
                // Each change also sends play or pause statistics.
                if (newStatus == PlayerStatus.STATE_STARTED) {
                    mPauseOrStartIv.setImageResource(R.drawable.wzzb_bottom_control_pause);
                    PBActionStatistics.getInstance().clickToPlayReport(getContext());
                    PBActionStatistics.getInstance().onClickReport(getContext(), "6477704437393408");
                } else if (newStatus == PlayerStatus.STATE_PAUSED) {
                    mPauseOrStartIv.setImageResource(R.drawable.wzzb_bottom_control_play);
                    PBActionStatistics.getInstance().clickToPauseReport(getContext());
                    PBActionStatistics.getInstance().onClickReport(getContext(), "6477703107209216");
                }
                break;
            case -99055:
                // Resets the chat filter to show all messages before asking for the first frame.
                if (mChatSwitchIv != null) {
                    SkinAnalysisEngine.getInstance().setImageViewSkin(mChatSwitchIv, R.drawable.wzzb_ic_bottom_control_close_chat);
                    isTAShowControl = false;
                }
                requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_FIRST_FRAME, null);
                break;
            case UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_CURRENT:
                // Switching entries resets the entity number and data and clears every dot from
                // the bar.
                playSwitch(bundle);
                break;
            case -99018:
                // Shows the overlay and rechecks the network dialogs.
                showControl();
                handleNetChange();
                break;
            case UIEventKey.CUSTOM_CODE_DATA_RELOAD_OVER:
                // Redraws the points once reloaded data is in.
                mSeekBar.showPoint();
                break;
        }
    }

    @Override
    public void disposePermission(Bundle bundle) {
        int requestCode = bundle.getInt("int_data");
        String[] permissions = bundle.getStringArray("string_data");
        int[] grantResults = bundle.getIntArray("string_data1");
        // Handles only the storage request made in onTakeSnapshotResult; other codes and empty
        // arrays are ignored, and only the first permission and result pair is checked.
        if (requestCode == PBConstants.CODE_OF_WRITE_STORAGE_PERMISSION) {
            if (permissions != null && grantResults != null &&
                    (permissions.length > 0 && grantResults.length > 0)) {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted: saves the bitmap kept from the earlier snapshot.
                    saveSnapshot();
                } else {
                    UIToastUtil.showToast(getContext(), "该功能需要小可爱开启存储权限哦~");
                }
            }
        }
    }

    private void saveSnapshot() {
        // Casts the context to Activity and writes the held bitmap as JPEG; the boolean result
        // only picks the toast text below.
        boolean isSuccess = BitmapUtil.saveImage((Activity)getContext(), "sampleclass", snapShotBitmap, Bitmap.CompressFormat.JPEG);
        final FrameLayout showView = findViewById(R.id.live_view_snap_shot);
        showView.setVisibility(View.VISIBLE);
        hideControl();
        playVoice("snap_shot.mp3");
        // Flash fades to full opacity over 320 ms, then out over 400 ms, and ends GONE so it stops
        // covering the player.
        showView.animate().alpha(1).setDuration(320).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showView.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showView.setVisibility(View.GONE);
                    }
                });
            }
        });

        final TextView showToastView = findViewById(R.id.live_view_snap_shot_toast);
        showToastView.setVisibility(View.VISIBLE);

        if (isSuccess) {
            showToastView.setText("截图已保存至相册");
            PBActionStatistics.getInstance().onClickReport(getContext(), "4211171136333824");
        } else {
            showToastView.setText("图片保存失败");
        }
        // Toast text fades in after a 480 ms delay over 240 ms, then waits another 480 ms and
        // fades out over 240 ms, about 1.4 s in all, ending GONE.
        showToastView.animate().setStartDelay(480).alpha(1).setDuration(240).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showToastView.animate().setStartDelay(480).alpha(0).setDuration(240).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showToastView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void playVoice(String fileName) {
        // Each call makes a new MediaPlayer; it is released on completion, or at once when opening
        // the asset fails.
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        AssetManager manager = getContext().getResources().getAssets();
        AssetFileDescriptor afd = null;
        try {
            afd = manager.openFd(fileName);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // setDataSource has already taken the descriptor, so it is closed before prepare.
            afd.close();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // prepare is synchronous, so start can follow straight away.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            mediaPlayer.release();
            e.printStackTrace();
        }
    }

    private void playSwitch(Bundle bundle) {
        // New entity number first, then releaseData, then the bar's dots are cleared so marks of
        // the previous entry are not drawn.
        setEntityNumber(bundle.getString("string_data"));
        releaseData();
        mSeekBar.clearAllDot();
    }

    private void updatePosition(int nowTime, int duration) {
        // During a drag the bar keeps the user's thumb position; only the time labels follow
        // playback.
        if (!isForbiddenPro) {
            mSeekBar.setMarkProgress(duration);
            mSeekBar.setProgress(nowTime);
        }
        mCurrPosTv.setText(VideoUtils.formatDuration(nowTime));
        mDurationTv.setText(VideoUtils.formatDuration(duration));
        // When checkIFrame finds a dot at this time, it is forwarded as an iframe-operation
        // request carrying the dot.
        PBDotModel model = checkIFrame(nowTime);
        if (model != null) {
            Bundle bundleTemp = BundlePool.obtain();
            bundleTemp.putSerializable("serializable_data", model);
            requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION, bundleTemp);
        }
    }

    @Override
    public void onTakeSnapshotResult(Bitmap bitmap) {
        super.onTakeSnapshotResult(bitmap);
        // A null bitmap ends with a retry toast and leaves the previous snapshot in place.
        if (bitmap == null) {
            UIToastUtil.showToast(getContext(), "截图失败，请重试");
            return;
        }
        String entityType = "";
        if (statusGetter.getCustomInfo() != null) {
            entityType = statusGetter.getCustomInfo().entityType;
        }
        if (!TextUtils.isEmpty(entityType)) {
            // Entity type "3" keeps only the left three quarters: width 1920 gives 1920 / 4 * 3 =
            // 1440, and since integer division comes first, 1001 gives 750. An empty type leaves
            // snapShotBitmap unchanged.
            if (entityType.equals("3")) {
                snapShotBitmap = BitmapUtil.cropBitmap(bitmap, 0, 0, bitmap.getWidth() / 4 * 3, bitmap.getHeight());
            }else{
                snapShotBitmap = bitmap;
            }
        }
        // Without storage permission it asks for it; when that call reports it granted the image
        // is saved now, otherwise saving waits for disposePermission.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            boolean granted = requestSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PBConstants.CODE_OF_WRITE_STORAGE_PERMISSION);
            if (granted) {  // 如果此时已经把存储权限给了，就不需要重新获取bitmap
                saveSnapshot();
            }
            return;
        }
        saveSnapshot();
    }

    @Override
    public void changeDNDModeStatus(Bundle bundle) {
        super.changeDNDModeStatus(bundle);
        if (settingFragment != null) {
            settingFragment.dismissAllowingStateLoss();// 点免打扰时 关闭设置弹框
        }
        doNotDisturbMode(getContext(), bundle);
    }

    @Override
    public void doPlayGTSelect(String entityNumber, int sessionId) {
        super.doPlayGTSelect(entityNumber, sessionId);
        hideControl();
        Bundle bundle = new Bundle();
        bundle.putString("string_data", entityNumber);
        bundle.putString("string_data1", String.valueOf(sessionId));
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PLAY_GT_SELECT, bundle);
    }

    @Override
    public void shareOption() {
        requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_SHARE, null);
        PBActionStatistics.getInstance().onClickReport(getContext(), "6477689007925248");
    }

    @Override
    public void changeDNDStatus(boolean isDoNotDisturbModeOpen) {
        // Below API 18 nothing changes. Turning on needs listener access and restarts the listener
        // service first; any other case turns blocking and the flag off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (isDoNotDisturbModeOpen && isNotificationListenersEnabled(getContext())) {
                reStartNotificationListenerService(getContext());
                setIsOpenNotification(true);
                isOpenDND = true;
            } else {
                setIsOpenNotification(false);
                isOpenDND = false;
            }
        }
    }

    @Override
    public void notifyTeaDotList(List<PBDotModel> teaDotList) {
        super.notifyTeaDotList(teaDotList);
        // Teacher and student lists are each added to the bar, while the full list below replaces
        // the drawn points through invalidateMarkPoint.
        mSeekBar.addMarkPoint(teaDotList);
    }

    @Override
    public void notifyAllDotList(List<PBDotModel> allDotList) {
        super.notifyAllDotList(allDotList);
        mSeekBar.invalidateMarkPoint(allDotList);
    }

    @Override
    public void notifyStuDotList(List<PBDotModel> stuDotList) {
        super.notifyStuDotList(stuDotList);
        mSeekBar.addMarkPoint(stuDotList);
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);
        switch (eventCode) {
            case UIEventKey.CUSTOM_CODE_REQUEST_SEEK:
                // 拖动播放进度
                int slidSelectTo = bundle.getInt("int_data");
                mCurrPosTv.setText(VideoUtils.formatDuration(slidSelectTo));
                mSeekBar.setProgress(slidSelectTo);
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_INPUT:
                showFeedBackInput(((LPConstants.InputType) bundle.getSerializable("int_arg1")), bundle.getString("int_arg2"));
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_SAVE_INPUT:
                saveKeyBoardInput(((LPConstants.InputType) bundle.getSerializable("int_arg1")), bundle.getString("int_arg2"));
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_EYE_CARE_STATUS_CHANGE:
                // Kept only so the settings dialog opens with the current eye-care state.
                isEyeCare = bundle.getBoolean("bool_data");
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_RATE:
                // Rate is stored per course number after requestRate. There is no break, so this
                // case goes on into showing the overlay.
                float rate = bundle.getFloat("float_data");
                requestRate(bundle);
                if (statusGetter.getCustomInfo() != null) {
                    videoSpeedCourseNumber.put(statusGetter.getCustomInfo().courseNumber, rate);
                }
            case UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER:
                showControl();
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_MORE:
                showMore();
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_ONLY_SEE_TA_CHAT:
                updateChatOpenStatus();
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_GESTURE_SINGLE_CLICK:
                hideOrShowControl();
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SET_RATE:
                float changeSpeed = bundle.getFloat("float_data");
                // The speed is kept as the label's tag (a Float) because the rate button picks the
                // next speed from it; the text reads, for example, "1.5X".
                mRateTv.setTag(changeSpeed);
                mRateTv.setText(bundle.getFloat("float_data") + "X");
                PBActionStatistics.getInstance().clickToSpeedUpReport(getContext(), mRateTv.getText().toString());
                HashMap<String, String> params = new HashMap<>();
                params.put("event_id", "6510660078430208");
                params.put("speed", String.valueOf(bundle.getFloat("float_data")));
                PBActionStatistics.getInstance().onClickReportParams(getContext(), params, "6510660078430208");
                break;
        }
    }

    private void requestMarkDot(Bundle bundle) {
        // With no network only a toast shows and no mark is made.
        if(!checkNetWork()){
            return;
        }
        String markPointType = bundle.getString("string_data");
        int addType = bundle.getInt("int_data");
        if (statusGetter.getCustomInfo() != null) {
            // The mark uses the current position and "0"; its upload uses the video id for entity
            // type "2" and the entity number otherwise, the same choice getTeaDotList makes.
            markDot(markPointType, statusGetter.getCurrentPosition(), "0",addType);
            String entityNumber = statusGetter.getCustomInfo().entityType.equals("2") ? statusGetter.getCustomInfo().videoId : statusGetter.getCustomInfo().entityNumber;
            asyncUploadDot(entityNumber, statusGetter.getCustomInfo().userNumber, statusGetter.getCustomInfo().entityType, statusGetter.getCustomInfo().sessionId);
        }
    }

    private boolean checkNetWork(){
        // Only DISCONNECTED and UNKNOWN count as offline; any other state, connecting included,
        // passes.
        if (netState == NetworkInfo.State.DISCONNECTED || netState == NetworkInfo.State.UNKNOWN) {
            UIToastUtil.showToast(getContext(), "网络连接不可用，请检查");
            return false;
        }
        return true;
    }

    private void hideOrShowControl() {
        if (!isShowControl) {
            showControl();
        } else {
            hideControl();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void showFeedBackInput(final LPConstants.InputType inputType, final String stringExtra) {
        // Input type and prefilled text go to the dialog under input_type and input_msg; bindVP
        // pairs it with its presenter before it is shown.
        PBKeyboardInputDotDialogFragment keyboardInputDialogFragment = new PBKeyboardInputDotDialogFragment();
        PBKeyboardInputPresenter presenter = new PBKeyboardInputPresenter(keyboardInputDialogFragment);
        Bundle bundle = new Bundle();
        bundle.putSerializable("input_type", inputType);
        bundle.putString("input_msg", stringExtra);
        keyboardInputDialogFragment.setArguments(bundle);
        bindVP(keyboardInputDialogFragment, presenter);
        showDialogFragment(getContext(), keyboardInputDialogFragment);
    }

    @Override
    public void feedbackOption(){
        // Kept in a field so saveKeyBoardInput can later push text into it.
        feedbackDialogFragment = new PBFeedbackDialogFragment(statusGetter);
        FeedbackPresenter feedbackPresenter = new FeedbackPresenter(feedbackDialogFragment,getContext());
        // Routes presenter actions back to this component.
        feedbackPresenter.setRouter(this);

        Bundle bundle = BundlePool.obtain();
        int width = DisplayUtils.dip2px(getContext(), 30);
        // Dialog width is a quarter of the width left after both profiled margins, plus one
        // margin, plus 30 dp. With mWidth 2000, mProfiledWidth 100 and 30 dp = 60 px: (2000 - 200)
        // / 4 + 100 + 60 = 610. The catalog, speed, clarity and settings dialogs use the same
        // rule.
        float maxCatalogWidth = (mWidth - mProfiledWidth * 2) / 4 + mProfiledWidth + width;
        bundle.putInt("profiled_screen_dialog_width", (int) maxCatalogWidth);
        bundle.putInt("rightMargin", (int)mProfiledWidth);
        feedbackDialogFragment.setArguments(bundle);

        bindVP(feedbackDialogFragment, feedbackPresenter);
        showDialogFragment(getContext(), feedbackDialogFragment);
        PBActionStatistics.getInstance().onClickReport(getContext(), "4817858090985472");
    }

    private void saveKeyBoardInput(LPConstants.InputType inputType, String content) {
        // Only phone and "more" input reach the feedback dialog, and only while it is added.
        if (inputType == LPConstants.InputType.FeedBack_Phone || inputType == LPConstants.InputType.FeedBack_More) {
            if (feedbackDialogFragment != null && feedbackDialogFragment.isAdded()) {
                feedbackDialogFragment.saveInput(content,inputType);
            }
        }
    }

    private void updateChatOpenStatus() {
        // Icon and toast show the state being switched to, then the flag flips; the click report
        // is sent either way.
        if (isTAShowControl) {
            SkinAnalysisEngine.getInstance().setImageViewSkin(mChatSwitchIv, R.drawable.wzzb_ic_bottom_control_close_chat);
            UIToastUtil.showToast(getContext(), "查看全部消息");
        } else {
            SkinAnalysisEngine.getInstance().setImageViewSkin(mChatSwitchIv, R.drawable.wzzb_ic_bottom_control_open_chat);
            UIToastUtil.showToast(getContext(), "仅看老师发言");
            PBActionStatistics.getInstance().clickToCloseChat(getContext());
        }
        PBActionStatistics.getInstance().onClickReport(getContext(), "4562627603097600");
        isTAShowControl = !isTAShowControl;
    }

    @Override
    protected void onInitListeners() {
        mSeekBar.setOnMarkPointSeekBarChangeListener(new OnSBStateChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Preview-picture events go out only during a drag, and only when playing online.
                if (isForbiddenPro) {
                    if (statusGetter.getCustomInfo() != null && !statusGetter.getCustomInfo().isOffline) {
                        Bundle bundle = BundlePool.obtain();
                        bundle.putInt("int_data", progress);
                        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_PICTURE, bundle);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag freezes playback updates of the bar and records where it began.
                isForbiddenPro = true;
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VdsAgent.onStopTrackingTouch(this, seekBar);
                mCurrPosTv.setText(VideoUtils.formatDuration(seekBar.getProgress()));
                // Release clears the flag, hides the mark panel, seeks to the released progress,
                // reports the drag span and, when online, hides the preview picture.
                isForbiddenPro = false;
                signContainer.setVisibility(View.GONE);
                requestSeek(BundlePool.obtain(seekBar.getProgress()));
                PBActionStatistics.getInstance().touchToSeekReport(getContext(), lastProgress, seekBar.getProgress());
                PBActionStatistics.getInstance().onClickReport(getContext(), "6510656877848576");
                if (statusGetter.getCustomInfo() != null && !statusGetter.getCustomInfo().isOffline) {
                    notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_HIDE_PICTURE, BundlePool.obtain(seekBar.getProgress()));
                }
            }
        });

        mSeekBar.setCustomTouchListenr(new OnCustomTouchListener() {
            @Override
            public void touch(MotionEvent event) {
                // Pressing the bar cancels the auto-hide; lifting the finger shows the overlay
                // again, which restarts the 5 s timer.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(hideControlRunnable);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showControl();
                }
            }
        });

        pbCatalogIV.setOnClickListener((View V) -> {
            hideControl();
            // Entity type "2" with a top catalog hands the click to another component; any other
            // case opens the catalog dialog here.
            if(statusGetter.getCustomInfo().entityType.equals("2") && statusGetter.getCustomInfo().isShowTopCatalog){
                requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_CATALOG_CLICK, null);
            } else {
                showCatalogFragment();
                PBActionStatistics.getInstance().onClickReport(getContext(), "4596816329533440");
            }

        });

        mSeekBar.setOnPointClickListener((pointPos, offsetX, point) -> {
            signContainer.measure(0, 0);
            int measuredWidth = signContainer.getMeasuredWidth();
            // The mark's second is stored as the panel's tag, and the seek buttons read it back
            // from there; the panel is moved to the mark's x offset.
            int tag = point.second;
            signContainer.setTag(tag);

            clickPoint = point;
            markPointSeekPosition = point.second;
            markPointType = point.dotType;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) signContainer.getLayoutParams();
            layoutParams.leftMargin = (int) offsetX;
            signContainer.setLayoutParams(layoutParams);
            // Type "1" is a teacher mark with only the seek button. Any other type is a personal
            // mark with delete, play, time and a rounded preview image.
            if (point.dotType.equals("1")) {//老师的点
                mDotsign.setVisibility(View.GONE);
                markPointSeekIv1.setVisibility(View.VISIBLE);
                dotTeacher.setVisibility(View.VISIBLE);
                dotStudent.setVisibility(View.GONE);
            } else {//个人打点
                dotTeacher.setVisibility(View.GONE);
                dotStudent.setVisibility(View.VISIBLE);
                mDotsign.setVisibility(View.VISIBLE);
                markPointSeekIv1.setVisibility(View.GONE);
                //根据时间获取快照链接
                String url = "";
                if (statusGetter.getCustomInfo() != null) {
                    // The preview comes from the snapshot list by the mark's second; without
                    // custom info no URL is built, and Glide shows the placeholder image.
                    url = getPreviewUrl(statusGetter.getCustomInfo().snapshotPrefix, statusGetter.getCustomInfo().snapshotIndex, (int) markPointSeekPosition);
                }
                dotStudentTime.setText(VideoUtils.formatDuration(point.second));
                RequestOptions options = new RequestOptions().transform(new RoundedCorners(6)).placeholder(R.drawable.loading_image);
                Glide.with(getContext()).load(url)
                        .apply(options).into(dotStudentVideo);
            }

            // checkPoint fills the preview frame before the panel is shown.
            checkPoint(point);
            signContainer.setVisibility(View.VISIBLE);
            markPointFrameIv.show(true);
            PBActionStatistics.getInstance().onClickReport(getContext(), "4987813660026880");
        });

        //marker
        markPointSeekIv1.setOnClickListener((View v) -> {
            // Seeks 3 before the mark, floored at 0: a mark at 100 seeks to 97, one at 2 seeks to
            // 0. This button reports with "1"; the student play button does the same seek and
            // reports with "0".
            int i = (int) signContainer.getTag();
            int lastSeek = mSeekBar.getProgress();
            requestSeek(BundlePool.obtain(i - 3 >= 0 ? i - 3 : 0));
            signContainer.setVisibility(View.GONE);
            mSeekBar.setPosition();
            PBActionStatistics.getInstance().onClickReport(getContext(), "4211181391210496");
            PBActionStatistics.getInstance().markPointSeekReport(getContext(), lastSeek, i - 3 >= 0 ? i - 3 : 0, "1");
        });

        markPointSeekIv.setOnClickListener((View v) -> {
            int i = (int) signContainer.getTag();
            // Same seek as the teacher button, without statistics.
            requestSeek(BundlePool.obtain(i - 3 >= 0 ? i - 3 : 0));
            signContainer.setVisibility(View.GONE);
            mSeekBar.setPosition();
        });

        markPointDelete.setOnClickListener((View v) -> {
            // Hides the panel first; the listener later removes clickPoint from the bar only on
            // success.
            signContainer.setVisibility(View.GONE);
            deletePoint(clickPoint, new MarkPointDeleteListener(this));
            PBActionStatistics.getInstance().onClickReport(getContext(), "4211144546674688");
        });

        mBottomClarityTv.setOnClickListener((View v) -> {
            hideControl();
            showChangeClarityFragment();
        });

        mRateTv.setOnClickListener((View v) -> {
            // Cycles the speed from the label's tag: 0.8 → 1.0 → 1.2 → 1.5 → 1.8 → 2.0 → 0.8. The
            // tag is a Float, so 1.0f reads "1.0"; a tag outside these cases changes nothing but
            // is still reported.
            String speedTV = mRateTv.getTag().toString();
            switch (speedTV) {
                case "2.0":
                    onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_RATE, BundlePool.obtain(0.8f));
                    break;
                case "1.8":
                    onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_RATE, BundlePool.obtain(2.0f));
                    break;
                case "1.5":
                    onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_RATE, BundlePool.obtain(1.8f));
                    break;
                case "1.2":
                    onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_RATE, BundlePool.obtain(1.5f));
                    break;
                case "1.0":
                    onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_RATE, BundlePool.obtain(1.2f));
                    break;
                case "0.8":
                    onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_RATE, BundlePool.obtain(1.0f));
                    break;
            }
            PBActionStatistics.getInstance().onClickReport(getContext(), "50461907");
        });

        mMarkPointIv.setOnClickListener((View v) -> {
            // Nothing happens without custom info; otherwise the overlay hides and a personal mark
            // of kind 自定义 with add type 0 is made at the current position.
            if (statusGetter.getCustomInfo() == null) {
                return;
            }
            hideControl();
            //个人标记点
            Bundle bundle = BundlePool.obtain();
            bundle.putString("string_data", "自定义");
            bundle.putInt("int_data", 0);
            requestMarkDot(bundle);
            PBActionStatistics.getInstance().clickToShowDotOption(getContext());
            PBActionStatistics.getInstance().onClickReport(getContext(), "4757099447085056");
        });


        mPauseOrStartIv.setOnClickListener((View v) -> {
            playOrPause();
        });
        // Sends the opposite of the current filter flag.
        mChatSwitchIv.setOnClickListener((View v) -> notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_ONLY_SEE_TA_CHAT, BundlePool.obtain(!isTAShowControl)));
        mExitIv.setOnClickListener((View v) -> notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EXIT, BundlePool.obtain()));
        mMoreMenuIv.setOnClickListener((View v) -> showMore());
        mSnapshotIv.setOnClickListener((View v) -> {
            // Hides the overlay, then asks for a snapshot.
            hideControl();
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_TAKE_SNAPSHOT, BundlePool.obtain());
        });
        mControlLock.setOnClickListener((View v) -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("event_id", "6477699004000256");
            // Selected means locked. The action follows the old state and the state flips
            // afterwards, so an unselected button locks, hides the top, bottom and right bars and
            // reports "on".
            if (mControlLock.isSelected()) {
                params.put("status", "off");
                PBActionStatistics.getInstance().onClickReportParams(getContext(), params, "6477699004000256");
                unLockControl();
            } else {
                params.put("status", "on");
                PBActionStatistics.getInstance().onClickReportParams(getContext(), params, "6477699004000256");
                lockControl();
            }
            mControlLock.setSelected(!mControlLock.isSelected());
        });
        dotStudentPlay.setOnClickListener((View v) -> {
            int i = (int) signContainer.getTag();
            int lastSeek = mSeekBar.getProgress();
            requestSeek(BundlePool.obtain(i - 3 >= 0 ? i - 3 : 0));
            signContainer.setVisibility(View.GONE);
            mSeekBar.setPosition();
            PBActionStatistics.getInstance().onClickReport(getContext(), "4211181391210496");
            PBActionStatistics.getInstance().markPointSeekReport(getContext(), lastSeek, i - 3 >= 0 ? i - 3 : 0, "0");
        });

        dotStudentDelete.setOnClickListener((View v) -> {
            signContainer.setVisibility(View.GONE);
            deletePoint(clickPoint, new DotStudentDeleteListener(this));
            PBActionStatistics.getInstance().onClickReport(getContext(), "4211144546674688");
        });

        // Both the number text and the call icon open the dialer.
        servicePhone.setOnClickListener(v -> callServicePhone());
        callServicePhone.setOnClickListener(v -> callServicePhone());
    }

    private void callServicePhone() {
        try {
            // Falls back to the number in resources when none is set.
            if(TextUtils.isEmpty(helpPhoneNumber)){
                helpPhoneNumber = getContext().getString(R.string.live_service_phone);
            }
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + helpPhoneNumber));
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                new MaterialDialog.Builder(getContext())
                        .content(getContext().getString(R.string.liveback_call_phone_tip_text, helpPhoneNumber))
                        .contentColor(ContextCompat.getColor(getContext(), R.color.liveback_call_phone_tip_content_color))
                        .positiveText(R.string.liveback_call_phone_tip_positive_text)
                        .positiveColor(ContextCompat.getColor(getContext(), R.color.live_blue))
                        .onPositive((MaterialDialog dialog, DialogAction which) -> {
                            dialog.dismiss();
                        })
                        .canceledOnTouchOutside(true)
                        .build()
                        .show();
            }
        }
    }

    /**
     * 展示课程列表Fragment
     */
    private void showCatalogFragment() {
        CatalogFragment catalogFragment = CatalogFragment.newInstance();
        Bundle bundle = BundlePool.obtain();
        // Height and the shared dialog width go in as floats.
        bundle.putFloat("float_arg1", mHeight);
        int width = DisplayUtils.dip2px(getContext(), 30);
        float maxCatalogWidth = (mWidth - mProfiledWidth * 2) / 4 + mProfiledWidth + width;
        bundle.putFloat("float_arg2", maxCatalogWidth);
        if(statusGetter.getCustomInfo() != null){
            // Entity type "3" passes the entity number, the others the video id, plus the session
            // id in both cases.
            if (statusGetter.getCustomInfo().entityType.equals("3")) {
                bundle.putString("string_data", statusGetter.getCustomInfo().entityNumber);
            } else {
                bundle.putString("string_data", statusGetter.getCustomInfo().videoId);
            }
            bundle.putString("string_data1", statusGetter.getCustomInfo().sessionId);
        }
        catalogFragment.setArguments(bundle);
        // The catalog gets the engine's parameter list, the same list whose size decides in
        // showControl whether the catalog label shows.
        catalogFragment.setData(ZenbeRixPlayBackEngine.getInstance().getParams());
        bindVP(catalogFragment, new CatalogPresenter(catalogFragment));
        showDialogFragment(getContext(), catalogFragment);
    }

    /**
     * Follows the host activity's lifecycle to keep notification blocking in step with the DND
     * flag and listener access.
     */
    class DNDStatusChangeListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        void onResume() {
            // Back from settings with access granted: DND turns on with a toast and a change event
            // carrying false. isToSetting clears only here, so it stays set while access is still
            // missing.
            if (isToSetting && isNotificationListenersEnabled(getContext())) {
                isOpenDND = true;
                onDNDModeStateChange(getContext(), true);
                Bundle bundle = new Bundle();
                bundle.putBoolean("bool_data", false);
                notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_DND_CHANGE, bundle);
                isToSetting = false;
            } else {
                // Otherwise the flag holds only while access remains; losing access turns DND off
                // and sends the change event.
                if (isOpenDND && isNotificationListenersEnabled(getContext())) {
                    setIsOpenNotification(true);
                } else {
                    isOpenDND = false;
                    setIsOpenNotification(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("bool_data", false);
                    notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_DND_CHANGE, bundle);
                }
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause() {
            // Blocking is switched off while paused; the next resume decides again.
            setIsOpenNotification(false);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestory() {
            setIsOpenNotification(false);
            // Unregisters itself so the activity's lifecycle no longer holds this observer.
            if (getContext() instanceof AppCompatActivity) {
                ((AppCompatActivity) getContext()).getLifecycle().removeObserver(this);
            }
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unconsumed, so normal handling of it goes on.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(hideControlRunnable);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showControl();
            }
            return false;
        }
    };

    public void hideControl() {
        // The pending auto-hide is cancelled first, even when nothing ends up hidden.
        if (mHandler != null) {
            mHandler.removeCallbacks(hideControlRunnable);
        }
        if (!isShowControl) {
            return;
        }
        // Ignored during a seek-bar drag, so the bar stays on screen under the finger.
        if (isForbiddenPro) {
            return;
        }
        isShowControl = false;

        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.GONE);
        leftContainer.setVisibility(View.GONE);
        // Also closes the mark panel and the catalog switch row, then notifies the bar through
        // setClickNothing.
        signContainer.setVisibility(View.GONE);
        controlSwitch.setVisibility(View.GONE);
        if(mSeekBar != null) {
            mSeekBar.setClickNothing();
        }
    }

    /**
     * Each call moves the pending hide to 5000 ms from now. While locked only the left container
     * comes back.
     */
    private void showControl() {
        if (mHandler != null) {
            mHandler.removeCallbacks(hideControlRunnable);
            mHandler.postDelayed(hideControlRunnable, 5 * 1000);
        }
        isShowControl = true;
        if (!mControlLock.isSelected()) {
            bottomContainer.setVisibility(View.VISIBLE);
            topContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.VISIBLE);
        }
        leftContainer.setVisibility(View.VISIBLE);

        // For entity type "3" the catalog label needs more than one engine parameter and shows the
        // session title or a default; the switch row opens only on the first such show. Type "2"
        // with a top catalog shows a fixed label.
        if(statusGetter.getCustomInfo().entityType.equals("3")){
            if(ZenbeRixPlayBackEngine.getInstance().getParams() != null && ZenbeRixPlayBackEngine.getInstance().getParams().size() > 1) {
                pbCatalogIV.setVisibility(View.VISIBLE);
                String catalogTitle = statusGetter.getCustomInfo().sessionTitle;
                pbCatalogIV.setText(TextUtils.isEmpty(catalogTitle)?"课中回放":catalogTitle);
                if(firstShow){
                    controlSwitch.setVisibility(View.VISIBLE);
                    firstShow = false;
                }
            }
        } else if(statusGetter.getCustomInfo().entityType.equals("2") && statusGetter.getCustomInfo().isShowTopCatalog){
            pbCatalogIV.setVisibility(View.VISIBLE);
            pbCatalogIV.setText("播放列表");
        }

    }

    private void requestChangeRate(float speed) {
        // Opens the speed dialog with the given speed and the shared dialog width.
        SpeedDialogFragment speedDialogFragment = new SpeedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("now_speed", speed);
        int width = DisplayUtils.dip2px(getContext(), 30);
        float mMaxDialogWidth = (mWidth - mProfiledWidth * 2) / 4 + mProfiledWidth + width;
        bundle.putInt("profiled_screen_dialog_width", (int) mMaxDialogWidth);
        speedDialogFragment.setArguments(bundle);
        bindVP(speedDialogFragment, new SpeedPresenter(speedDialogFragment));
        showDialogFragment(getContext(), speedDialogFragment);
    }

    @SuppressWarnings("ConstantConditions")
    private void showChangeClarityFragment() {
        // Same width rule as the other dialogs; opened from the clarity label after the overlay
        // hides.
        ClarityDialogFragment clarityDialogFragment = new ClarityDialogFragment();
        Bundle bundle = new Bundle();
        int width = DisplayUtils.dip2px(getContext(), 30);
        float mMaxDialogWidth = (mWidth - mProfiledWidth * 2) / 4 + mProfiledWidth + width;
        bundle.putInt("profiled_screen_dialog_width", (int) mMaxDialogWidth);
        clarityDialogFragment.setArguments(bundle);
        bindVP(clarityDialogFragment, new ClarityPresenter(clarityDialogFragment));
        showDialogFragment(getContext(), clarityDialogFragment);
        PBActionStatistics.getInstance().onClickReport(getContext(), "6477697046833152");
    }


    private void playOrPause() {
        // Chooses by the getter's playing state, not by the button icon.
        if (statusGetter.isPlaying()) {
            requestPause(BundlePool.obtain());
        } else {
            requestPlay(BundlePool.obtain());
        }
    }

    private void unLockControl() {
        // Shows the three bars again and notifies with false; the left bar, which holds the lock
        // button, is never hidden by locking.
        mControlLock.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.wzzb_gt_ic_bottom_control_lock));
        bottomContainer.setVisibility(View.VISIBLE);
        topContainer.setVisibility(View.VISIBLE);
        rightContainer.setVisibility(View.VISIBLE);
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_LOCK_SCREEN, BundlePool.obtain(false));
    }

    private void lockControl() {
        // Hides the top, bottom and right bars and notifies with true; showControl keeps them
        // hidden while the button stays selected.
        mControlLock.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.wzzb_gt_ic_bottom_control_unlock));
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.GONE);
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_LOCK_SCREEN, BundlePool.obtain(true));
    }

    @Override
    public void setPointContentStatus(PBDotModel dotModel, PBConstants.PointStatus status) {
        // Ignores null input, a missing dot type, and a status value or star count below -1.
        if (dotModel == null || status == null || dotModel.type == null || status.pointStatusValue < -1 || status.starCount < -1) {
            return;
        }
        // Only a status for the second now held by the preview frame is applied; checkPoint sets
        // that second.
        if (dotModel.second != markPointFrameIv.getPointSecond() && dotModel.second != markPointFrameIv.getPointSecond()) {
            return;
        }

        String text = null;
        int colorResId = R.color.liveback_white;

        if (Math.abs(markPointFrameIv.getPointSecond() - dotModel.second) < 2) {
            // A star count of 0 or more, or a positive percent score, is an audio result and is
            // shown instead of text.
            if (status.starCount > -1 || status.percentScore > 0) {
                markPointFrameIv.setAudioStatus(status);
                return;
            }
            if (!TextUtils.isEmpty(status.pointStatusText)) {
                text = status.pointStatusText;
            }

            // Status 0 and 2 colour the text orange and 1 dims it; other values keep white. A type
            // "105" dot with status 1 also gets the opened-envelope icon.
            if (status.pointStatusValue > -1) {
                switch (status.pointStatusValue) {
                    case 0:
                    case 2:
                        colorResId = R.color.liveback_preview_orange;
                        break;

                    case 1:
                        colorResId = R.color.liveback_transment_white_50;
                        break;

                    default:
                        break;
                }

                if (dotModel.type != null && dotModel.type.equals("105") && status.pointStatusValue == 1) {
                    markPointFrameIv.setRightIcon(R.drawable.ic_envelope_open);
                }

            }

            markPointFrameIv.setPreviewContent(text);
            markPointFrameIv.setContentTextColor(colorResId);
        }

        // Runs the same mapping again, and its colours are the ones left on the view; here status
        // 1 gives plain white.
        if (Math.abs(markPointFrameIv.getPointSecond() - dotModel.second) < 2) {
            if (status.starCount > -1 || status.percentScore > 0) {
                markPointFrameIv.setAudioStatus(status);
                return;
            }
            if (!TextUtils.isEmpty(status.pointStatusText)) {
                text = status.pointStatusText;
            }
            if (status.pointStatusValue > -1) {
                switch (status.pointStatusValue) {
                    case 0:
                    case 2:
                        colorResId = R.color.liveback_preview_orange;
                        break;

                    case 1:
                        colorResId = R.color.liveback_white;
                        break;

                    default:
                        break;
                }

                if (dotModel.type != null && dotModel.type.equals("105") && status.pointStatusValue == 1) {
                    markPointFrameIv.setRightIcon(R.drawable.ic_envelope_open);
                }

            }

            markPointFrameIv.setPreviewContent(text);
            markPointFrameIv.setContentTextColor(colorResId);
        }

    }

    private void checkPoint(PBDotModel point) {
        if (point == null) {
            return;
        }
        // A null type or "0" is a personal mark labelled with its index over the personal count,
        // for example "2/5".
        if (point.type != null && !point.type.equals("0")) {
            if (point.type.equals("1") || point.type.equals("3") || point.type.equals("2")) {
                String pbCatalogIV = point.title;
                // Teacher types "1", "2" and "3" show the title cut to 11 characters plus "...",
                // so a 15-character title shows its first 11.
                if (pbCatalogIV.length() > 11) {
                    pbCatalogIV = pbCatalogIV.substring(0, 11);
                    pbCatalogIV = pbCatalogIV + "...";
                }
                markPointFrameIv.setPointView("老师标记", R.drawable.ic_preview_mark, R.drawable.bg_preview_blue1_5dp);
                markPointFrameIv.setPreviewContent(pbCatalogIV);
                markPointFrameIv.setContentTextColor(R.color.liveback_white);
            } else {
                String pbCatalogIV;
                int backgroundResId, textDrawableResId;
                // Other types set the frame's second, which setPointContentStatus checks, and
                // clear the content; an unknown type returns here, before any label or status
                // request.
                markPointFrameIv.setPointSecond(point.second);
                markPointFrameIv.setPreviewContent(null);
                switch (point.type) {
                    default:
                        return;
                    case "107"://测试卷
                        pbCatalogIV = "测试卷" + point.pointIndex;
                        textDrawableResId = R.drawable.ic_point_practice;
                        backgroundResId = R.drawable.bg_preview_blue_5dp;
                        break;
                    case "104"://随堂测
                        pbCatalogIV = "随堂测" + point.pointIndex;
                        textDrawableResId = R.drawable.ic_point_practice;
                        backgroundResId = R.drawable.bg_preview_blue_5dp;
                        break;
                    case "101": //互动题
                        pbCatalogIV = "互动题" + point.pointIndex;
                        textDrawableResId = R.drawable.ic_point_practice;
                        backgroundResId = R.drawable.bg_preview_blue_5dp;
                        break;
                    case "110":
                        pbCatalogIV = "答题卡" + point.pointIndex;
                        textDrawableResId = R.drawable.ic_point_practice;
                        backgroundResId = R.drawable.bg_preview_blue_5dp;
                        break;
                    case "111":
                        pbCatalogIV = "互动卡" + point.pointIndex;
                        textDrawableResId = R.drawable.ic_point_practice;
                        backgroundResId = R.drawable.bg_preview_blue_5dp;
                        break;
                    case "105":
                        pbCatalogIV = "红包" + point.pointIndex;
                        textDrawableResId = R.drawable.ic_envelope;
                        backgroundResId = R.drawable.bg_preview_orange_5dp;
                        // The red packet starts with a blank content line coloured orange.
                        markPointFrameIv.setPreviewContent(" ");
                        markPointFrameIv.setContentTextColor(R.color.liveback_preview_orange);
                        break;
                    case "109":
                        pbCatalogIV = "语音评测" + point.pointIndex;
                        textDrawableResId = R.drawable.ic_audio_practice;
                        backgroundResId = R.drawable.bg_preview_red_5dp;
                        break;
                }


                markPointFrameIv.setPointView(pbCatalogIV, textDrawableResId, backgroundResId);

                Bundle bundle = BundlePool.obtain();
                bundle.putSerializable("serializable_data", point);
                // Requests the point's status, passing the point itself.
                requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION_STATUS, bundle);
            }
        } else {
            String pbCatalogIV = point.pointIndex + "/" + getStuDotList().size();
            markPointFrameIv.setPointView("我的标记", R.drawable.ic_preview_mark, R.drawable.bg_preview_blue1_5dp);
            markPointFrameIv.setPreviewContent(pbCatalogIV);
            markPointFrameIv.setContentTextColor(R.color.liveback_white);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Nulls the handler and runnable after cancelling, so later hide and show calls skip the
        // timer.
        if (mHandler != null) {
            mHandler.removeCallbacks(hideControlRunnable);
            mHandler = null;
            hideControlRunnable = null;
        }
    }

    /**
     * 获取老师标记点数据
     */
    protected void getTeaDotList() {
        if(statusGetter == null || statusGetter.getCustomInfo() == null){
            return;
        }
        String entityType = statusGetter.getCustomInfo().entityType;
        String entityNumber;
        // Entity type "2" is keyed by video id and sent as entity type "2"; every other type uses
        // the entity number and "1".
        entityNumber = entityType.equals("2") ? statusGetter.getCustomInfo().videoId : statusGetter.getCustomInfo().entityNumber;
        HashMap<String, String> params = new HashMap<>();
        params.put("entity_number",entityNumber);
        params.put("user_number",statusGetter.getCustomInfo().userNumber);
        params.put("entity_type", entityType.equals("2") ? "2" : "1");
        params.put("session_id", statusGetter.getCustomInfo().sessionId);
        params.put("app_version", Utils.getAppVersion(getContext()));
        // Sub-room id is sent only for non-"2" types with a sub-room number and a session id other
        // than "1" or "2".
        if(!TextUtils.isEmpty(statusGetter.getCustomInfo().subRoomNumber) && !entityType.equals("2") && !statusGetter.getCustomInfo().sessionId.equals("1")
                && !statusGetter.getCustomInfo().sessionId.equals("2")){
            params.put("sub_room_id",statusGetter.getCustomInfo().subRoomNumber);
        }
        // is_zplan is "1" only for playback version "v3".
        params.put("is_zplan", statusGetter.getCustomInfo().playBackVersion.equals("v3") ? "1" : "0");
        getGTTeaDotList(params);
    }

    private void showMore() {
        hideControl();
        // Any earlier settings dialog gets onDestroy and is replaced by a fresh one on each open.
        if (settingFragment != null) {
            settingFragment.onDestroy();
            settingFragment = null;
        }
        settingFragment = new SettingFragment();

        settingFragment.setPlayerStatusGetter(statusGetter);
        Bundle bundle = BundlePool.obtain();
        bundle.putFloat("float_arg1", mHeight);
        int width = DisplayUtils.dip2px(getContext(), 30);
        float maxCatalogWidth = (mWidth - mProfiledWidth * 2) / 4 + mProfiledWidth + width;
        bundle.putFloat("float_arg2", maxCatalogWidth);

        // Share, casting and service-phone entries follow the current params, and missing params
        // leave those keys unset; feedback is always on, while eye care and DND come from this
        // component's fields.
        BIZParams params = getCurrentParam();
        if(params != null) {
            bundle.putBoolean("menu_share", params.isShowShare);
            bundle.putBoolean("projection_screen", params.isShowAirPlay);
            bundle.putBoolean("key_support_call_service_phone", params.isSupportCallServicePhone);
        }
        bundle.putBoolean("menu_feedback", true);
        bundle.putBoolean("is_open_eye_care", isEyeCare);
        bundle.putBoolean("is_open_do_not_distrub", isOpenDND);
        settingFragment.setArguments(bundle);
        // This component is registered as the menu's action listener.
        settingFragment.setMenuActionListener(this);
        bindVP(settingFragment, new SettingPresenter(settingFragment));
        showDialogFragment(getContext(), settingFragment);
    }

    /**
     * 改变免打扰模式的状态(打开或者关闭)
     *
     * @param isOpen true 表示开启
     */
    private void onDNDModeStateChange(Context context, boolean isOpen) {
        if (isOpen) {
            setIsOpenNotification(true);
            UIToastUtil.showToast(context, "免打扰已开启");
        } else {
            setIsOpenNotification(false);
            UIToastUtil.showToast(context, "免打扰已关闭");
        }
    }

    /**
     * 设置接收通知
     *
     * @param value true 打开接收通知
     */
    private static void setIsOpenNotification(boolean value) {
        // Below API 18 the call changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationService.setIsAllowNotification(value);
        }
    }

    private void doNotDisturbMode(Context context, Bundle bundle) {
        boolean isDoNotDisturbModeOpen = bundle.getBoolean("bool_data");
        // Turning off needs no permission: toast, flag, a change event with the incoming bundle,
        // then a report when user data exists.
        if (!isDoNotDisturbModeOpen) {
            onDNDModeStateChange(context, false);
            isOpenDND = false;
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_DND_CHANGE, bundle);
            //行为统计
            if (statusGetter == null || statusGetter.getCustomInfo() == null) {
                return;
            }
            PBActionStatistics.getInstance().clickDNDReport(getContext(), "6200168678844416", statusGetter.getCustomInfo().userNumber);
        } else {
            // Turning on takes effect at once only with listener access; without it a guide dialog
            // offers the system settings and sets isToSetting so the resume observer can finish
            // the job.
            if (isNotificationListenersEnabled(context)) {
                onDNDModeStateChange(context, true);
                isOpenDND = true;
                notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_DND_CHANGE, bundle);
                if (statusGetter == null || statusGetter.getCustomInfo() == null) {
                    return;
                }
                PBActionStatistics.getInstance().clickDNDReport(getContext(), "6200165749188608", statusGetter.getCustomInfo().userNumber);
            } else {
                PermissionGuideDialog permissionGuideDialog = PermissionGuideDialog.getInstance(context)
                        .title(context.getResources().getString(R.string.wzzb_permission_guide_title))
                        .content(context.getResources().getString(R.string.live_permission_guide_content, context.getString(R.string.app_name)))
                        .setAlertListener(new PermissionGuideDialog.AlertListener() {
                            @Override
                            public void ok() {
                                goToNotificationAccessSetting(context);
                                isToSetting = true;
                            }

                            @Override
                            public void cancel() {

                            }

                        });
                permissionGuideDialog.show();
                VdsAgent.showDialog(permissionGuideDialog);
            }
        }
    }

    /**
     * 是否获取了通知权限
     *
     * @param context 上下文
     * @return 是否获取通知权限
     */
    private boolean isNotificationListenersEnabled(Context context) {
        if (context == null) {
            return false;
        }
        String pkgName = context.getPackageName();
        // Reads the colon-separated list of flattened component names, such as
        // "a.b/a.b.Svc:c.d/c.d.X", and answers true when any entry belongs to this package;
        // entries that fail to parse are skipped.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //跳转到系统通知栏权限设置
    private void goToNotificationAccessSetting(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            // NEW_TASK lets this start from a non-activity context; a missing settings screen is
            // only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新启动 通知服务
     *
     * @param context
     */
    private void reStartNotificationListenerService(Context context) {
        // Switches the service component off and on again without killing the app; without a
        // PackageManager nothing happens.
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return;
        }
        //禁用组件
        pm.setComponentEnabledSetting(
                new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        //再启用组件
        pm.setComponentEnabledSetting(
                new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * @param second 截图拼接时间
     * @return 该时间所在区间的截图链接，找不到时为最后一张截图
     */
    private String getPreviewUrl(String snapshotPrefix, String[] snapshotIndex, int second) {
        // Returns null without a prefix or a non-empty index list.
        if (snapshotIndex == null || snapshotPrefix == null || snapshotIndex.length == 0) {
            return null;
        }
        String snapshotPostfix = "";
        // The fallback is the last snapshot, used when the search finds no interval; every URL
        // gets the same crop suffix.
        String defaultUrl = snapshotPrefix + snapshotIndex[snapshotIndex.length - 1] + ".jpg?x-oss-process=image/crop,x_0,y_0,w_960,h_720";
        int minLength = 0;
        int maxLength = snapshotIndex.length - 1;
        // 二分查找 second 所在的截图区间
        while (maxLength > minLength) {
            int middleLength = (maxLength + minLength) / 2;
            if (second < Integer.parseInt(snapshotIndex[middleLength]) || second >= Integer.parseInt(snapshotIndex[middleLength + 1])) {
                if (second < Integer.parseInt(snapshotIndex[middleLength])) {
                    maxLength = middleLength;
                } else {
                    if (middleLength == maxLength - 1) {
                        break;
                    }
                    minLength = middleLength;
                }
            } else {
                snapshotPostfix = snapshotIndex[middleLength + 1];
                break;
            }
        }
        if (!TextUtils.isEmpty(snapshotPostfix)) {
            return snapshotPrefix + snapshotPostfix + ".jpg?x-oss-process=image/crop,x_0,y_0,w_960,h_720";
        }
        return defaultUrl;
    }

}
