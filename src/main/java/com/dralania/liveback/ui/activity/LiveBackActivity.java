/*
 * Plays back a recorded class. The data presenter is given this activity as its router through
 * setRouter. It then drives entry through the router methods initPBRoom and initVideoPlayer, which
 * build a playback room, the whiteboard fragment, the player and the chat fragment. Video and
 * whiteboard share a big container and a small floating one. Which view sits where is tracked in
 * smallContainerState, and whether the user closed the small window is tracked in
 * smallContainerOptionState. These fields, together with isHidden (teacher video off),
 * pbIsContainerMove and isDrawerOpen, feed the doOn...ConfigurationChanged methods, which are
 * re-run after every orientation change or swap so the chat drawer and notices follow the layout.
 * Room and player callbacks move a loading screen through enter-room, buffering and playing. The
 * play position is saved to history on pause, on a new item and on completion, and doPlay reads it
 * back when the next video starts.
 */
package com.dralania.liveback.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.common.networkv2.HttpException;
import com.dralania.liveback.ui.LiveBackAction;
import com.dralania.liveback.ui.LiveBackUiSDK;
import com.dralania.liveback.ui.R;
import com.dralania.liveback.ui.base.BasePresenter;
import com.dralania.liveback.ui.base.BaseView;
import com.dralania.liveback.ui.constant.PBConstants;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.dralania.liveback.ui.fragment.LiveBackCatalogFragment;
import com.dralania.liveback.ui.fragment.LiveBackMessageFragment;
import com.dralania.liveback.ui.fragment.PBRoomSmallOptionsDialogFragment;
import com.dralania.liveback.ui.greendao.gen.PBMarkPointDao;
import com.dralania.liveback.ui.listener.LiveBackProfessionalListener;
import com.dralania.liveback.ui.manager.LiveBackPlayHistoryManager;
import com.dralania.liveback.ui.manager.PBMarkPointManager;
import com.dralania.liveback.ui.model.EduCloudDotModel;
import com.dralania.liveback.ui.model.LiveBackEvent;
import com.dralania.liveback.ui.model.LiveBackHistory;
import com.dralania.liveback.ui.model.LiveBackItem;
import com.dralania.liveback.ui.model.PBIFrameOperationModel;
import com.dralania.liveback.ui.model.PBMarkPoint;
import com.dralania.liveback.ui.picturepreview.PicturePreviewDialogFragment;
import com.dralania.liveback.ui.presenter.LiveBackControlPresenter;
import com.dralania.liveback.ui.presenter.LiveBackDataPresenter;
import com.dralania.liveback.ui.util.AliCloudImageUtil;
import com.dralania.liveback.ui.util.AudioFocusUtil;
import com.dralania.liveback.ui.util.DialogUtil;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.dralania.liveback.ui.util.ToastUtil;
import com.dralania.liveback.ui.util.VideoUtils;
import com.dralania.liveback.ui.view.ChatContainerLayout;
import com.dralania.liveback.ui.view.LiveBackControlView;
import com.dralania.liveback.ui.view.LiveBackPlayerView;
import com.dralania.liveback.ui.view.PureChatLayout;
import com.dralania.liveback.ui.view.VideoContainerLayout;
import com.dralania.liveback.ui.webdialog.PopWebDialogFragment;
import com.dralania.liveback.ui.webdialog.PopWebDialogPresenter;
import com.google.gson.JsonObject;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.ppt.LPPPTFragment;
import com.zenberix.player.BJPlayerView;
import com.zenberix.player.OnPlayerViewListener;
import com.zenberix.player.bean.CloudMarkPointModel;
import com.zenberix.player.bean.SectionItem;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.mediaplayer.IMediaPlayer;
import com.zenberix.player.playback.LivePlaybackSDK;
import com.zenberix.player.playback.PBRoom;
import com.zenberix.player.playback.dataloader.OnEnterPBRoomMessageListener;
import com.zenberix.player.playback.mocklive.OnPlayerListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Acts as the router for the data presenter, the control presenter, the message and catalog
 * fragments and the web dialogs, and as the launch and player listener for the playback room.
 */
public class LiveBackActivity extends LiveBackBaseActivity implements LPLaunchListener, OnPlayerListener, PBRoomRouterListener,OnEnterPBRoomMessageListener {
    /**
     * Collects the enter-room messages appended by enterPBRoomMessage and onLaunchSuccess, shown
     * in pbSurpriseTv after a long press on the logo; onVideoFinished clears it for each new item.
     */
    private String surpriseStr = "";
    private ImageView pbDownLoadIv, pbCatalogIV, pbPureChatSwitch,pbLogo;
    private RelativeLayout pbContainerBig, pbContainerLoading, pbControlContainer;
    private VideoContainerLayout pbContainerSmall;
    private DrawerLayout pbContainerDrawer;
    private ChatContainerLayout pbChatFrameLayout;
    private PureChatLayout pbPureChatLayout;
    private TextView pbSurpriseTv;
    private FrameLayout pbPureChatMessageRl;
    private LPPPTFragment mPPTFragment;
    private LiveBackPlayerView pbVideoPlayer;
    private GestureDetector gestureDetector;
    private LiveBackControlView pbControlView;
    private LiveBackControlPresenter pbControlPresenter;
    private LiveBackDataPresenter pbDataPresenter;
    private LiveBackCatalogFragment catalogFragment;
    private LiveBackMessageFragment messageFragment;
    private PBRoom mRoom;
    private ImageView pbSmallViewGoneBg;
    /**
     * Drag bookkeeping for the small container: the last X/Y come from the gesture's down event,
     * and the deltas are the distance from it to the current scroll event.
     */
    private int pbSmallLastX = 0;
    private int pbSmallLastY = 0;
    private int pbSmallDx = 0;
    private int pbSmallDy = 0;
    /**
     * True when the room's video-status stream reports the teacher's video as off; it decides the
     * small window's size, which options are offered and where the drawer is anchored.
     */
    private boolean isHidden = false;
    /**
     * Remembered drawer state for landscape, so a layout pass can reopen or close the drawer as
     * the user left it.
     */
    private boolean isDrawerOpen = true;
    /**
     * False while the small container sits in the top-left area (left under 200dp and top in the
     * upper half of the free height); the drawer is then anchored lower so the two do not overlap.
     */
    private boolean pbIsContainerMove = true;
    /**
     * Tracks the pure-chat switch; each tap passes the opposite of the current value to the
     * message fragment and flips it.
     */
    private boolean pbIsPureChatOpen = true;
    private ProgressBar pbLiveBackEnterRoomProgressBar;
    private LinearLayout pbContainerOutsideControl;
    private PBRoomSmallOptionsDialogFragment optionsDialogFragment;
    private TextView pbTeacherCloseVideo;
    private DialogUtil dialogOp;
    private TextView pbProgressTv,pbProgressPointTv;
    private LiveBackPlayHistoryManager mPlayHistoryManager;
    private PBMarkPointManager pbMarkPointManager;
    /**
     * Set when the user cancels the mobile-data dialog; the next onLaunchSuccess consumes it and
     * skips doPlay, so playback does not start behind the user's refusal.
     */
    private boolean clickCancel;
    /**
     * Index of the playing item as seen by doSelectPlayBack, compared with the requested index to
     * ignore taps on the current item.
     */
    private int mPosition = 0;
    /**
     * Per-play report identifier built from the formatted current time in initReportInfo.
     */
    private long playIndex;
    /**
     * Time of the last room init or accepted offline item switch, used to ignore offline switches
     * less than 1000 ms apart.
     */
    private long lastTime = 0;
    /**
     * Visible cloud mark points of the current video, handed to the control presenter whenever the
     * mark bar is redrawn.
     */
    private List<CloudMarkPointModel.MarkPoint> cloudMarkPoints;
    /**
     * Layout params recreated on every down event and used by onScroll to keep the dragged
     * position as margins.
     */
    private RelativeLayout.LayoutParams pbFeedback;
    /**
     * isEnterSuccess records whether the last room launch succeeded and gates quitting the old
     * room and resuming from the mobile-data dialog; isStartActivity is set by startActivity so
     * the next onPause/onResume pause and resume even when background play is allowed.
     */
    private boolean isEnterSuccess,isStartActivity;
    /**
     * Position of the last cloud point of the begin type, or 0; a video without saved progress is
     * sought there once prepared.
     */
    private int beginPointPosition = 0;
    private BaseDialogFragment downloadFragment;
    private View loadingLayout;
    /**
     * Which content sits in the small container; switchPPTVideo flips it and releaseResource
     * resets it to video.
     */
    private PBConstants.SmallContainerState smallContainerState = PBConstants.SmallContainerState.VIDEO_IN_HERE;
    /**
     * OPEN unless the user chose to hide the small window; CLOSE shrinks its content and shows a
     * placeholder until it is touched.
     */
    private PBConstants.SmallContainerOptionState smallContainerOptionState = PBConstants.SmallContainerOptionState.OPEN;
    private PopWebDialogFragment courseWareWebDialogFragment,surveyWebDialogFragment,preSurveyWebDialogFragment;
    /**
     * True only while playback is paused because audio focus was lost, so regaining focus resumes
     * only a pause this activity caused.
     */
    private boolean isLossFocus;

    private List<LiveBackItem> courses;
    /**
     * Handed to LiveBackAction hooks so host code can exit, read position, duration and room
     * number, show dialogs or toggle playback.
     */
    private LiveBackProfessionalListener liveBackProfessionalListener;

    public static void start(Context context) {
        Intent intent = new Intent(context, LiveBackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Window flags are set before super.onCreate and setContentView so they apply from the first
     * frame; the data presenter must exist before initView/initData, whose handlers and calls use
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveback_play);
        // Registration is undone in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        pbDataPresenter = new LiveBackDataPresenter();
        pbDataPresenter.setRouter(this);
        initView();
        initData();
        // May show the shared dialogOp; its confirm button calls doPlay, which only plays once a
        // player exists.
        showBackgroundPlayTip();
        registerNetworkChangeReceiver();
        // Each method tolerates a missing presenter, returning 0 or an empty room number, because
        // hosts may call it before a video is set up.
        liveBackProfessionalListener = new LiveBackProfessionalListener() {
            @Override
            public void exit() {
                if (pbDataPresenter != null) {
                    pbDataPresenter.destroy();
                    LiveBackUiSDK.clear();
                    // Calls the base activity's finish directly, after the presenter and SDK state
                    // are torn down.
                    LiveBackActivity.super.finish();
                }
            }

            @Override
            public int getCurrentPosition() {
                return pbControlPresenter != null ? pbControlPresenter.getCurrentPosition() : 0;
            }

            @Override
            public int getDuration() {
                return pbControlPresenter != null ? pbControlPresenter.getDuration() : 0;
            }

            @Override
            public String getCurrentRoomNumber() {
                return pbDataPresenter != null ? pbDataPresenter.getCurrentRoomNumber() : "";
            }

            @Override
            public void showDialogFragment(BaseDialogFragment dialogFragment) {
                LiveBackActivity.this.showDialogFragment(dialogFragment);
            }

            @Override
            public void videoPlayOrPause() {
                if (pbControlPresenter != null) {
                    pbControlPresenter.startOrPauseVideo();
                }
            }
        };
    }

    /**
     * A reused activity rebuilds its view wiring and data; initData removes the old fragments by
     * tag before the presenter starts a new play environment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView();
        initData();
    }

    /**
     * Looks up views and attaches all listeners; it can run again from onNewIntent, so each
     * listener is set rather than added where possible.
     */
    private void initView() {
        pbContainerSmall = (VideoContainerLayout) findViewById(R.id.activity_playback_container_small);
        pbControlContainer = (RelativeLayout) findViewById(R.id.activity_playback_container_control);
        pbControlView = (LiveBackControlView) findViewById(R.id.activity_playback_player_control_view);
        pbContainerBig = (RelativeLayout) findViewById(R.id.activity_playback_container_big);
        pbChatFrameLayout = (ChatContainerLayout) findViewById(R.id.activity_playback_container_chat);
        pbContainerDrawer = (DrawerLayout) findViewById(R.id.activity_playback_container_drawer);
        // The chat drawer starts open; landscape closing is tracked through the drawer listener
        // below.
        pbContainerDrawer.openDrawer(Gravity.START);
        pbContainerLoading = (RelativeLayout) findViewById(R.id.activity_playback_container_loading);
        pbSmallViewGoneBg = (ImageView) findViewById(R.id.activity_playback_video_gone_background);
        pbLiveBackEnterRoomProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        pbProgressPointTv = (TextView) findViewById(R.id.activity_liveback_point_tv);
        pbDownLoadIv = (ImageView) findViewById(R.id.activity_playback_download_img);
        pbCatalogIV = (ImageView) findViewById(R.id.activity_play_playback_catalog_img);
        pbProgressTv = (TextView) findViewById(R.id.activity_playback_loading_progress_tv);
        pbContainerOutsideControl = (LinearLayout) findViewById(R.id.activity_liveback_contianer_outside_control);
        pbPureChatLayout = (PureChatLayout) findViewById(R.id.activity_playback_pure_container_chat);
        pbPureChatMessageRl = (FrameLayout) findViewById(R.id.activity_playback_pure_container_chat_rl);
        pbPureChatSwitch = (ImageView) findViewById(R.id.activity_live_room_pure_chat_sw);
        pbTeacherCloseVideo = (TextView) findViewById(R.id.activity_live_back_teacher_close_video);
        pbLogo = (ImageView) findViewById(R.id.logo);
        pbSurpriseTv = (TextView)findViewById(R.id.activity_liveback_enter_room_message);
        // Download and catalog stay disabled until onVideoStart, so neither acts while no item is
        // loaded.
        setButtonEnable(false);
        loadingLayout = findViewById(R.id.activity_live_back_play_loading_state);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A fresh 100x75dp params object per gesture, so onScroll's margins always start
                // from the small window's standard size.
                pbFeedback = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(LiveBackActivity.this, 100), DisplayUtils.dip2px(LiveBackActivity.this, 75));
                return super.onDown(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                switchPPTVideo();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With the teacher video hidden there is nothing to swap, so only hide and cancel
                // are offered.
                List<String> options = new ArrayList<>();
                if (isHidden) {
                    options.add(getString(R.string.liveback_options_video_gone));
                    options.add(getString(R.string.liveback_options_video_cancel));
                } else {
                    options.add(getString(R.string.liveback_options_switch_video_and_ppt));
                    options.add(getString(R.string.liveback_options_video_gone));
                    options.add(getString(R.string.liveback_options_video_cancel));
                }
                showSmallContainerOptions(options);
                return false;
            }

            // Drags the small window in landscape only. The new edges are the current ones moved
            // by the delta, then clamped to the screen. For example, with a 1920px-wide screen, a
            // 300px-wide window at left 1700 and dx 50: l=1750 and r=2050, so r is clamped to 1920
            // and l becomes 1620.
            @Override
            public boolean onScroll(MotionEvent startPosition, MotionEvent nowPosition, float distanceX, float distanceY) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    pbSmallLastX = (int) startPosition.getX();
                    pbSmallLastY = (int) startPosition.getY();
                    int l, r, t, b;
                    pbSmallDx = (int) nowPosition.getX() - pbSmallLastX;
                    pbSmallDy = (int) nowPosition.getY() - pbSmallLastY;
                    l = pbContainerSmall.getLeft() + pbSmallDx;
                    t = pbContainerSmall.getTop() + pbSmallDy;
                    r = pbContainerSmall.getRight() + pbSmallDx;
                    b = pbContainerSmall.getBottom() + pbSmallDy;
                    if (l < 0) {
                        l = 0;
                        r = l + pbContainerSmall.getWidth();
                    }
                    if (r > getScreenWidth()) {
                        r = getScreenWidth();
                        l = r - pbContainerSmall.getWidth();
                    }
                    if (t < 0) {
                        t = 0;
                        b = t + pbContainerSmall.getHeight();
                    }
                    if (b > getScreenHeight()) {
                        b = getScreenHeight();
                        t = getScreenHeight() - pbContainerSmall.getHeight();
                    }
                    // layout() moves the view at once; the margins written next make the next
                    // layout pass keep the same spot.
                    pbContainerSmall.layout(l, t, r, b);
                    pbFeedback.setMargins(l, t, 0, 0);
                    Log.e("onMargin", "dx:" + l + "-dy:" + t);
                    pbContainerSmall.setLayoutParams(pbFeedback);
                }
                return true;
            }
        });
        // Drawer state is only tracked in landscape; in portrait
        // doOnDrawerContainerConfigurationChanged keeps the drawer locked open.
        pbContainerDrawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isDrawerOpen = true;
                    pbControlPresenter.setDrawerIsOpen(isDrawerOpen);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isDrawerOpen = false;
                    pbControlPresenter.setDrawerIsOpen(isDrawerOpen);
                    // A closed landscape drawer is also removed from layout; event 4099 or
                    // doOperationChatView(true) makes it visible again.
                    pbContainerDrawer.setVisibility(View.GONE);
                }
            }
        });
        pbLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pbSurpriseTv.setVisibility(View.VISIBLE);
                return false;
            }
        });
        pbDownLoadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download needs at least one loaded playback item; the host hook may return no
                // dialog, in which case nothing is shown.
                if (pbDataPresenter.getPlayBackItems() != null && pbDataPresenter.getPlayBackItems().size() >= 1) {
                    downloadFragment = LiveBackAction.downloadIconClick();
                    if (downloadFragment != null) {
                        showDialogFragment(downloadFragment);
                    }
                } else {
                    ToastUtil.makeShortToast(LiveBackActivity.this, "网络异常，请退出页面重新进入");
                }
            }
        });
        pbCatalogIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCatalogFragment(pbDataPresenter.getCurrentRoomNumber());
            }
        });
        // With the small window closed by the user, any touch restores it and returns false so the
        // touch is not consumed. Otherwise a landscape ACTION_UP first snaps the window to the
        // nearer vertical edge, and then the gesture detector handles taps and drags.
        pbContainerSmall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isOpertor = true;
                if (smallContainerOptionState == PBConstants.SmallContainerOptionState.CLOSE) {
                    setSmallScreenWithBackground();
                    isOpertor = false;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        containerSmallScrollUp();
                    }
                    gestureDetector.onTouchEvent(event);
                    isOpertor = true;
                }
                return isOpertor;
            }
        });
        // Runs on every layout pass, but calls the drawer relayout only when pbIsContainerMove
        // flips. Without that check, the drawer's own layout change would trigger this listener
        // again on each pass. For example, with a 1080px screen and a 225px window at left 50, top
        // 100: 100 is below (1080-225)/2=427, so the flag becomes false.
        pbContainerSmall.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (pbContainerSmall.getLeft() < DisplayUtils.dip2px(LiveBackActivity.this, 200) && pbContainerSmall.getTop() < (getScreenHeight() - pbContainerSmall.getHeight()) / 2) {
                    if (pbIsContainerMove) {
                        pbIsContainerMove = false;
                        doOnDrawerContainerConfigurationChanged(getResources().getConfiguration());
                    }
                } else {
                    if (pbIsContainerMove == false) {
                        pbIsContainerMove = true;
                        doOnDrawerContainerConfigurationChanged(getResources().getConfiguration());
                    }
                }
            }
        });
        // Offline sessions drop any download dialog left over from a previous intent.
        if (LiveBackUiSDK.isOffline() && downloadFragment != null) {
            if (downloadFragment.getDialog() != null && downloadFragment.getDialog().isShowing()) {
                downloadFragment.dismiss();
            }
            downloadFragment = null;
        }
        // The download icon needs a host download listener and an online session; the catalog icon
        // is shown only for the Gsx client type.
        if (LiveBackUiSDK.liveBackDownloadIconListener == null) {
            pbDownLoadIv.setVisibility(View.GONE);
        } else {
            if (LiveBackUiSDK.isOffline()) {
                pbDownLoadIv.setVisibility(View.GONE);
            } else {
                pbDownLoadIv.setVisibility(View.VISIBLE);
            }
        }
        if (LiveBackUiSDK.getClientType() == PBConstants.ClientType.Gsx) {
            pbCatalogIV.setVisibility(View.VISIBLE);
        } else {
            pbCatalogIV.setVisibility(View.GONE);
        }
        pbPureChatSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GaoTu clients clear the chat screen and others filter messages; the icon is set
                // to show the new state before the flag flips.
                if (pbIsPureChatOpen) {
                    if (LiveBackUiSDK.getClientType() == PBConstants.ClientType.GaoTu) {
                        messageFragment.clearScreen(false);
                    } else {
                        messageFragment.filterMessage(false);
                    }
                    pbPureChatSwitch.setImageResource(R.drawable.liveback_ic_on_switch);
                } else {
                    if (LiveBackUiSDK.getClientType() == PBConstants.ClientType.GaoTu) {
                        messageFragment.clearScreen(true);
                    } else {
                        messageFragment.filterMessage(true);
                    }
                    pbPureChatSwitch.setImageResource(R.drawable.liveback_ic_close_switch);
                }
                pbIsPureChatOpen = pbIsPureChatOpen ? false : true;
            }
        });

    }

    /**
     * Snaps the small window to the top or bottom edge, whichever is nearer, keeping its left
     * offset. Distance to the top is getTop and distance to the bottom is screen height minus
     * height minus top. For example, with a 1080px screen, a 225px window and top 300, the bottom
     * gap is 555, so the top margin becomes 0. At top 600 the gap is 255, so the top margin
     * becomes 1080-225=855.
     */
    private void containerSmallScrollUp() {
        if (pbContainerSmall.getTop() < (getScreenHeight() - pbContainerSmall.getMeasuredHeight() - pbContainerSmall.getTop())) {
            RelativeLayout.LayoutParams pbContainerLayoutParams = (RelativeLayout.LayoutParams) pbContainerSmall.getLayoutParams();
            pbContainerLayoutParams.setMargins(pbContainerSmall.getLeft(), 0,
                    0, 0);
            pbContainerSmall.setLayoutParams(pbContainerLayoutParams);
        } else {
            RelativeLayout.LayoutParams pbContainerLayoutParams = (RelativeLayout.LayoutParams) pbContainerSmall.getLayoutParams();
            pbContainerLayoutParams.setMargins(pbContainerSmall.getLeft(), getScreenHeight()
                            - pbContainerSmall.getMeasuredHeight(),
                    0, 0);
            pbContainerSmall.setLayoutParams(pbContainerLayoutParams);
        }
    }

    /**
     * Reopens a window the user had closed. With the teacher video hidden, the window becomes 60dp
     * with 2px content; otherwise it is 100x75dp with content filling it. The second child, when
     * present, is hidden, and the drawer anchor is recomputed because it depends on the option
     * state.
     */
    private void setSmallScreenWithBackground() {
        smallContainerOptionState = PBConstants.SmallContainerOptionState.OPEN;
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) pbContainerSmall.getChildAt(0).getLayoutParams();
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) pbContainerSmall.getLayoutParams();
        if (isHidden) {
            containerParams.width = DisplayUtils.dip2px(LiveBackActivity.this, 60);
            containerParams.height = DisplayUtils.dip2px(LiveBackActivity.this, 60);
            contentParams.width = 2;
            contentParams.height = 2;
        } else {
            containerParams.width = DisplayUtils.dip2px(LiveBackActivity.this, 100);
            containerParams.height = DisplayUtils.dip2px(LiveBackActivity.this, 75);
            contentParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        pbContainerSmall.getChildAt(0).setLayoutParams(contentParams);
        pbContainerSmall.setLayoutParams(containerParams);
        if (pbContainerSmall.getChildAt(1) != null) {
            pbContainerSmall.getChildAt(1).setVisibility(View.GONE);
        }
        doOnDrawerContainerConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Swaps the first child of the big and small containers and flips smallContainerState first,
     * so later layout code sees the new placement.
     */
    private void switchPPTVideo() {
        if (smallContainerState.isVideoHere()) {
            smallContainerState = PBConstants.SmallContainerState.WHITEBOARD_IN_HERE;
        } else {
            smallContainerState = PBConstants.SmallContainerState.VIDEO_IN_HERE;
        }
        View bigView = pbContainerBig.getChildAt(0);
        View smallView = pbContainerSmall.getChildAt(0);
        // The whiteboard fragment is stopped while views are detached and restarted before they
        // are re-added.
        mPPTFragment.onStop();
        if (pbContainerSmall.getChildAt(0) != null) {
            pbContainerSmall.removeViewAt(0);
        }
        if (pbContainerBig.getChildAt(0) != null) {
            pbContainerBig.removeViewAt(0);
        }
        mPPTFragment.onStart();
        // The view moving into the small window gets media-overlay Z order so its SurfaceView
        // draws above the one now in the big container.
        setZOrderMediaOverlayTrue(bigView);
        setZOrderMediaOverlayFalse(smallView);
        if (smallView != null) {
            // Index 0 keeps each moved view beneath any overlay children already in the target
            // container.
            pbContainerBig.addView(smallView, 0);
        }
        if (bigView != null) {
            pbContainerSmall.addView(bigView, 0);
        }
    }

    /**
     * Walks the whole view tree, because the SurfaceView may be nested anywhere inside the player
     * or whiteboard view.
     */
    private void setZOrderMediaOverlayTrue(View view) {
        if (view instanceof SurfaceView) {
            ((SurfaceView) view).setZOrderMediaOverlay(true);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setZOrderMediaOverlayTrue(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void setZOrderMediaOverlayFalse(View view) {
        if (view instanceof SurfaceView) {
            ((SurfaceView) view).setZOrderMediaOverlay(false);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setZOrderMediaOverlayFalse(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * A host hook may supply its own catalog dialog; otherwise the built-in catalog is created
     * lazily. Calling this while the dialog is added dismisses it, so the icon acts as a toggle.
     */
    public void showCatalogFragment(String id) {
        BaseDialogFragment dialogFragment = LiveBackAction.catalogIconClick(id, this);
        if (dialogFragment == null) {
            if (catalogFragment == null) {
                initCatalog();
            }
            dialogFragment = catalogFragment;
        }
        if (dialogFragment.isAdded()) {
            dialogFragment.dismissAllowingStateLoss();
        } else {
            showDialogFragment(dialogFragment);
        }
    }

    /**
     * Read fresh on each call, so the values follow the current orientation.
     */
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * New history and mark-point managers are created per call. Fragments left by a previous
     * intent are removed by tag before the presenter builds a new play environment. A logo id of 0
     * or below keeps the layout's default image.
     */
    private void initData() {
        mPlayHistoryManager = new LiveBackPlayHistoryManager(this);
        pbMarkPointManager = new PBMarkPointManager(this);
        Fragment fragment;
        if ((fragment = getSupportFragmentManager().findFragmentByTag("ppt_fragment")) != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        if ((fragment = getSupportFragmentManager().findFragmentByTag("player_fragment")) != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        if ((fragment = getSupportFragmentManager().findFragmentByTag("message_fragment")) != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        initCatalogFragment();
        pbDataPresenter.initPlayENV(false);
        int logoId = LiveBackUiSDK.getLogoResourceId();
        if (logoId > 0) {
            pbLogo.setImageResource(logoId);
        }
    }

    /**
     * On first use, the whiteboard fragment goes into the big container for PLAY_BACK and the
     * small one for PURE_PLAY_BACK; other types do not attach it. Before API 24 pending
     * transactions are executed at once. A reused fragment gets the new room and a pause/resume
     * cycle instead of being re-added.
     */
    private void initPPTFragment() {
        if (mPPTFragment == null) {
            mPPTFragment = new LPPPTFragment();
            mPPTFragment.setLiveRoom(mRoom);
            mPPTFragment.setAnimPPTEnable(false);
            if (pbDataPresenter.currentEntityType() == PBConstants.EntityType.PLAY_BACK) {
                getSupportFragmentManager().beginTransaction().add(R.id.activity_playback_container_big, mPPTFragment, "ppt_fragment").commitAllowingStateLoss();
                if (Build.VERSION.SDK_INT < 24){
                    getSupportFragmentManager().executePendingTransactions();
                }
            } else if (pbDataPresenter.currentEntityType() == PBConstants.EntityType.PURE_PLAY_BACK) {
                getSupportFragmentManager().beginTransaction().add(R.id.activity_playback_container_small, mPPTFragment, "ppt_fragment").commitAllowingStateLoss();
                if (Build.VERSION.SDK_INT < 24){
                    getSupportFragmentManager().executePendingTransactions();
                }
            }
        } else {
            mPPTFragment.setLiveRoom(mRoom);
            mPPTFragment.onPause();
            mPPTFragment.onResume();
        }
    }

    /**
     * A new chat fragment replaces the old one under the same tag each time a room is set up; pure
     * playback puts it in the pure-chat panel, other types in the drawer.
     */
    private void initMessageFragment() {
        messageFragment = null;
        messageFragment = new LiveBackMessageFragment();
        messageFragment.setRoom(mRoom);
        messageFragment.setLiveBackRouterListener(this);
        if (pbDataPresenter.currentEntityType() == PBConstants.EntityType.PURE_PLAY_BACK) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_playback_pure_container_chat_rl, messageFragment, "message_fragment").commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_playback_container_chat, messageFragment, "message_fragment").commitAllowingStateLoss();
        }
    }

    /**
     * Refreshes the catalog with the current item list, offline flag and selected index.
     */
    private void initCatalogFragment() {
        if (catalogFragment == null) {
            initCatalog();
        }
        catalogFragment.setData(pbDataPresenter.getPlayBackItems(),LiveBackUiSDK.isOffline());
        catalogFragment.setPosition(pbDataPresenter.getPlayItemPosition());
    }

    /**
     * Returns the screen to loading for the next or same item: the small window shrinks to 2px,
     * the progress views show, and isNext is passed to initPlayENV. Buttons stay disabled and the
     * enter-room text is cleared until the new video starts.
     */
    public void onVideoFinished(boolean isNext) {
        loadingLayout.setVisibility(View.GONE);
        smallContainerGone();
        doOnLoadingContainerConfigurationChanged(getResources().getConfiguration());
        pbLiveBackEnterRoomProgressBar.setVisibility(View.VISIBLE);
        pbProgressTv.setVisibility(View.VISIBLE);
        pbContainerLoading.setVisibility(View.VISIBLE);
        if (isNext) {
            pbDataPresenter.initPlayENV(true);
        } else {
            pbDataPresenter.initPlayENV(false);
        }
        setButtonEnable(false);
        if (catalogFragment != null) {
            catalogFragment.setPosition(pbDataPresenter.getPlayItemPosition());
        }
        surpriseStr = "";
        pbSurpriseTv.setText("");
    }

    /**
     * Shrinks rather than hides the small container, so its children stay attached and can be
     * swapped or restored.
     */
    private void smallContainerGone(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pbContainerSmall.getLayoutParams();
        params.width = 2;
        params.height = 2;
        pbContainerSmall.setLayoutParams(params);
    }

    private void smallContainerVisibility(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pbContainerSmall.getLayoutParams();
        params.width = DisplayUtils.dip2px(this, 100);
        params.height = DisplayUtils.dip2px(this, 75);
        pbContainerSmall.setLayoutParams(params);
    }

    /**
     * Re-applies the small-window rules for the current orientation before hiding the loading
     * screen and enabling the buttons.
     */
    public void onVideoStart() {
        doOnSmallContainerConfigurationChanged(getResources().getConfiguration());
        pbContainerLoading.setVisibility(View.GONE);
        setButtonEnable(true);
    }

    public void setButtonEnable(boolean enable) {
        pbDownLoadIv.setEnabled(enable);
        pbCatalogIV.setEnabled(enable);
    }

    /**
     * Chooses the start point of the current video. Without history it plays from the default
     * start. With history and no preset position (below 0), a finished video is reset to 0, saved
     * and reported, and an unfinished one resumes at history.position. A preset position of 0 or
     * more overrides history. For example, history at 120000 with preset -1 and not complete gives
     * playVideo(120000). Nothing happens before a player exists.
     */
    private void doPlay() {
        LiveBackItem liveBackItem = pbDataPresenter.getCurrentLiveBackItem();
        LiveBackHistory history = null;
        if (pbVideoPlayer != null) {
            if (liveBackItem != null && liveBackItem.playParams != null) {
                history = mPlayHistoryManager.query(liveBackItem.playParams.roomNo);
            }
            if (history == null) {
                pbVideoPlayer.playVideo();
            } else {
                if (liveBackItem.playParams.defLastCurrentPlayPos < 0) {
                    if (history.isComplete()) {
                        history.position = 0;
                        liveBackItem.playParams.defLastCurrentPlayPos = 0;
                        pbVideoPlayer.playVideo();
                        mPlayHistoryManager.saveOrUpload(history);
                        // Reports the reset position to the host so its copy of progress also
                        // restarts.
                        LiveBackAction.savePlayHistory(liveBackItem, history.position, history.duration);
                    } else {
                        pbVideoPlayer.playVideo(history.position);
                    }
                } else {
                    pbVideoPlayer.playVideo(liveBackItem.playParams.defLastCurrentPlayPos);
                }
            }
        }
    }

    /**
     * Looks up history by the current item's room number; null when there is no item, no play
     * params or no saved entry.
     */
    private LiveBackHistory getPlayHistory() {
        LiveBackItem liveBackItem = pbDataPresenter.getCurrentLiveBackItem();
        LiveBackHistory history = null;
        if (liveBackItem != null && liveBackItem.playParams != null) {
            history = mPlayHistoryManager.query(liveBackItem.playParams.roomNo);
        }
        return history;
    }

    /**
     * Snapshots the player's position and duration under the SDK course number and the current
     * room number; it is skipped when no player exists.
     */
    private void savePlayHistory() {
        if (pbVideoPlayer != null) {
            LiveBackHistory history = new LiveBackHistory();
            history.duration = pbVideoPlayer.getDuration();
            history.position = pbVideoPlayer.getCurrentPosition();
            history.courseNo = LiveBackUiSDK.getCourseNumber();
            history.roomNo = pbDataPresenter.getCurrentRoomNumber();
            mPlayHistoryManager.saveOrUpload(history);
        }
    }

    /**
     * Reacts to the teacher's video turning on or off. If the video is off while it fills the big
     * container (non-pure), the views are swapped so the whiteboard takes the big area and fills
     * it. The small window then becomes 2px when hidden or 100x75dp when shown. A user-closed
     * window keeps its video content at 2px, while an open one gets a player that fills the
     * window. Pure playback forces 1px regardless.
     */
    private void teacherCloseVideo(boolean isHidden) {
        if (!smallContainerState.isVideoHere() && isHidden && pbDataPresenter.getCurrentEntityType() != PBConstants.EntityType.PURE_PLAY_BACK) {
            switchPPTVideo();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            pbContainerBig.getChildAt(0).setLayoutParams(params);
        }
        RelativeLayout.LayoutParams smallContainerLayoutParams = (RelativeLayout.LayoutParams) pbContainerSmall.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pbVideoPlayer.getLayoutParams();
        if (smallContainerOptionState == PBConstants.SmallContainerOptionState.CLOSE) {
            if (isHidden) {
                smallContainerLayoutParams.width = 2;
                smallContainerLayoutParams.height = 2;
                if (pbSmallViewGoneBg != null) {
                    pbSmallViewGoneBg.setVisibility(View.GONE);
                }
            } else {
                smallContainerLayoutParams.width = DisplayUtils.dip2px(this, 100);
                smallContainerLayoutParams.height = DisplayUtils.dip2px(this, 75);
                if (smallContainerState.isVideoHere()) {
                    params.width = 2;
                    params.height = 2;
                }
                if (pbSmallViewGoneBg != null) {
                    pbSmallViewGoneBg.setVisibility(View.GONE);
                }
            }
        } else {
            if (isHidden) {
                smallContainerLayoutParams.width = 2;
                smallContainerLayoutParams.height = 2;
            } else {
                smallContainerLayoutParams.width = DisplayUtils.dip2px(this, 100);
                smallContainerLayoutParams.height = DisplayUtils.dip2px(this, 75);
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            if (pbSmallViewGoneBg != null) {
                pbSmallViewGoneBg.setVisibility(View.GONE);
            }
        }
        // Pure playback never shows the small window, so this overrides the size chosen above.
        if (pbDataPresenter.currentEntityType() == PBConstants.EntityType.PURE_PLAY_BACK) {
            smallContainerLayoutParams.width = 1;
            smallContainerLayoutParams.height = 1;
        }
        pbContainerSmall.setLayoutParams(smallContainerLayoutParams);
        pbVideoPlayer.setLayoutParams(params);
        // The drawer anchor depends on isHidden and the window size, so it is recomputed last.
        doOnDrawerContainerConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Hides the small window's content at the user's request by shrinking it to 2px and showing
     * the placeholder image; a later touch calls setSmallScreenWithBackground to undo it.
     */
    private void closeVideoByYourself() {
        smallContainerOptionState = PBConstants.SmallContainerOptionState.CLOSE;
        RelativeLayout.LayoutParams smallViewLayoutParams = (RelativeLayout.LayoutParams) pbContainerSmall.getChildAt(0).getLayoutParams();
        smallViewLayoutParams.width = 2;
        smallViewLayoutParams.height = 2;
        pbContainerSmall.getChildAt(0).setLayoutParams(smallViewLayoutParams);
        pbSmallViewGoneBg.setVisibility(View.VISIBLE);
        doOnDrawerContainerConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    public void onItemStart(String msg) {
    }

    @Override
    public void onItemFinish(String msg) {
    }

    @Override
    public void onReconnectTimes(String msg, int times) {
    }

    /**
     * Shows enter-room progress. The percentage uses integer division, so totalSteps 3 and step 2
     * give 100/3*2 = 66%, and 4 steps at step 3 give 75%. The label's left margin moves by one
     * screen-width section per step: on a 1920px screen with 4 steps, step 3 sits at 1440px.
     */
    @Override
    public void onLaunchSteps(int step, int totalSteps, String msg) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pbProgressTv.getLayoutParams();
        Log.e(getLocalClassName(), "--->onLaunchSteps" + step);
        pbProgressPointTv.setText(getResources().getString(R.string.liveback_state_enter_room));
        int progressSection = getScreenWidth() / totalSteps;
        pbProgressTv.setText(100 / totalSteps * step + "%");
        lp.setMargins(progressSection * step, getScreenWidth() - progressSection * step - pbProgressTv.getWidth(), lp.leftMargin, lp.bottomMargin);
        pbProgressTv.setLayoutParams(lp);
        pbLiveBackEnterRoomProgressBar.setMax(totalSteps);
        pbLiveBackEnterRoomProgressBar.setProgress(step);
        // At the last step the status text switches to video loading.
        if (step == totalSteps) {
            pbProgressPointTv.setText(getResources().getString(R.string.liveback_state_loading_video));
        }
    }

    /**
     * A failed launch clears isEnterSuccess. Error code -1 shows a network toast only for online
     * sessions; any other code shows its code and message.
     */
    @Override
    public void onLaunchError(LPError error, String msg) {
        Log.e(getLocalClassName(), "--->onLaunchError");
        isEnterSuccess = false;
        if (error.getCode() == -1) {
            if (!LiveBackUiSDK.isOffline()) {
                ToastUtil.makeShortToast(this, "网络未连接，请检查网络设置");
            }
        } else {
            ToastUtil.makeShortToast(this, "进房间失败(error:" + error.getCode() + error.getMessage() + ")");
        }
    }

    /**
     * Marks the room as entered. A pending cancel from the mobile-data dialog is consumed without
     * playing. Otherwise playback starts only when that dialog is not showing, since its confirm
     * button or the background-tip button starts it later.
     */
    @Override
    public void onLaunchSuccess(LiveRoom liveRoom, String msg) {
        Log.e(getLocalClassName(), "--->onLaunchSuccess");
        isEnterSuccess = true;
        if (clickCancel) {
            clickCancel = false;
        } else {
            surpriseStr = surpriseStr + "成功进入回放教室\n开始缓冲视频";
            pbSurpriseTv.setText(surpriseStr);
            if (dialogOp == null || !dialogOp.isShowing()) {
                doPlay();
            }
        }
    }

    /**
     * Hides the loading screen and the enter-room text, syncs the definition and dismisses the
     * control loading, then starts the presenter's asynchronous mark-point request.
     */
    @Override
    public void onVideoInfoInitialized(BJPlayerView bjPlayerView, long position, HttpException e) {
        pbContainerLoading.setVisibility(View.GONE);
        Log.e(getLocalClassName(), "--->onVideoInfoInitialized");
        if (pbControlPresenter != null) {
            pbControlPresenter.setDefinition(bjPlayerView.getVideoDefinition());
            pbSurpriseTv.setVisibility(View.GONE);
            pbControlPresenter.dismissLoading();
        }
        if (pbDataPresenter != null) {
            pbDataPresenter.startAsyncPoint();
        }
    }

    /**
     * Parses the formatted time as a long, so formatReportTime must yield digits only. Plain VIDEO
     * items report room 0 instead of a room number.
     */
    private void initReportInfo() {
        playIndex = Long.parseLong(VideoUtils.formatReportTime(new Date()));
        pbVideoPlayer.setCustomerStr(LiveBackUiSDK.getUserId(), LiveBackUiSDK.getCourseNumber(), LiveBackUiSDK.getDeviceId());
        pbVideoPlayer.setReportCommitInfo(String.valueOf(pbDataPresenter.currentEntityType() == PBConstants.EntityType.VIDEO ? 0 : pbDataPresenter.getCurrentLiveBackItem().playParams.roomNo),
                String.valueOf(LiveBackUiSDK.getLessonId()), String.valueOf(playIndex), LiveBackUiSDK.getUserId(), LiveBackUiSDK.getDeviceId());
    }

    @Override
    public void onError(BJPlayerView bjPlayerView, int errorCode) {

    }

    @Override
    public void onUpdatePosition(BJPlayerView bjPlayerView, int position) {

    }

    @Override
    public void onSeekComplete(BJPlayerView bjPlayerView, int position) {

    }

    @Override
    public void onSpeedUp(BJPlayerView bjPlayerView, float speed) {

    }

    @Override
    public void onVideoDefinition(BJPlayerView bjPlayerView, int definition) {
        pbControlPresenter.setDefinition(bjPlayerView.getVideoDefinition());
    }

    /**
     * Unlocks a locked screen so the user can act, saves history at the end position, then moves
     * on with isNext true.
     */
    @Override
    public void onPlayCompleted(BJPlayerView bjPlayerView, VideoItem videoItem, SectionItem sectionItem) {
        Log.e(getLocalClassName(), "--->onPlayCompleted");
        ToastUtil.makeShortToast(this, "本节播放完毕~");
        if (pbControlPresenter.getScreenLockState()) {
            pbControlPresenter.setScreenLockState(false);
        }
        savePlayHistory();
        onVideoFinished(true);
    }

    /**
     * After the start-of-video UI and base report, a video without progress (no history or
     * position 0) is sought to the cloud begin point.
     */
    @Override
    public void onVideoPrepared(BJPlayerView bjPlayerView) {
        Log.e(getLocalClassName(), "--->onVideoPrepared");
        onVideoStart();
        if (pbControlPresenter != null) {
            pbControlPresenter.initBaseReport();
        }
        LiveBackHistory history = getPlayHistory();
        if ((history == null || history.position == 0) && pbVideoPlayer != null) {
            pbVideoPlayer.seekVideo(beginPointPosition);
        }
    }

    /**
     * Fits the video into the screen by aspect ratio. When the screen is wider, the video fills
     * the height and the side padding is half the spare width; otherwise it fills the width with
     * top and bottom padding. For example, with a 2340x1080 screen and a 1280x720 video, 2.17 >
     * 1.78, so the video width is 1080/720*1280 = 1920 and the padding is (2340-1920)/2 = 210.
     * Only landscape pure playback resizes the chat panel.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        float videoWidth = 0;
        float videoHeight = 0;
        boolean isTD = false;
        float purePadding = 0;
        if ((float) getScreenWidth() / (float) getScreenHeight() > (float) width / (float) height) {
            isTD = false;
            videoWidth = (float) getScreenHeight() / height * width;
            purePadding = (getScreenWidth() - videoWidth) / 2;
        } else {
            isTD = true;
            videoHeight = (float) getScreenWidth() / width * height;
            purePadding = (getScreenHeight() - videoHeight) / 2;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && pbDataPresenter.currentEntityType() == PBConstants.EntityType.PURE_PLAY_BACK) {
            if (isTD == false) {
                doOnPureContainerChatConfigurationChange(videoWidth, getScreenHeight(), purePadding, false);
            } else {
                doOnPureContainerChatConfigurationChange(getScreenWidth(), videoHeight, purePadding, true);
            }
        }
    }

    @Override
    public void onPBCDNChanged(String cdnPath) {
        pbProgressPointTv.setText("正在为您优化网络线路,请稍后(" + cdnPath + ")");
    }

    @Override
    public void onCloudMarkPointRequestSuccess(CloudMarkPointModel data) {
        initCloudMarkPoint(data);
    }

    /**
     * Skipped for offline items. Otherwise the list is rebuilt on the UI thread: points are taken
     * only when data, dot_log and status "1" are present, hidden ones are skipped, ids are reset
     * to 0, and the last begin-type point sets beginPointPosition. The edu-cloud request then
     * follows, and both its result callbacks redraw the marks with this list.
     */
    private void initCloudMarkPoint(final CloudMarkPointModel data) {
        if (pbDataPresenter == null || !pbDataPresenter.getCurrentLiveBackItem().playParams.isOffline) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cloudMarkPoints = new ArrayList<>();
                    beginPointPosition = 0;
                    for (int i = 0; data != null && data.dot_log != null && data.status.equals("1") && i < data.dot_log.length; i++) {
                        if (!data.dot_log[i].isHide) {
                            data.dot_log[i].id = 0L;
                            cloudMarkPoints.add(data.dot_log[i]);
                            if (data.dot_log[i].type.equals(PBConstants.CloudPointType.BJMPointTypeBegin.getType())) {
                                beginPointPosition = data.dot_log[i].second;
                            }
                        }
                    }
                    pbDataPresenter.getEduCloudDotList();
                }
            });
        }
    }

    /**
     * Re-requests audio focus, which pausePlay releases. After a launched activity it resumes
     * fully. With background play allowed, it resumes the player only after a focus-loss pause and
     * otherwise only restarts the whiteboard fragment. Without background play it always resumes
     * fully.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AudioFocusUtil.requestFocus(this, audioFocusListener);
        if (isStartActivity) {
            isStartActivity = false;
            resumePlay();
        } else if (LiveBackUiSDK.isAllowBackgroundPlay()) {
            if (isLossFocus && pbVideoPlayer != null) {
                pbVideoPlayer.onResume();
            } else {
                if (mPPTFragment != null) {
                    mPPTFragment.onStop();
                    mPPTFragment.onStart();
                }
            }
        } else {
            resumePlay();
        }
    }

    /**
     * Progress is saved on every pause; playback is paused only when another activity was started
     * from here or background play is off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlayHistory();
        if (isStartActivity || !LiveBackUiSDK.isAllowBackgroundPlay()) {
            if (pbVideoPlayer != null) {
                pbVideoPlayer.onPause();
            }
            pausePlay();
        }
    }

    /**
     * Unregisters events, destroys the control presenter, releases audio focus, removes views and
     * the player, quits the room and unregisters the network receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (pbControlPresenter != null) {
            pbControlPresenter.destroy();
        }
        AudioFocusUtil.release();
        releaseResource();
        if (mRoom != null) {
            mRoom.quitRoom();
            mRoom = null;
        }
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * The control presenter's static lock blocks back-navigation while the screen is locked.
     */
    public void onBack() {
        if (!LiveBackControlPresenter.isLocked) {
            quitRoomConfirm();
        }
    }

    /**
     * A host hook may take over quitting by returning true. Without a control presenter, it exits
     * at once after pausing the player; otherwise it asks for confirmation.
     */
    public void quitRoomConfirm() {
        if (!LiveBackAction.quitLiveBack(this, liveBackProfessionalListener)) {
            if (pbControlPresenter != null) {
                showQuitRoomOptions();
            } else {
                if (pbVideoPlayer != null) {
                    pbVideoPlayer.onPause();
                }
                finish();
                pbDataPresenter.destroy();
                LiveBackUiSDK.clear();
            }
        }
    }

    private void showQuitRoomOptions() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("您确定退出吗？")
                .contentColor(getResources().getColor(R.color.liveback_chat_student_name))
                .positiveColor(getResources().getColor(R.color.liveback_blue))
                .positiveText("确定退出")
                .negativeColor(getResources().getColor(R.color.liveback_text_color))
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Hands the last position to the host quit listener before the presenter
                        // and SDK state are torn down.
                        if (LiveBackUiSDK.liveBackQuitListener != null && pbControlPresenter != null) {
                            LiveBackUiSDK.liveBackQuitListener.onPlayPosition(pbControlPresenter.getCurrentPosition());
                        }
                        finish();
                        pbDataPresenter.destroy();
                        LiveBackUiSDK.clear();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Reuses one options dialog and shows it only when it is neither added nor found by tag, so
     * fast repeated taps do not stack dialogs.
     */
    private void showSmallContainerOptions(List<String> options) {
        if (optionsDialogFragment == null) {
            optionsDialogFragment = new PBRoomSmallOptionsDialogFragment();
        }
        optionsDialogFragment.setPBRoomRouterListener(this);
        if (!optionsDialogFragment.isAdded() && getSupportFragmentManager().findFragmentByTag("smallContainerOptions") == null) {
            optionsDialogFragment.show(getFragmentManager(), "smallContainerOptions");
        }
    }

    /**
     * Re-lays out every container for the new orientation, in order: big, small, drawer, controls,
     * outside controls, loading. The teacher-off notice applies to PLAY_BACK only. The fullscreen
     * flag is set again, and the player is told last.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doOnBigContainerConfigurationChanged(newConfig);
        doOnSmallContainerConfigurationChanged(newConfig);
        doOnDrawerContainerConfigurationChanged(newConfig);
        doOnControlContainerConfigurationChange(newConfig);
        doOnOutSideControlContainerConfigurationChange(newConfig);
        doOnLoadingContainerConfigurationChanged(newConfig);
        if (pbDataPresenter.currentEntityType() == PBConstants.EntityType.PLAY_BACK) {
            doOnTeacherCloseVideoNoticeConfigurationChanged(newConfig);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (pbVideoPlayer != null) {
            pbVideoPlayer.onConfigurationChanged(newConfig);
        }
    }

    /**
     * addRule with -1 sets a rule and 0 clears it. Landscape places the notice at the bottom
     * right, 40px in and 160px up; portrait centers it 20px above the bottom. It is shown only
     * while the teacher video is hidden.
     */
    private void doOnTeacherCloseVideoNoticeConfigurationChanged(Configuration newConfig) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pbTeacherCloseVideo.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params.rightMargin = 40;
            params.bottomMargin = 160;
            pbTeacherCloseVideo.setLayoutParams(params);
            if (isHidden) {
                pbTeacherCloseVideo.setVisibility(View.VISIBLE);
            } else {
                pbTeacherCloseVideo.setVisibility(View.GONE);
            }
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params.bottomMargin = 20;
            params.rightMargin = 0;
            pbTeacherCloseVideo.setLayoutParams(params);
            if (isHidden) {
                pbTeacherCloseVideo.setVisibility(View.VISIBLE);
            } else {
                pbTeacherCloseVideo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Portrait uses a 16:9 box as wide as the screen, so a 1080px width gives 1080*9/16 = 607px
     * height; landscape fills the screen. The big and control containers use the same rule.
     */
    private void doOnLoadingContainerConfigurationChanged(Configuration newConfig) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pbContainerLoading.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = getScreenWidth() * 9 / 16;
        }
        pbContainerLoading.setLayoutParams(lp);
    }

    /**
     * In landscape the outside controls run horizontally along the top and start hidden, appearing
     * through outSideOptionsControl. In portrait they stack vertically at the bottom right and are
     * visible.
     */
    private void doOnOutSideControlContainerConfigurationChange(Configuration newConfig) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pbContainerOutsideControl.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            lp.topMargin = DisplayUtils.dip2px(this, 15);
            lp.rightMargin = DisplayUtils.dip2px(this, 60);
            pbContainerOutsideControl.setOrientation(LinearLayout.HORIZONTAL);
            pbContainerOutsideControl.setVisibility(View.GONE);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.topMargin = DisplayUtils.dip2px(this, 15);
            lp.rightMargin = DisplayUtils.dip2px(this, 20);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            pbContainerOutsideControl.setOrientation(LinearLayout.VERTICAL);
            pbContainerOutsideControl.setVisibility(View.VISIBLE);
        }
        pbContainerOutsideControl.setLayoutParams(lp);
    }

    /**
     * Landscape pins the window at top-left under the left-top anchor, with pure playback
     * shrinking it to 1px. Portrait puts it under the big container and zeroes the margins,
     * discarding any landscape drag offset.
     */
    private void doOnSmallContainerConfigurationChanged(Configuration newConfig) {
        RelativeLayout.LayoutParams pbSmallContainerParams = (RelativeLayout.LayoutParams) pbContainerSmall.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pbSmallContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            pbSmallContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            pbSmallContainerParams.addRule(RelativeLayout.BELOW, R.id.activity_playback_anchor_left_more_top);
            if (pbDataPresenter.currentEntityType() == PBConstants.EntityType.PURE_PLAY_BACK) {
                pbSmallContainerParams.height = 1;
                pbSmallContainerParams.width = 1;
            }
        } else {
            pbSmallContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            pbSmallContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            pbSmallContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            pbSmallContainerParams.addRule(RelativeLayout.BELOW, R.id.activity_playback_container_big);
            pbSmallContainerParams.leftMargin = 0;
            pbSmallContainerParams.topMargin = 0;
        }
        pbContainerSmall.setLayoutParams(pbSmallContainerParams);
    }

    private void doOnBigContainerConfigurationChanged(Configuration newConfig) {
        RelativeLayout.LayoutParams pbBigContainerParams = (RelativeLayout.LayoutParams) pbContainerBig.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pbBigContainerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            pbBigContainerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            pbBigContainerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            pbBigContainerParams.height = getScreenWidth() * 9 / 16;
        }
        pbContainerBig.setLayoutParams(pbBigContainerParams);
    }

    private void doOnControlContainerConfigurationChange(Configuration newConfig) {
        RelativeLayout.LayoutParams pbControlContainerParams = (RelativeLayout.LayoutParams) pbControlContainer.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pbControlContainerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            pbControlContainerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            pbControlContainerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            pbControlContainerParams.height = getScreenWidth() * 9 / 16;
        }
        pbControlContainer.setLayoutParams(pbControlContainerParams);
    }

    /**
     * Anchors the chat drawer. In landscape it sits beside the small window: it is placed under
     * the lower anchor when the video is hidden, the window is closed, or the window is away from
     * the top-left, and under the upper anchor otherwise. Pure playback keeps the drawer locked
     * closed; other types unlock it unless the screen is locked and restore isDrawerOpen. Portrait
     * always opens and locks the drawer below the big or small container.
     */
    private void doOnDrawerContainerConfigurationChanged(Configuration newConfig) {
        RelativeLayout.LayoutParams pbChatContainerParams = (RelativeLayout.LayoutParams) pbContainerDrawer.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isHidden) {
                pbChatContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                pbChatContainerParams.addRule(RelativeLayout.BELOW, R.id.activity_playback_anchor_left_more_top);
            } else {
                pbChatContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                if (smallContainerOptionState == PBConstants.SmallContainerOptionState.CLOSE) {
                    pbChatContainerParams.addRule(RelativeLayout.BELOW, R.id.activity_playback_anchor_left_more_top);
                } else {
                    if (pbIsContainerMove == false) {
                        pbChatContainerParams.addRule(RelativeLayout.BELOW, R.id.activity_playback_anchor_left_top);
                    } else {
                        pbChatContainerParams.addRule(RelativeLayout.BELOW, R.id.activity_playback_anchor_left_more_top);
                    }
                }
            }
            pbChatContainerParams.addRule(RelativeLayout.ABOVE, R.id.activity_playback_anchor_left_bottom);
            pbChatContainerParams.width = DisplayUtils.dip2px(this, 200);
            pbChatContainerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            if (pbDataPresenter.getCurrentEntityType() == PBConstants.EntityType.PURE_PLAY_BACK) {
                pbContainerDrawer.closeDrawer(pbChatFrameLayout);
                pbContainerDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                if (!LiveBackControlPresenter.isLocked) {
                    pbContainerDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                if (isDrawerOpen) {
                    pbContainerDrawer.openDrawer(Gravity.START);
                } else {
                    pbContainerDrawer.closeDrawer(pbChatFrameLayout);
                }
            }
        } else {
            pbContainerDrawer.openDrawer(Gravity.START);
            if (isHidden) {
                pbChatContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                pbChatContainerParams.addRule(RelativeLayout.BELOW, R.id.activity_playback_container_big);
            } else {
                pbChatContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                if (smallContainerOptionState == PBConstants.SmallContainerOptionState.CLOSE) {
                    pbChatContainerParams.addRule(RelativeLayout.BELOW, R.id.activity_playback_container_big);
                } else {
                    pbChatContainerParams.addRule(RelativeLayout.BELOW, R.id.activity_playback_container_small);
                }
            }
            pbChatContainerParams.addRule(RelativeLayout.ABOVE, 0);
            pbContainerDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }
        pbContainerDrawer.setLayoutParams(pbChatContainerParams);
    }

    /**
     * Sizes the pure-chat panel from the displayed video: a quarter of the video width, and the
     * video height minus three quarters of that width. For example, a 1920x1080 video gives a
     * width of 480 and a height of 1080-360 = 720. The padding becomes the right margin when the
     * video is letterboxed sideways, or the bottom margin otherwise.
     */
    private void doOnPureContainerChatConfigurationChange(float videoWidth, float videoHeight, float purePadding, boolean isTD) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pbPureChatLayout.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        params.width = getScreenWidth() - getScreenWidth() / 4;
        params.height = getScreenHeight() - params.width / 4 * 3;
        params.width = (int) (videoWidth / 4f);
        params.height = (int) (videoHeight - params.width / 4f * 3f);
        if (isTD == false) {
            params.rightMargin = (int) purePadding;
        } else {
            params.bottomMargin = (int) purePadding;
        }
        pbPureChatLayout.setLayoutParams(params);
    }

    /**
     * Flags the next pause/resume as caused by this launch, so onPause and onResume pause and
     * resume even with background play allowed.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        isStartActivity = true;
    }

    /**
     * EventBus calls this on the main thread. Event 4096 locks the drawer open and closes it if it
     * was closed before. Event 4097 unlocks it. Event 4099 shows and opens a drawer that landscape
     * hid, except in pure playback.
     */
    public void onEventMainThread(LiveBackEvent event) {
        if (event.getEventId() == 4096) {
            pbContainerDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            if (!isDrawerOpen) {
                pbContainerDrawer.closeDrawer(pbChatFrameLayout);
            }
        }
        if (event.getEventId() == 4097) {
            pbContainerDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (event.getEventId() == 4099) {
            if (pbContainerDrawer.getVisibility() == View.GONE && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && pbDataPresenter.getCurrentEntityType() != PBConstants.EntityType.PURE_PLAY_BACK) {
                pbContainerDrawer.setVisibility(View.VISIBLE);
                pbContainerDrawer.openDrawer(Gravity.START);
            }
        }
    }

    private void registerNetworkChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, intentFilter);
    }

    /**
     * On every connectivity broadcast, a connected mobile network in an online session brings up
     * the mobile-data prompt.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobNetInfo != null && mobNetInfo.isConnected() && !LiveBackUiSDK.isOffline()) {
                showOpNotifyDialog();
            }
        }
    };

    /**
     * Pauses a playing video and reuses the shared dialogOp. Confirm resumes only when a room was
     * entered and playback is stopped. Cancel sets clickCancel, so a launch that finishes later
     * does not start playing.
     */
    private void showOpNotifyDialog() {
        if (pbVideoPlayer != null && pbVideoPlayer.isPlaying()) {
            pbVideoPlayer.pause();
        }
        if (dialogOp == null) {
            dialogOp = new DialogUtil(LiveBackActivity.this, R.style.LiveBackDialog);
        }
        if (!dialogOp.isShowing()) {
            dialogOp.show();
        }
        dialogOp.initCustemView(null, getResources().getString(R.string.liveback_op_tip), null, null, getResources().getString(R.string.liveback_op_tip_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnterSuccess && pbVideoPlayer != null && !pbVideoPlayer.isPlaying()) {
                    pbVideoPlayer.playVideo();
                    pbControlPresenter.onHide();
                    pbControlPresenter.onHide();
                }
                dialogOp.dismiss();
            }
        }, getResources().getString(R.string.liveback_op_tip_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pbVideoPlayer != null && pbVideoPlayer.isPlaying()) {
                    pbVideoPlayer.onPause();
                }
                clickCancel = true;
                dialogOp.dismiss();
            }
        });
    }

    /**
     * Shown only when the SDK has a non-empty tip. Its button is what starts playback here,
     * because onLaunchSuccess skips doPlay while the dialog is showing.
     */
    private void showBackgroundPlayTip() {
        //显示播放设置提示
        if (!TextUtils.isEmpty(LiveBackUiSDK.gettShowBackgroundPlayTip())) {
            if (dialogOp == null) {
                dialogOp = new DialogUtil(LiveBackActivity.this, R.style.LiveBackDialog);
            }
            if (!dialogOp.isShowing()) {
                dialogOp.show();
            }
            dialogOp.initCustemView("提示", LiveBackUiSDK.gettShowBackgroundPlayTip(), "知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogOp.dismiss();
                    doPlay();
                }
            }, null, null, null, null);
        }
    }

    /**
     * Creates a fresh catalog dialog wired back to this activity for item selection.
     */
    public void initCatalog() {
        catalogFragment = new LiveBackCatalogFragment();
        catalogFragment.setPBRoomRouterListener(this);
    }

    private void toastNetWorkStatus() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobNetInfo != null && mobNetInfo.isConnected()) {
            ToastUtil.makeShortToast(this, "正在使用运营商网络播放");
        }
    }

    /**
     * Both callbacks act only when background play is allowed, since otherwise onPause/onResume
     * control playback. A focus loss records isLossFocus only if it actually paused a playing
     * video.
     */
    private AudioFocusUtil.OnAudioFocusListener audioFocusListener = new AudioFocusUtil.OnAudioFocusListener() {
        @Override
        public void onGainFocus() {
            //获得焦点
            if (LiveBackUiSDK.isAllowBackgroundPlay()) {
                if (isLossFocus && pbVideoPlayer != null) {
                    isLossFocus = false;
                    pbVideoPlayer.start();
                }
            }
        }

        @Override
        public void onLossFocus(int focusChange) {
            //丢失焦点
            if (LiveBackUiSDK.isAllowBackgroundPlay()) {
                if (pbVideoPlayer != null && pbVideoPlayer.isPlaying()) {
                    isLossFocus = true;
                    pbVideoPlayer.pause();
                }
            }
        }
    };

    /**
     * Audio focus is released here and re-requested in onResume.
     */
    private void pausePlay() {
        if (pbVideoPlayer != null) {
            pbVideoPlayer.onPause();
        }
        AudioFocusUtil.release();
    }

    /**
     * Shows the control presenter's loading text while the resumed player rebuffers.
     */
    private void resumePlay() {
        if (pbVideoPlayer != null) {
            pbVideoPlayer.onResume();
        }
        if (pbVideoPlayer != null) {
            pbControlPresenter.showLoading("正在加载视频...");
        }
    }

    @Override
    public void quitPBRoom() {
        onBack();
    }

    /**
     * Saves progress, hides the enter-room text and loads the next item.
     */
    @Override
    public void doPlayNext() {
        savePlayHistory();
        pbSurpriseTv.setVisibility(View.GONE);
        onVideoFinished(true);
    }

    /**
     * Retries the current item with the loading screen shown.
     */
    @Override
    public void doErrorTry() {
        pbContainerLoading.setVisibility(View.VISIBLE);
        pbDataPresenter.initPlayENV(false);
    }

    /**
     * Switches to the item with the given room number when it differs from the current one and is
     * within the list. Offline switches are ignored within 1000 ms of lastTime, which initPBRoom
     * also sets; for example, a tap 500 ms after a room init is dropped. The online path repeats
     * onVideoFinished's loading reset inline but keeps the enter-room text. The catalog dialog is
     * then dismissed if it has one.
     */
    @Override
    public void doSelectPlayBack(String roomNo) {
        savePlayHistory();
        mPosition = pbDataPresenter.getPlayItemPosition();
        int position = pbDataPresenter.getSelectPlayItemPosition(roomNo);
        if (LiveBackUiSDK.isOffline()) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTime >= 1000) {
                lastTime = currentTime;
                if (mPosition != position && position < pbDataPresenter.getPlayBackItems().size()) {
                    savePlayHistory();
                    mPosition = position;
                    pbDataPresenter.setPlayItemPosition(position);
                    onVideoFinished(false);
                    if (catalogFragment != null) {
                        catalogFragment.setPosition(mPosition);
                    }
                }
            }
        } else {
            if (mPosition != position && position < pbDataPresenter.getPlayBackItems().size()) {
                mPosition = position;
                pbDataPresenter.setPlayItemPosition(mPosition);
                loadingLayout.setVisibility(View.GONE);
                smallContainerGone();
                doOnLoadingContainerConfigurationChanged(getResources().getConfiguration());
                pbLiveBackEnterRoomProgressBar.setVisibility(View.VISIBLE);
                pbProgressTv.setVisibility(View.VISIBLE);
                pbContainerLoading.setVisibility(View.VISIBLE);
                pbDataPresenter.initPlayENV(false);
                setButtonEnable(false);
                if (catalogFragment != null){
                    catalogFragment.setPosition(pbDataPresenter.getPlayItemPosition());
                }
            }
        }
        if (catalogFragment.getDialog() != null) {
            if (catalogFragment != null) {
                catalogFragment.dismiss();
            }
        }
    }

    /**
     * Opening also makes visible a drawer that a landscape close had hidden.
     */
    @Override
    public void doOperationChatView(boolean isOpen) {
        if (isOpen) {
            pbContainerDrawer.setVisibility(View.VISIBLE);
            pbContainerDrawer.openDrawer(Gravity.START);
        } else {
            pbContainerDrawer.closeDrawer(pbChatFrameLayout);
        }
    }

    @Override
    public void doSwitchVideoAndPPT() {
        switchPPTVideo();
        if (optionsDialogFragment != null) {
            optionsDialogFragment.dismiss();
        }
    }

    @Override
    public void doGoneSmallContainer() {
        closeVideoByYourself();
        if (optionsDialogFragment != null) {
            optionsDialogFragment.dismiss();
        }
    }

    @Override
    public void doCancelOptions() {
        if (optionsDialogFragment != null) {
            optionsDialogFragment.dismiss();
        }
    }

    /**
     * Router entry for a room. Any previous room is quit and its whiteboard and player fragments
     * removed, only if entry had succeeded; the reference is cleared either way. Offline rooms
     * load the downloaded file, and online rooms use a token or signed parameters. The room is
     * entered, then the whiteboard, player and chat are built, and the teacher-video stream is
     * subscribed.
     */
    @Override
    public void initPBRoom(String room_no, String sign, String userNumber, String timestamp,
                           String expiresIn, String isEncrypted, final PBConstants.EntityType entityType) {
        Log.e(getLocalClassName(), "--->initPBRoom");
        loadingLayout.setVisibility(View.VISIBLE);
        lastTime = System.currentTimeMillis();
        if (mRoom != null) {
            try {
                if (isEnterSuccess) {
                    mRoom.quitRoom();
                    Fragment fragment;
                    if ((fragment = getSupportFragmentManager().findFragmentByTag("ppt_fragment")) != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    if ((fragment = getSupportFragmentManager().findFragmentByTag("player_fragment")) != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    if (Build.VERSION.SDK_INT < 24){
                        getSupportFragmentManager().executePendingTransactions();
                    }
                }
                mRoom = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LiveBackItem liveBackItem = pbDataPresenter.getCurrentLiveBackItem();
        // The offline file is named by the room number, plus the suffix when one is set and it is
        // not mp4. For example, room 123 with suffix flv gives filePath/123.flv. A missing file
        // shows a toast and returns with no room created.
        if (LiveBackUiSDK.isOffline()) {
            File videoFile = null;
            if (!TextUtils.isEmpty(liveBackItem.playParams.suffix) && !liveBackItem.playParams.suffix.equals("mp4")) {
                videoFile = new File(liveBackItem.filePath + File.separator + liveBackItem.playParams.roomNo + "." + liveBackItem.playParams.suffix);
            } else {
                videoFile = new File(liveBackItem.filePath + File.separator + liveBackItem.playParams.roomNo);
            }
            if (!videoFile.exists() || !videoFile.isFile()) {
                Toast.makeText(LiveBackActivity.this, "视频文件不存在，请重新下载", Toast.LENGTH_LONG).show();
                return;
            }
            mRoom = LivePlaybackSDK.newPlayBackRoom(this, Long.valueOf(room_no), LiveBackUiSDK.deployType, videoFile, liveBackItem.filePath);
        } else {
            if (liveBackItem.useToken) {
                mRoom = LivePlaybackSDK.newPlayBackRoom(this, Long.valueOf(room_no), sign, LiveBackUiSDK.deployType, this);
            } else {
                mRoom = LivePlaybackSDK.newPlayBackRoom(this, Long.valueOf(room_no), sign, userNumber, timestamp, expiresIn, isEncrypted, String.valueOf(LiveBackUiSDK.getPartnerId()), LiveBackUiSDK.deployType, this);
            }
        }
        mRoom.enterRoom(this);
        initPPTFragment();
        initVideoPlayer(null, null, null, null, null, null, entityType);
        initMessageFragment();
        mRoom.setOnPlayerListener(this);
        // Each status value sets isHidden to its negation. The notice and the layout are updated
        // only while playing, and the notice is shown only for PLAY_BACK.
        mRoom.getObservableOfVideoStatus().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (pbVideoPlayer != null && pbControlPresenter != null && aBoolean != null) {
                            isHidden = !aBoolean;
                            if (pbVideoPlayer.isPlaying()) {
                                if (isHidden && pbDataPresenter.getCurrentEntityType() == PBConstants.EntityType.PLAY_BACK) {
                                    pbTeacherCloseVideo.setVisibility(View.VISIBLE);
                                } else {
                                    pbTeacherCloseVideo.setVisibility(View.GONE);
                                }
                                teacherCloseVideo(isHidden);
                            }
                        }
                    }
                });
    }

    /**
     * Router entry that builds a new player view on every call. VIDEO and pure playback put it in
     * the big container and shrink the small one, marking the whiteboard as small. Other types put
     * the player in the small window. The activity is forced to landscape. The old control
     * presenter is set to NOTHING and destroyed before a new one is built around the new player.
     */
    @Override
    public void initVideoPlayer(final String videoId, final String sign, final String userNumber, final String timestamp, final String expiresIn, final String isEncrypted, final PBConstants.EntityType entityType) {
        initChatVisibility();
        pbVideoPlayer = (LiveBackPlayerView) LayoutInflater.from(this).inflate(R.layout.layout_liveback_playview, null, false);
        pbVideoPlayer.setCanReport(true);
        initReportInfo();
        if (pbDataPresenter.getCurrentLiveBackItem().playParams.entityType == PBConstants.EntityType.VIDEO || pbDataPresenter.currentEntityType() == PBConstants.EntityType.PURE_PLAY_BACK) {
            pbContainerBig.addView(pbVideoPlayer, 0);
            smallContainerState = PBConstants.SmallContainerState.WHITEBOARD_IN_HERE;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pbVideoPlayer.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            pbVideoPlayer.setLayoutParams(params);
            pbProgressPointTv.setText(getString(R.string.liveback_state_loading_video));
            pbProgressTv.setVisibility(View.GONE);
            smallContainerGone();
        } else {
            smallContainerVisibility();
            pbContainerSmall.addView(pbVideoPlayer, 0);
            pbProgressPointTv.setText(getString(R.string.liveback_state_enter_room));
            pbProgressTv.setVisibility(View.VISIBLE);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        pbVideoPlayer.setVideoOrientation(getResources().getConfiguration());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (pbControlPresenter != null) {
            pbControlPresenter.setCurrentEntityType(PBConstants.EntityType.NOTHING);
            pbControlPresenter.destroy();
        }
        pbControlPresenter = new LiveBackControlPresenter(this, pbControlView, pbVideoPlayer, pbDataPresenter.getCurrentLiveBackItem().playParams.isOffline, pbDataPresenter.currentEntityType());
        if (pbDataPresenter.currentEntityType() == PBConstants.EntityType.PURE_PLAY_BACK) {
            pbControlPresenter.layoutOrientation(PBConstants.EntityType.PURE_PLAY_BACK);
        } else {
            pbControlPresenter.layoutOrientation(PBConstants.EntityType.PLAY_BACK);
        }
        pbControlPresenter.setDanmakuContent(LiveBackUiSDK.getUserId());
        pbControlPresenter.setSpeed("1.0");
        pbControlPresenter.reSetSpeedView(true);
        pbControlPresenter.setRouter(this);
        // Brightness, seek and volume gestures are off, and the control presenter serves as the
        // top, center and bottom controls.
        pbVideoPlayer.enableBrightnessGesture(false);
        pbVideoPlayer.enableSeekGesture(false);
        pbVideoPlayer.enableVolumeGesture(false);
        pbVideoPlayer.setFixedVideoHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        pbVideoPlayer.setEnableNetWatcher(false);
        pbVideoPlayer.setBottomPresenter(pbControlPresenter);
        pbVideoPlayer.setTopPresenter(pbControlPresenter);
        pbVideoPlayer.setCenterPresenter(pbControlPresenter);
        pbVideoPlayer.setHeadTailPlayMethod(BJPlayerView.HEAD_TAIL_PLAY_EVERY);
        // When the SDK asks for decoding, every decoded buffer goes to the host with the current
        // room number.
        if (LiveBackUiSDK.needVideoDecode()) {
            pbVideoPlayer.getVideoView().setOnDecodeListener(new IMediaPlayer.OnDecodeListener() {
                @Override
                public void onDecodeBuffer(byte[] bytes) {
                    LiveBackAction.videoDecode(pbDataPresenter.getCurrentRoomNumber(), bytes);
                }
            });
        }
        // Plain videos are loaded by id through initPlayerListener; room-based types bind the
        // player to mRoom, which must have been created first.
        if (pbDataPresenter.getCurrentEntityType() == PBConstants.EntityType.VIDEO) {
            initPlayerListener(videoId, sign, userNumber, timestamp, expiresIn, isEncrypted, String.valueOf(LiveBackUiSDK.getPartnerId()));
        } else {
            mRoom.bindPlayerView(pbVideoPlayer);
        }
    }

    /**
     * The pure-chat panel is shown only for pure playback and the drawer only for PLAY_BACK.
     */
    private void initChatVisibility() {
        if (pbDataPresenter.currentEntityType() == PBConstants.EntityType.PURE_PLAY_BACK) {
            pbPureChatLayout.setVisibility(View.VISIBLE);
        } else {
            pbPureChatLayout.setVisibility(View.GONE);
        }
        if (pbDataPresenter.currentEntityType() == PBConstants.EntityType.PLAY_BACK) {
            pbContainerDrawer.setVisibility(View.VISIBLE);
        } else {
            pbContainerDrawer.setVisibility(View.GONE);
        }
    }

    /**
     * For plain videos, gives the player the same handling the room listener provides above:
     * loading, definition, completion, prepared and CDN text. Size changes are not handled.
     */
    private void initPlayerListener(String videoId, String sign, String userNumber, String timestamp, String expiresIn, String isEncrypted, String partnerId) {
        pbVideoPlayer.setOnPlayerViewListener(new OnPlayerViewListener() {
            @Override
            public void onVideoInfoInitialized(BJPlayerView bjPlayerView, HttpException e) {
                Log.e(getLocalClassName(), "--->onVideoInfoInitialized");
                if (pbControlPresenter != null) {
                    pbControlPresenter.setDefinition(bjPlayerView.getVideoDefinition());
                    pbControlPresenter.dismissLoading();
                }
                if (pbDataPresenter != null) {
                    pbDataPresenter.startAsyncPoint();
                }
            }

            @Override
            public void onPause(BJPlayerView bjPlayerView) {

            }

            @Override
            public void onPlay(BJPlayerView bjPlayerView) {

            }

            @Override
            public void onError(BJPlayerView bjPlayerView, int errorCode) {

            }

            @Override
            public void onUpdatePosition(BJPlayerView bjPlayerView, int position) {

            }

            @Override
            public void onSeekComplete(BJPlayerView bjPlayerView, int position) {

            }

            @Override
            public void onSpeedUp(BJPlayerView bjPlayerView, float speed) {

            }

            @Override
            public void onVideoDefinition(BJPlayerView bjPlayerView, int definition) {
                pbControlPresenter.setDefinition(bjPlayerView.getVideoDefinition());
            }

            @Override
            public void onPlayCompleted(BJPlayerView bjPlayerView, VideoItem videoItem, SectionItem sectionItem) {
                Log.e(getLocalClassName(), "--->onPlayCompleted");
                ToastUtil.makeShortToast(LiveBackActivity.this, "本节播放完毕~");
                if (pbControlPresenter.getScreenLockState()) {
                    pbControlPresenter.setScreenLockState(false);
                }
                savePlayHistory();
                onVideoFinished(true);
            }

            @Override
            public void onVideoPrepared(BJPlayerView bjPlayerView) {
                Log.e(getLocalClassName(), "--->onVideoPrepared");
                onVideoStart();
                if (pbControlPresenter != null) {
                    pbControlPresenter.initBaseReport();
                }
                LiveBackHistory history = getPlayHistory();
                if ((history == null || history.position == 0) && pbVideoPlayer != null) {
                    pbVideoPlayer.seekVideo(beginPointPosition);
                }
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

            }

            @Override
            public void onCDNChanged(String cdnPath) {
                pbProgressPointTv.setText("正在为您优化网络线路,请稍后" + "(" + cdnPath + ")");
            }

            @Override
            public void onCloudMarkPointRequestSuccess(CloudMarkPointModel data) {
                initCloudMarkPoint(data);
            }
        });
        // Deploy 0 and 1 pass through; any other value is sent as 2.
        switch (LiveBackUiSDK.getDeploy()) {
            case 0:
                pbVideoPlayer.initPartner(LiveBackUiSDK.getPartnerId(), 0);
                break;
            case 1:
                pbVideoPlayer.initPartner(LiveBackUiSDK.getPartnerId(), 1);
                break;
            default:
                pbVideoPlayer.initPartner(LiveBackUiSDK.getPartnerId(), 2);
                break;
        }
        // Offline playback sets the path before checking it; a missing file shows a toast and
        // returns before doPlay. Online playback parses videoId as a long, so a non-numeric id
        // throws.
        if (LiveBackUiSDK.isOffline()) {
            LiveBackItem liveBackItem = pbDataPresenter.getCurrentLiveBackItem();
            pbVideoPlayer.setVideoPath(liveBackItem.filePath);
            if (!checkFileIsExit(liveBackItem.filePath)) {
                Toast.makeText(LiveBackActivity.this, "视频文件不存在，请重新下载", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            pbVideoPlayer.setVideoId(Long.parseLong(videoId), sign, userNumber, timestamp, expiresIn, isEncrypted, partnerId, "2");
        }
        doPlay();
    }

    /**
     * True only for an existing regular file, not a directory.
     */
    private boolean checkFileIsExit(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /**
     * Removes the first child of each container according to where smallContainerState says the
     * whiteboard and player are. With VIDEO_IN_HERE, the whiteboard is in the big container and
     * the player in the small one. The player is destroyed, and both states return to their
     * defaults so the next setup starts clean.
     */
    @Override
    public void releaseResource() {
        if (mPPTFragment != null) {
            if (smallContainerState.isVideoHere()) {
                if (pbContainerBig.getChildAt(0) != null) {
                    pbContainerBig.removeViewAt(0);
                }
            } else {
                if (pbContainerSmall.getChildAt(0) != null) {
                    pbContainerSmall.removeViewAt(0);
                }
            }
            mPPTFragment = null;
        }
        if (pbVideoPlayer != null) {
            if (smallContainerState.isVideoHere()) {
                if (pbContainerSmall.getChildAt(0) != null) {
                    pbContainerSmall.removeViewAt(0);
                }
            } else {
                if (pbContainerBig.getChildAt(0) != null) {
                    pbContainerBig.removeViewAt(0);
                }
            }
            pbVideoPlayer.onDestroy();
            pbVideoPlayer = null;
        }
        smallContainerState = PBConstants.SmallContainerState.VIDEO_IN_HERE;
        smallContainerOptionState = PBConstants.SmallContainerOptionState.OPEN;
    }

    /**
     * The player-error case hides the loading screen through runOnUiThread, so the call may come
     * from a non-UI thread.
     */
    @Override
    public void showMessage(final int state) {
        switch (state) {
            case LiveBackDataPresenter.NO_PLAY_ITEMS:
                ToastUtil.makeShortToast(this, getString(R.string.liveback_state_no_playitems));
                break;
            case LiveBackDataPresenter.BJPLAYER_VIEW_ERROR:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbContainerLoading.setVisibility(View.GONE);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Hides the step progress once the list is loaded and lets the host react.
     */
    @Override
    public void videoListComplete() {
        doOnLoadingContainerConfigurationChanged(getResources().getConfiguration());
        pbLiveBackEnterRoomProgressBar.setVisibility(View.GONE);
        pbProgressTv.setVisibility(View.GONE);
        LiveBackAction.videoListComplete(this);
    }

    @Override
    public void outSideOptionsControl(boolean isVisibility) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isVisibility) {
                pbContainerOutsideControl.setVisibility(View.VISIBLE);
            } else {
                pbContainerOutsideControl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Falls back to PLAY_BACK before the data presenter exists.
     */
    @Override
    public PBConstants.EntityType currentPureEntity() {
        return pbDataPresenter != null ? pbDataPresenter.currentEntityType() : PBConstants.EntityType.PLAY_BACK;
    }

    @Override
    public LiveBackPlayerView getVideoPlayer() {
        return pbVideoPlayer;
    }

    /**
     * Saves a local mark at the current position with type "0" when the presenter's spacing check
     * allows it; otherwise it reports and toasts. The inner catch covers saving, and the outer one
     * covers reading the player or parsing the room number. The mark state is updated in every
     * case.
     */
    @Override
    public void markPoint() {
        try {
            PBMarkPoint point = new PBMarkPoint();
            point.duration = pbVideoPlayer.getDuration();
            point.position = pbVideoPlayer.getCurrentPosition();
            point.type = "0";
            point.videoId = Long.parseLong(pbDataPresenter.getCurrentLiveBackItem().playParams.roomNo);
            try {
                if (!checkOnMinutePoint(point.position)) {
                    if (pbControlPresenter != null) {
                        pbControlPresenter.checkOnMinutePointReport(pbVideoPlayer.getCurrentPosition());
                    }
                    Toast.makeText(LiveBackActivity.this, getResources().getString(R.string.liveback_mark_point_space_sign), Toast.LENGTH_SHORT).show();
                } else {
                    pbMarkPointManager.savePoint(point);
                    Toast.makeText(LiveBackActivity.this, "标记成功", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(LiveBackActivity.this, "标记失败", Toast.LENGTH_SHORT).show();
            }
            pbControlPresenter.invalidateMarkPoints(cloudMarkPoints);
        } catch (Exception e) {
            Toast.makeText(LiveBackActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        } finally {
            pbDataPresenter.changePointState();
        }
    }

    private boolean checkOnMinutePoint(int position) {
        return pbControlPresenter.checkOnMinutePoint(position);
    }

    /**
     * Removes the mark locally, then from the control presenter's bar, and updates the point
     * state; a thrown exception shows a failure toast.
     */
    @Override
    public void deletePoint(Long id) {
        try {
            if (pbMarkPointManager != null) {
                pbMarkPointManager.deletePoint(id);
            }
            Toast.makeText(LiveBackActivity.this, "标记删除成功", Toast.LENGTH_SHORT).show();
            if (pbControlPresenter != null) {
                pbControlPresenter.deletePoint(id);
            }
            if (pbDataPresenter != null) {
                pbDataPresenter.changePointState();
            }
        } catch (Exception e) {
            Toast.makeText(LiveBackActivity.this, "标记删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null after a toast when the lookup fails, for example on a non-numeric room number.
     */
    @Override
    public List<PBMarkPoint> getLocalMarkPoints() {
        List<PBMarkPoint> localPoints;
        try {
            LiveBackItem playItem = pbDataPresenter.getCurrentLiveBackItem();
            localPoints = pbMarkPointManager.queryPoint(Long.parseLong(playItem.playParams.roomNo));
        } catch (Exception e) {
            localPoints = null;
            Toast.makeText(LiveBackActivity.this, "获取本地打点信息失败, exception = " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return localPoints;
    }

    /**
     * Captures the whole window through the decor view's drawing cache.
     */
    @Override
    public Bitmap getDecorViewBitmap() {
        View dView = getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        return Bitmap.createBitmap(dView.getDrawingCache());
    }

    /**
     * Online images are rewritten to a screen-scaled URL and offline paths are passed as they are;
     * without a data presenter the preview gets no URL.
     */
    @Override
    public void showPicturePreview(String url) {
        PicturePreviewDialogFragment previewDialogFragment = new PicturePreviewDialogFragment();
        Bundle bundle = new Bundle();
        if (pbDataPresenter != null) {
            bundle.putString("picture_image_url", pbDataPresenter.getCurrentLiveBackItem().playParams.isOffline ? url : AliCloudImageUtil.getScreenScaledUrl(this, url));
        }
        previewDialogFragment.setArguments(bundle);
        showDialogFragment(previewDialogFragment);
    }

    @Override
    public LiveBackItem getCurrentLiveBackItem() {
        return pbDataPresenter != null ? pbDataPresenter.getCurrentLiveBackItem() : null;
    }

    @Override
    public void savePointFail() {
        Toast.makeText(LiveBackActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void savePointSuccess() {

    }

    /**
     * When the server returns dots, all local points for this video are replaced with them. The
     * mark bar is redrawn with the cloud points whether or not saving succeeds.
     */
    @Override
    public void requestEduCloudDotSuccess(EduCloudDotModel data) {
        try {
            if (data.dotLog != null) {
                pbMarkPointManager.delete(PBMarkPointDao.Properties.VideoId.eq(pbDataPresenter.getCurrentLiveBackItem().playParams.roomNo));
                saveEduCloudDot(data);
            }
        } catch (Exception e) {
            Toast.makeText(LiveBackActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        } finally {
            if (pbControlPresenter != null) {
                pbControlPresenter.invalidateMarkPoints(cloudMarkPoints);
            }
        }
    }

    /**
     * Each dot's second field is parsed as an int position and stored with the current duration
     * and video id; a non-numeric value throws to the caller's catch.
     */
    private void saveEduCloudDot(EduCloudDotModel data) {
        for (int i = 0; data.dotLog != null && i < data.dotLog.length; i++) {
            PBMarkPoint point = new PBMarkPoint();
            point.duration = pbVideoPlayer.getDuration();
            point.position = Integer.parseInt(data.dotLog[i].second);
            point.videoId = Long.parseLong(pbDataPresenter.getCurrentLiveBackItem().playParams.roomNo);
            pbMarkPointManager.savePoint(point);
        }
    }

    /**
     * A failed request still redraws the bar so the cloud points appear.
     */
    @Override
    public void requestEduCloudDotFailed(int code, String message) {
        if (pbControlPresenter != null) {
            pbControlPresenter.invalidateMarkPoints(cloudMarkPoints);
        }
    }

    /**
     * The host hook may show its own dialog, and GaoTu clients also get the built-in web dialog;
     * parse errors there are caught and logged.
     */
    @Override
    public void showIframeOperationFragment(JsonObject operationModel) {
        BaseDialogFragment dialogFragment = LiveBackAction.iframeOperationAction(operationModel, liveBackProfessionalListener);
        if (dialogFragment != null) {
            showDialogFragment(dialogFragment);
        }
        if (LiveBackUiSDK.getClientType() == PBConstants.ClientType.GaoTu) {
            try {
                showIFrameFragment(operationModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void iframeExit() {
        if (pbControlPresenter != null){
            pbControlPresenter.startOrPauseVideo();
        }
    }

    /**
     * Reads key and value.iframeUrl, with an empty URL when absent, and passes the value's data
     * object to a web dialog. The interactive quiz fills the screen; the survey types take three
     * quarters of the width. Gravity flags are distinct bits, so adding them equals OR. A quiz
     * dialog is created and shown only when none has a live dialog, while the survey dialogs are
     * reused and shown again on each call. Unknown keys do nothing.
     */
    private void showIFrameFragment(JsonObject operationModel) {
        PBIFrameOperationModel model = new PBIFrameOperationModel();
        model.type = operationModel.get("key").getAsString();
        model.iframeUrl = operationModel.get("value").getAsJsonObject().get("iframeUrl") == null ? "" : operationModel.get("value").getAsJsonObject().get("iframeUrl").getAsString();
        Bundle bundle = new Bundle();
        switch (model.type) {
            case "iframe_operation_interactiveQuiz":
                bundle.putInt("WINDOW_PARAMS_HEIGHT", DisplayUtils.getScreenHeightPixels(this));
                bundle.putInt("WINDOW_PARAMS_WIDTH", DisplayUtils.getScreenWidthPixels(this));
                bundle.putInt("WINDOW_PARAMS_GRAVITY", Gravity.BOTTOM + Gravity.LEFT);
                bundle.putInt("WINDOW_PARAMS_ANIMATIONS", R.style.LiveBackIFrameWebDialogAnim);
                model.data = operationModel.get("value").getAsJsonObject().get("data").getAsJsonObject().toString();
                bundle.putSerializable("IFRAME_OPERATION_MODEL", model);
                if (courseWareWebDialogFragment == null || courseWareWebDialogFragment.getDialog() == null){
                    courseWareWebDialogFragment = new PopWebDialogFragment();
                    bindVP(courseWareWebDialogFragment, new PopWebDialogPresenter(courseWareWebDialogFragment));
                    courseWareWebDialogFragment.setArguments(bundle);
                    showDialogFragment(courseWareWebDialogFragment);
                }
                break;
            case "iframe_operation_survey":
                bundle.putInt("WINDOW_PARAMS_HEIGHT", DisplayUtils.getScreenHeightPixels(this));
                bundle.putInt("WINDOW_PARAMS_WIDTH", DisplayUtils.getScreenWidthPixels(this) / 4 * 3);
                bundle.putInt("WINDOW_PARAMS_GRAVITY", Gravity.BOTTOM + Gravity.LEFT);
                bundle.putInt("WINDOW_PARAMS_ANIMATIONS", R.style.LiveBackIFrameWebDialogAnim);
                model.data = operationModel.get("value").getAsJsonObject().get("data").getAsJsonObject().toString();
                bundle.putSerializable("IFRAME_OPERATION_MODEL", model);
                if (surveyWebDialogFragment == null ||  surveyWebDialogFragment.getDialog() == null) {
                    surveyWebDialogFragment = new PopWebDialogFragment();
                    bindVP(surveyWebDialogFragment, new PopWebDialogPresenter(surveyWebDialogFragment));
                    surveyWebDialogFragment.setArguments(bundle);
                }
                showDialogFragment(surveyWebDialogFragment);
                break;
            case "iframe_operation_preClassQuiz":
                bundle.putInt("WINDOW_PARAMS_HEIGHT", DisplayUtils.getScreenHeightPixels(this));
                bundle.putInt("WINDOW_PARAMS_WIDTH", DisplayUtils.getScreenWidthPixels(this) / 4 * 3);
                bundle.putInt("WINDOW_PARAMS_GRAVITY", Gravity.BOTTOM + Gravity.LEFT);
                bundle.putInt("WINDOW_PARAMS_ANIMATIONS", R.style.LiveBackIFrameWebDialogAnim);
                model.data = operationModel.get("value").getAsJsonObject().get("data").getAsJsonObject().toString();
                bundle.putSerializable("IFRAME_OPERATION_MODEL", model);
                if (preSurveyWebDialogFragment == null || preSurveyWebDialogFragment.getDialog() == null){
                    preSurveyWebDialogFragment = new PopWebDialogFragment();
                    bindVP(preSurveyWebDialogFragment, new PopWebDialogPresenter(preSurveyWebDialogFragment));
                    preSurveyWebDialogFragment.setArguments(bundle);
                }
                showDialogFragment(preSurveyWebDialogFragment);
                break;
        }
    }

    /**
     * Each room message is appended on its own line to the hidden enter-room text.
     */
    @Override
    public void enterPBRoomMessage(String msg) {
        surpriseStr = surpriseStr + msg + "\n";
        pbSurpriseTv.setText(surpriseStr);
    }

    /**
     * Links a web dialog and its presenter: the presenter routes back to this activity and the
     * view receives the presenter.
     */
    private <V extends BaseView, P extends BasePresenter> void bindVP(V view, P presenter) {
        presenter.setRouter(this);
        view.setPresenter(presenter);
    }
}
