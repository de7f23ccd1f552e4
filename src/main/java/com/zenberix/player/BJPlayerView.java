/*
 * A FrameLayout video player that stacks a black background, the main BJVideoView, optional ad
 * layers, a watermark and pluggable center, top and bottom controller layers, and routes every
 * media-player callback into a PlayerPresenter and those controllers. A host supplies a source
 * through setVideoId or setVideoPath, then playVideo checks the network type and asks the
 * presenter to play. prepareAsync, an interface callback, then either loads the main stream from
 * the saved position or hands the tail video to an ADPlayerPresenter. Shared state (current
 * content type, the set of played content types, tri-state prepared flags and
 * mCurrentPlayPosition) decides whether head or tail ads run before completion is reported. The
 * host must forward onPause, onResume, onDestroy and configuration changes, and touch gestures
 * drive seek, volume and brightness.
 */
package com.zenberix.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baijiahulian.common.networkv2.HttpException;
import com.squareup.picasso.Picasso;
import com.zenberix.player.bean.CloudMarkPointModel;
import com.zenberix.player.bean.ReportInfo;
import com.zenberix.player.bean.SectionItem;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.imagead.AdImagePresenter;
import com.zenberix.player.imagead.AdMaskViewLayout;
import com.zenberix.player.mediaplayer.IMediaPlayer;
import com.zenberix.player.playerview.ADPlayerPresenter;
import com.zenberix.player.playerview.IPlayerBottomContact;
import com.zenberix.player.playerview.IPlayerCenterContact;
import com.zenberix.player.playerview.IPlayerTopContact;
import com.zenberix.player.playerview.IPlayerViewContact;
import com.zenberix.player.playerview.PlayerInfoLoader;
import com.zenberix.player.playerview.PlayerPresenter;
import com.zenberix.player.playerview.stat.ActionStatistics;
import com.zenberix.player.rx.PlayerErrorSubscriber;
import com.zenberix.player.utils.DispatchAsync;
import com.zenberix.wzzbvideoplayer.util.NetUtils;
import com.zenberix.player.utils.Utils;
import com.zenberix.player.videoview.BJVideoView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BJPlayerView extends FrameLayout implements
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnUpdatePlayPositionListener,
        IMediaPlayer.OnBufferingBlockListener,
        IMediaPlayer.OnWillPlayListener,
        IMediaPlayer.OnCatonListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnInfoListener,
        IPlayerBottomContact.IPlayer,
        IPlayerViewContact.PlayerView,
        IPlayerTopContact.IPlayer,
        IPlayerCenterContact.IPlayer {

    /**
     * The videoType picks which id goes into the cloud mark point request in onPrepared:
     * TYPE_VIDEO sends the current video id, any other value sends the room id set by setRoomId.
     */
    public final static String TYPE_VIDEO = "2";

    public final static String TYPE_PLAYBACK = "1";


    /**
     * 调试包
     */
    public final static int PLAYER_DEPLOY_DEBUG = 0;
    /**
     * 测试包
     */
    public final static int PLAYER_DEPLOY_BETA = 1;
    /**
     * 正式包
     */
    public final static int PLAYER_DEPLOY_ONLINE = 2;

    /**
     * 视频清晰度
     */
    public final static int VIDEO_DEFINITION_NULL = -1;
    /**
     * 标清
     */
    public final static int VIDEO_DEFINITION_STD = 0;
    /**
     * 高清
     */
    public final static int VIDEO_DEFINITION_HIGH = 1;
    /**
     * 超清
     */
    public final static int VIDEO_DEFINITION_SUPER = 2;
    /**
     * 720P
     */
    public final static int VIDEO_DEFINITION_720p = 3;
    /**
     * 1080P
     */
    public final static int VIDEO_DEFINITION_1080p = 4;


    /**
     * 视频倍速
     */
    public final static int VIDEO_RATE_1_X = 0;
    /**
     * 1.1倍速
     */
    public final static int VIDEO_RATE_1_1_X = 11;
    /**
     * 1.2倍速
     */
    public final static int VIDEO_RATE_1_2_X = 12;
    /**
     * 1.5倍速
     */
    public final static int VIDEO_RATE_1_5_X = 15;
    /**
     * 2倍速
     */
    public final static int VIDEO_RATE_2_X = 2;

    /**
     * 1.8倍速
     */
    public final static int VIDEO_RATE_1_8_X = 18;

    /**
     * 0.8倍速
     */
    public final static int VIDEO_RATE_REDUCE_1X = 21;

    /**
     * 视频方向
     */
    public final static int VIDEO_ORIENTATION_PORTRAIT = 0;
    /**
     * mVideoOrientation only moves between these two values, in onConfigurationChanged, and
     * switchOrientation, onBackPressed and doOnConfigurationChanged branch on it.
     */
    public final static int VIDEO_ORIENTATION_LANDSCAPE = 1;

    /**
     * 片头片尾播放策略
     */
    public final static int HEAD_TAIL_PLAY_NONE = 0;    //无片头片尾
    /**
     * Under ONCE, resetVideoContentTypeStatus removes only the formal entry from the played set,
     * so a head or tail stays marked as played across videos until setVideoId is called with a
     * positive section id, which clears the set.
     */
    public final static int HEAD_TAIL_PLAY_ONCE = 1;    //每节播放一次
    /**
     * Under EVERY, resetVideoContentTypeStatus clears the whole played set, so head and tail are
     * eligible again for each new video.
     */
    public final static int HEAD_TAIL_PLAY_EVERY = 2;   //每次播放


    // 视频用途
    public final static int ORIGIN_VIDEO_PLAYER = 0;
    public final static int ORIGIN_PLAY_BACK = 1;

    /**
     * 视频内容类型
     */
    public final static int VIDEO_CONTENT_TYPE_FORMAL = 0;
    /**
     * These values are the keys of mPlayedVideoContentTypes and the values of
     * mCurrentVideoContentType; they are also passed to the ad presenters to say whether an ad
     * belongs before or after the main content.
     */
    public final static int VIDEO_CONTENT_TYPE_HEAD = 1;
    public final static int VIDEO_CONTENT_TYPE_TAIL = 2;
    /**
     * 广告类型 1:video广告 2:图片广告
     */
    public final static int AD_TYPE_VIDEO = 1;
    /**
     * The ad type decides the view layout in switchToAdView and switchToVideoView: video ads
     * insert mAdVideoView plus the mask, image ads only the mask; it also gates tail preloading,
     * which only runs for video ads.
     */
    public final static int AD_TYPE_IMAGE = 2;

    /**
     * Commands passed to controlAdStateIfNeed, which forwards them to the ad player instead of the
     * main player while a head or tail ad view is on screen.
     */
    private static final int START_COMMAND = 1;
    private static final int PAUSE_COMMAND = 0;

    /**
     * Raw inflated controller layouts; they are toggled with setVisibility, while their logic
     * lives in the mI*View presenters bound later.
     */
    private View mTopView;
    private View mBottomView;
    private View mCenterView;
    /**
     * Controller presenters stay null until the host calls the matching setXxxPresenter, so most
     * uses check for null first.
     */
    private IPlayerBottomContact.BottomView mIBottomView;
    private IPlayerTopContact.TopView mITopView;
    private IPlayerCenterContact.CenterView mICenterView;
    private OnPlayerViewListener mOnPlayerViewListener;
    private BJVideoView mVideoView;
    private AudioManager mAudioManager;
    /**
     * Built as a PlayerPresenter in initViews and cast back to PlayerPresenter wherever
     * isPlayLocalVideo or forceClearPreparedStat is needed.
     */
    private IPlayerViewContact.IPlayer mPlayerPresenter;
    private GestureDetector mGestureDetector;
    /**
     * Starts portrait to match the usual initial layout; onConfigurationChanged ignores repeated
     * notifications for the orientation already stored here.
     */
    private int mVideoOrientation = VIDEO_ORIENTATION_PORTRAIT;
    /**
     * Pending target of a horizontal drag, or -1 when none; onProgressSlide writes it, ACTION_UP
     * in onTouchEvent sends it to the handler, and the handler resets it to -1 after seeking.
     */
    private long mProgressSlideNewPosition = -1;
    /**
     * Tracks whether controllers are visible so a single tap toggles them; the auto-hide message
     * also clears it.
     */
    private boolean mControllIsShowing = false;
    /**
     * -1 means the volume baseline must be read again on the next vertical drag; onTouchEvent
     * resets it on each ACTION_UP so every drag starts from the real stream volume.
     */
    private int mVolume = -1;
    private int mMaxVolume = 0;
    /**
     * Brightness baseline with the same -1 reset rule as mVolume, read from the window attributes
     * on the first brightness drag.
     */
    private float brightness = -1;
    private InnerHandler mHandler;
    /**
     * Resume position handed to mVideoView.play in prepareAsync; updated on every progress tick of
     * the main video, captured in onPause, and zeroed on a new video id, on completion and in
     * onDestroy.
     */
    private volatile int mCurrentPlayPosition = 0;
    /**
     * Policy consulted by resetVideoContentTypeStatus and setVideoId; see the HEAD_TAIL_PLAY_*
     * constants.
     */
    private int mHeadTailPlayMethod = HEAD_TAIL_PLAY_NONE;
    /**
     * Content types already played for the current video; a type in this set is treated as done,
     * so the tail is neither preloaded nor replayed.
     */
    private Set<Integer> mPlayedVideoContentTypes = new HashSet<>();   //已播放的视频内容类型（正式内容、片头、片尾）
    private volatile int mCurrentVideoContentType = VIDEO_CONTENT_TYPE_FORMAL; //当前正在播放的视频内容类型（正式内容、片头、片尾）
    /**
     * Copied from the video view after XML attributes are applied; head-ad handling forces
     * autoplay on, and resetVideoContentTypeStatus restores this value.
     */
    private boolean mOriginAutoPlayConfig = true;     //xml中配置的自动播放属性

    //课程片头片尾，广告
    private volatile Boolean isAdPrepared = null;
    /**
     * True while an ad video or ad image occupies the screen; showControllers and showTopAndBottom
     * do nothing while it is set, and tap gestures are swallowed.
     */
    private volatile boolean isPlayingAd = false;       // 判断现在是否在播放广告
    /**
     * True while the ad layout built by switchToAdView is attached; start and pause then go to the
     * ad player, and seeking is refused.
     */
    private volatile boolean isAdViewShowing = false;    // 判断是否显示广告视图

    /**
     * Tri-state tail flag: null means no tail is in play, false means prepareTailVideo started
     * loading it, true means the ad presenter reported it prepared (or an image tail exists at
     * completion).
     */
    private volatile Boolean isTailPrepared = null;
    /**
     * Set in onPrepared and cleared on completion and reset; onAdPlayFinish uses it to decide
     * whether to show loading while the main video catches up.
     */
    private volatile boolean isFormalVideoPrepared = false;  //正式视频prepared
    /**
     * Guards prepareTailVideo so it is triggered only once per main playback; cleared on pause,
     * reset and when the tail ends.
     */
    private volatile boolean checkedTailLoad = false;

    /**
     * Drives mAdVideoView; its callbacks arrive through mAdPlayListener.
     */
    private ADPlayerPresenter mAdPlayerPresenter;
    private BJVideoView mAdVideoView;   //广告videoView

    private final int HEAD_PLAYER_TYPE = 2;
    private final int TAIL_PLAYER_TYPE = 2;

    /**
     * Portrait height restored by doOnConfigurationChanged; captured from the layout params on
     * first attach unless setFixedVideoHeight already set it.
     */
    private volatile Integer fixedHeight = null;  //原始高度
    /**
     * Black layer added first, so it is child 0 and shows around the video when the aspect ratio
     * leaves edges.
     */
    private View mvideoBgColorView;

    //手势控制
    private volatile Boolean enableBrightnessCtrl = true;
    /**
     * Read only on the first scroll of each drag by PlayerGestureListener; see enableVolumeGesture
     * and related setters.
     */
    private volatile Boolean enableVolumeCtrl = true;
    private volatile Boolean enableSeekCtrl = true;

    // 切前后台时自动暂停视频，切到前台时恢复播放刚才播放的视频
    private volatile boolean isInBackground = false;
    /**
     * Records, at onPause, whether the main video was already paused; onResume then only shows
     * controllers instead of replaying, and seekVideo ignores seeks in that state.
     */
    private volatile boolean isPausedFormalVideoOnPause = false;

    /**
     * Ad video position saved at onPause and passed back to loadVideo so the ad resumes; reset to
     * 0 when an ad finishes or the main video completes.
     */
    private volatile int adPlayPosition = 0; // 广告视频的播放进度
    /**
     * Rate code chosen by the user, reapplied to the presenter on each setVideoId so the speed
     * survives a change of video.
     */
    private volatile int lastSetVideoRate = VIDEO_RATE_1_X; // 记住视频播放倍速设置
    /**
     * Id of the video playing at onPause; onResume rereads the position only when the current item
     * has a different id.
     */
    private volatile long mLastPlayVideoId = 0;

    // 防止onComplete方法重复调用
    private volatile boolean shouldCallIJKOnComplete = true;

    /**
     * Set once showWaterMarkInternal attaches the watermark, so prepareAsync does not load it
     * again for the same video; resetVideoContentTypeStatus clears it.
     */
    private volatile boolean isWaterMarkInited = false;

    /**
     * 是否监听网络变化
     */
    private boolean isEnableNetWatcher = true;

    private int positionOnPause;
    private int statusOnPause;

    /**
     * Sent as the mark point id when videoType is not TYPE_VIDEO.
     */
    private String _roomId;

    private String videoType = TYPE_VIDEO;
    /**
     * Holds the start timestamp set in prepareAsync, then onPrepared overwrites it with the
     * elapsed milliseconds before reporting.
     */
    private long firstLoadingTime = 0;
    /**
     * Set by onSeekComplete so the next progress tick skips arming the stall timer; that tick
     * clears it again.
     */
    private boolean isSeek = false;

    /**
     * 是否禁止横竖屏切换
     */
    private boolean forbidConfiguration = false;
    /**
     * Stall timer re-armed on every progress tick; cancelled by unSubscribeTimer on pause, error,
     * completion and release.
     */
    private Subscription observableOfTimer;
    /**
     * One-shot 20 s CDN fallback armed in prepareAsync and cancelled in onPrepared.
     */
    private Subscription observableOfSwitchCDNTimer;
    /**
     * 60 s watch-data report loop started in onWillPlay when reporting is enabled.
     */
    private Subscription observableOfWatchDataReportTimer;
    /**
     * 3 s first-play window; onPrepared reports the real load time only while this is still
     * subscribed.
     */
    private Subscription observableOfFirstPlayTimer;
    /**
     * Last value passed to playVideo(boolean); onVideoLoaded reuses it when metadata arrives.
     */
    private boolean netTypeCheck = true;
    private String playType = TYPE_VIDEO;
    /**
     * Gates all reporting timers; the unsubscribe helpers only cancel when this is true, matching
     * the creation condition.
     */
    private boolean canReport = false;
    private int adType = AD_TYPE_VIDEO;
    private AdImagePresenter adImagePresenter;
    private AdMaskViewLayout adMaskViewLayout;
    private ImageView ivWatermark;
    /**
     * Byte counter and timestamp snapshotted in playVideo, used in onPrepared to log data received
     * and average speed up to preparation.
     */
    private long beforePlayRXBytes = 0;
    private long beforePlayTs = 0;
    /**
     * Every constructor funnels into the three-argument form, which runs initViews.
     */
    public BJPlayerView(Context context) {
        this(context, null);
    }

    public BJPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BJPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // The handler holds the view weakly; it carries deferred seeks and the 5 s auto-hide.
        mHandler = new InnerHandler(this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Added before the video view so it stays at child index 0, behind everything.
        mvideoBgColorView = new FrameLayout(context, attrs);
        mvideoBgColorView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.FILL));
        mvideoBgColorView.setBackgroundColor(Color.argb(255, 0, 0, 0));
        this.addView(mvideoBgColorView);


        // Inflated without attaching so the custom aspect_ratio attribute can be applied before
        // the view joins the layout.
        mVideoView = (BJVideoView) inflater.inflate(R.layout.bjplayer_videoview, this, false);
        setCustomPlayerAttrs(attrs);
        // Registers this view for every main-player callback; each callback below forwards to the
        // presenter and controllers.
        mVideoView.onBufferingUpdate(this)
                .onCaton(this)
                .onCompletion(this)
                .onError(this)
                .onVideoSizeChanged(this)
                .onInfo(this)
                .onPrepared(this)
                .onSeekComplete(this)
                .onUpdatePlayPosition(this)
                .onWillPlay(this)
                .onBufferingBlock(this);
        // Child order after initViews: 0 background, 1 main video, 2 center, 3 top, 4 bottom;
        // switchToAdView, switchToVideoView and the watermark insert at fixed indices that assume
        // this order.
        this.addView(mVideoView);      // 放在背景层之上，后面的控制层在其之上显示
        // Read after setCustomPlayerAttrs and inflation so it reflects the XML-configured
        // autoplay, later restored by resetVideoContentTypeStatus.
        mOriginAutoPlayConfig = mVideoView.getAutoPlay();
        mVideoView.setPlayerType(BJVideoView.PLAYER_TYPE_IJK);
        mVideoView.initPlayerThread();


        // The ad player is built in code, never autoplays by itself and copies the main player's
        // aspect ratio; it is only attached when switchToAdView runs.
        mAdVideoView = new BJVideoView(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mAdVideoView.setPadding(0, 0, 0, 0);
        mAdVideoView.setLayoutParams(lp);
        mAdVideoView.setAutoPlay(false);
        mAdVideoView.setPlayerType(BJVideoView.PLAYER_TYPE_IJK);
        mAdVideoView.setAspectRatio(mVideoView.getAspectRatio());
        // mAdPlayListener is a field initializer, and Java runs field initializers before the
        // constructor body, so it is already non-null here.
        mAdPlayerPresenter = new ADPlayerPresenter(mAdPlayListener, mAdVideoView);
        mAdVideoView.initPlayerThread();


        // Each controller layout can be replaced through the BJPlayerView styleable attributes;
        // the library layouts are the defaults.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BJPlayerView, 0, 0);
        int centerLayout = typedArray.getResourceId(R.styleable.BJPlayerView_center_controller, R.layout.bjplayer_layout_center_controller);
        mCenterView = inflater.inflate(centerLayout, this, false);
        this.addView(mCenterView);
        int topLayout = typedArray.getResourceId(R.styleable.BJPlayerView_top_controller, R.layout.bjplayer_layout_top_controller);
        mTopView = inflater.inflate(topLayout, this, false);
        this.addView(mTopView);
        int bottomLayout = typedArray.getResourceId(R.styleable.BJPlayerView_bottom_controller, R.layout.bjplayer_layout_bottom_controller);
        mBottomView = inflater.inflate(bottomLayout, this, false);
        this.addView(mBottomView);
        // The TypedArray is recycled once all three resource ids have been read.
        typedArray.recycle();

        // The presenter receives this view as its callback target, and starts in formal content
        // mode.
        mPlayerPresenter = new PlayerPresenter(this, new ActionStatistics(context));
        mPlayerPresenter.onChangeContentType(VIDEO_CONTENT_TYPE_FORMAL);
        mGestureDetector = new GestureDetector(context,
                new PlayerGestureListener());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the first attach records the height, so a later attach after the landscape switch
        // (MATCH_PARENT) does not overwrite the portrait value, and a value from
        // setFixedVideoHeight takes precedence.
        if (fixedHeight == null) {
            fixedHeight = getLayoutParams().height;   //原始高度
        }
    }

    //动态设置播放器view的高
    public void setFixedVideoHeight(Integer height) {
        // null maps to WRAP_CONTENT; the value only takes effect at the next switch back to
        // portrait in doOnConfigurationChanged.
        if (height == null) {
            fixedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            fixedHeight = height;
        }
    }

    public void setCanReport(boolean canReport) {
        // Must be set before prepareAsync and onWillPlay to arm the CDN, first-play and watch-data
        // timers.
        this.canReport = canReport;
    }

    public void setVideoEdgePaddingColor(int color) {
        mvideoBgColorView.setBackgroundColor(color);
    }

    // 由于本view继承自framelayout，无法在layout里面设属性，暂且用这个办法
    private boolean setCustomPlayerAttrs(AttributeSet attrs) {
        // Scans raw attribute names because FrameLayout cannot declare the video view's
        // attributes; only aspect_ratio is forwarded, parsed with Integer.parseInt, so a
        // non-integer value throws NumberFormatException.
        boolean result = false;
        if (attrs != null && mVideoView != null) {
            // 以下属性是videoview的特有属性，直接设置到videoview
            int count = attrs.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attrName = attrs.getAttributeName(i);
                String attrVal = attrs.getAttributeValue(i);
                if (attrName.equals("aspect_ratio")) {
                    mVideoView.setAspectRatio(Integer.parseInt(attrVal));
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored when there is no player, its state is below 1, or a center dialog is
        // open; returning false on ACTION_DOWN means Android sends no further events of that
        // gesture here.
        boolean result = false;
        if (mVideoView.getMediaPlayer() == null ||
                mVideoView.getMediaPlayer().getPlayState() < 1
                || (mICenterView != null && mICenterView.isDialogShowing())) {
            return false;
        }
        // The detector consumes taps and downs; the up at the end of a drag usually falls through
        // to the manual ACTION_UP handling below.
        if (mGestureDetector.onTouchEvent(event)) {
            result = true;
        } else {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // A drag is committed only when its target differs from the current position
                    // and is not -1; e.g. a drag ending at 35000 while at 30000 sends a seek to
                    // 35000 through the handler. Baselines for volume and brightness are cleared
                    // for the next drag.
                    if (mProgressSlideNewPosition - getCurrentPosition() != 0 && mProgressSlideNewPosition >= 0) {
                        mHandler.sendMsgProgressSlide(mProgressSlideNewPosition);
                    } else {
                        mProgressSlideNewPosition = -1;
                    }
                    mVolume = -1;
                    brightness = -1f;
                    break;
            }
        }
        return result;
    }

    /**
     * 如果现在mCurrentVideoContentType是片头或者片尾且广告视图正在显示，就控制广告播放器。
     *
     * @param play 播放或暂停命令
     * @return true 表示命令交给了广告播放器
     */
    private boolean controlAdStateIfNeed(int play) {
        // Returns false (caller drives the main player) when content is formal, the ad view is
        // hidden, or the ad player is absent; otherwise the command goes to the ad player unless
        // its state is 16, and true is returned even when the command was skipped or threw.
        boolean result = true;
        if (mCurrentVideoContentType == VIDEO_CONTENT_TYPE_FORMAL || !isAdViewShowing || mAdVideoView.getMediaPlayer() == null) {
            result = false;
        } else {
            int sta = mAdVideoView.getMediaPlayer().getPlayState();
            Log.i("BJPlayerView", "controlAdStateIfNeed ad stat=" + sta + ", command=" + play);
            try {
                if (sta != 16) {
                    if (play == PAUSE_COMMAND) {
                        mAdVideoView.pause();
                    } else if (play == START_COMMAND) {
                        mAdVideoView.start();
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public void setInBackground(boolean isInBackground) {
        // Lets the host mark background state directly; onWillPlay and onAdWillPlay pause playback
        // that starts while it is set.
        this.isInBackground = isInBackground;
    }

    public void onResume() {
        // Runs only after a matching onPause, so repeated resumes or a resume without a pause do
        // nothing.
        if (!isInBackground) {
            return;
        }
        isInBackground = false;
        Log.i("BJPlayerView", "onResume");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","onResume");

        // When the current item differs from the one recorded at pause, the stored position is
        // replaced with the video view's current position.
        if (mPlayerPresenter.getVideoItem() != null && mPlayerPresenter.getVideoItem().videoId != mLastPlayVideoId) {
            mCurrentPlayPosition = mVideoView.getCurrentPosition();
            BJFileLog.i(BJPlayerView.class,"BJPlayerView","onResume"+"position:----------->"+mCurrentPlayPosition);
        }

        // A presenter video item or local playback is needed; the prepared state is cleared so
        // playback rebuilds the released players, then play resumes unless the video was already
        // paused before going to background.
        if (mPlayerPresenter.getVideoItem() != null || ((PlayerPresenter) mPlayerPresenter).isPlayLocalVideo()) { // 没有视频源的话无法播放
            // 回到前台时强制重置prepared状态
            ((PlayerPresenter) mPlayerPresenter).forceClearPreparedStat();
            if (!isPausedFormalVideoOnPause) {
                playVideo();
            } else {
                showControllers(true);
            }
        }

        // Image ads have their own countdown, restarted here and paused in onPause.
        if (adImagePresenter != null)
            adImagePresenter.startTimer();
    }

    public void onPause() {
        // The isInBackground flag makes repeated onPause calls no-ops until onResume.
        if (isInBackground) return;
        unSubscribeTimer();
        isInBackground = true;
        Log.i("BJPlayerView", "onPause");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","onPause");

        try {
            // The ad position is kept for the next ad load; any failure reading it just restarts
            // the ad from 0.
            adPlayPosition = mAdPlayerPresenter.getCurrentPlayPosition();
        } catch (Exception e) {
            adPlayPosition = 0;
        }

        // Head or tail content resumes the main video from 0 afterwards; formal content records
        // whether it was playing and its position so onResume can restore it.
        if (mCurrentVideoContentType != VIDEO_CONTENT_TYPE_FORMAL) {
            //  片头或者片尾还未播放完
            mCurrentPlayPosition = 0;
            BJFileLog.i(BJPlayerView.class,"BJPlayerView","onPause"+"mCurrentPlayPosition = 0");
        } else {   //不是片头或者片尾
            // Blocks the calling thread for 100 ms before sampling isPlaying.
            sleep(100);
            if(mVideoView.isPlaying()){
                isPausedFormalVideoOnPause = false;
            }else{
                isPausedFormalVideoOnPause = true;
            }
            checkedTailLoad = false;
            if(mPlayerPresenter.getVideoItem()!=null){
                mLastPlayVideoId = mPlayerPresenter.getVideoItem().videoId;
            }else{
                mLastPlayVideoId = 0L;
            }

            mCurrentPlayPosition = mVideoView.getCurrentPosition();
            BJFileLog.i(BJPlayerView.class,"BJPlayerView","onPause"+mCurrentPlayPosition);
        }

        // Players are released on every background switch, which is why onResume must force the
        // prepared state clear.
        if (adImagePresenter != null)
            adImagePresenter.pauseTimer();

        // 切后台时释放播放器
        stopAllVideoView();

    }

    public void onDestroy() {
        Log.i("BJPlayerView", "onDestroy");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","onDestroy");
        // Cancels all four timers and pending handler messages before destroying the players, so
        // no callback reaches a destroyed player.
        unSubscribeTimer();
        unSubscribeSwitchCDNTimer();
        unSubscribeWatchDataTimer();
        unSubscribeFirstPlayTimer();
        mHandler.removeCallbacksAndMessages(null);
        Log.i("BJPlayerView", "onDestroy switch cdn timer unSubscribe");

        unregisterNetReceiver();
        mVideoView.onDestroy();
        mAdVideoView.onDestroy();
        mPlayerPresenter.onDestroy();
        mCurrentPlayPosition = 0;
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","onDestroy"+"mCurrentPlayPosition = 0");
        if (getAdType() == AD_TYPE_IMAGE && adImagePresenter != null)
            adImagePresenter.destroyTimer();
    }

    public void initPartner(long partnerId, int deploy) {
        // A random UUID is generated once and stored in app-private preferences, so every later
        // initPartner call reuses the same id for this app's data.
        SharedPreferences sp = getContext().getApplicationContext().getSharedPreferences("wenzaizhibo_video_player", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        mPlayerPresenter.initPartner(partnerId, uuid, deploy);
        mAdPlayerPresenter.initPartner(partnerId);

        // The user-agent string built from device and package info is passed to the presenter
        // after partner setup.
        mPlayerPresenter.initUAString(getUAString(getContext()));
    }

    public void setUserInfo(String userInfo) {
        mPlayerPresenter.setUserInfo(userInfo);
    }

    public void setReportInfo(ReportInfo reportInfo) {
        mPlayerPresenter.setReportInfo(reportInfo);
    }

    /**
     * 适用于手动设置视频url
     *
     * @param path 视频地址
     */
    public void setVideoPath(String path) {
        // Stops and releases both players but leaves mCurrentPlayPosition and the content-type
        // state untouched, unlike the setVideoId overloads.
        if (isPlaying()) {
            pauseVideo();
        }
        stopAllVideoView();
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","setVideoPath"+"mCurrentPlayPosition:"+mCurrentPlayPosition);
        mPlayerPresenter.initVideoUrl(path);
    }

    public String getVideoPath() {
        return mPlayerPresenter.getSelectedVideoUrl();
    }


    public void setVideoId(long videoId, String sign, String userNumber, String timestamp, String expiresIn, String isEncrypted, String partnerId, String type){

        // The type is stored before loading so the mark point request in onPrepared uses the
        // matching id.
        setVideoType(type);
        setVideoId(videoId,sign,userNumber,timestamp,expiresIn,isEncrypted,partnerId);

    }

    /**
     * 适用于setVideoId
     *
     * @param videoId       视频Id
     * @param specialToken  特殊签名
     * @param playedDefinition 清晰度
     */
    public void setVideoId(long videoId, String specialToken, int playedDefinition) {
        // Delegates with section id 0, so a ONCE policy does not clear the played set.
        setVideoId(0L, videoId, specialToken, playedDefinition);
    }

    /**
     * 适用于setVideoId
     *
     * @param videoId      视频Id
     * @param specialToken 特殊签名
     */
    public void setVideoId(long sectionId, long videoId, String specialToken) {
        // Delegates with VIDEO_DEFINITION_NULL so the presenter chooses a definition.
        setVideoId(sectionId, videoId, specialToken, VIDEO_DEFINITION_NULL);
    }

    /**
     * 播放新的视频
     *
     * @param videoId       视频Id
     * @param sign          校验
     */
    public synchronized void setVideoId(long videoId, String sign, String userNumber, String timestamp, String expiresIn, String isEncrypted, String partnerId) {
        // Releases both players, asks the presenter to fetch by signed id, zeroes the resume
        // position and resets content state; controllers stay visible without auto-hide and the
        // stored rate is reapplied.
        Log.i("BJPlayerView", "BJPlayerView setVideoId " + videoId);
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","BJPlayerView setVideoId  " + videoId);
        //播放新的视频时， 先停止播放上一个
        stopAllVideoView();
        mPlayerPresenter.initVideoSerial(videoId, sign, userNumber, timestamp, expiresIn, isEncrypted, partnerId);
        mCurrentPlayPosition = 0;
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","setVideoIdmCurrentPlayPosition = 0");
        resetVideoContentTypeStatus();
        showControllers(true);
        if (mICenterView != null) {
            mICenterView.onHide();
        }
        mPlayerPresenter.onSetRate(lastSetVideoRate);
    }


    /**
     * 播放新的视频
     *
     * @param videoId       视频Id
     * @param specialToken  特殊签名
     * @param playedDefinition 清晰度
     */
    public synchronized void setVideoId(long sectionId, long videoId, String specialToken, int playedDefinition) {
        // Same flow as the signed overload; any negative definition is normalised to
        // VIDEO_DEFINITION_NULL.
        Log.i("BJPlayerView", "BJPlayerView setVideoId " + sectionId + " " + videoId);
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","BJPlayerView setVideoId " + sectionId + " " + videoId );
        //播放新的视频时， 先停止播放上一个
        stopAllVideoView();
        if (playedDefinition >= 0) {


            Log.i("BJPlayerView", "setPlayDefinition " + playedDefinition);
            mPlayerPresenter.initVideoSerial(videoId, specialToken, playedDefinition);
        } else {
            mPlayerPresenter.initVideoSerial(videoId, specialToken, VIDEO_DEFINITION_NULL);
        }
        mCurrentPlayPosition = 0;
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","setVideoIdmCurrentPlayPosition = 0");
        // A new section under the ONCE policy clears the played set, so its head and tail can play
        // again.
        if (sectionId > 0 && mHeadTailPlayMethod == HEAD_TAIL_PLAY_ONCE) {
            mPlayedVideoContentTypes.clear();
        }


        resetVideoContentTypeStatus();
        showControllers(true);
        if (mICenterView != null) {
            mICenterView.onHide();
        }
        mPlayerPresenter.onSetRate(lastSetVideoRate);
    }

    private void stopAllVideoView() {
        // 停止正式视频与广告视频播放
        Log.i("BJPlayerView", "stopAllVideoView");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","stopAllVideoView");
        // The stall timer is cancelled first so releasing players cannot trigger a stall report.
        unSubscribeTimer();
        // While a head or tail runs on the Android player, its media player is released directly;
        // failures are only logged.
        if (mCurrentVideoContentType != VIDEO_CONTENT_TYPE_FORMAL && mAdVideoView.getPlayerType() == BJVideoView.PLAYER_TYPE_ANDROID) {
            try {
                mAdVideoView.getMediaPlayer().release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mVideoView.releaseCreatedMediaPlayers();
        // Clearing isAdPrepared marks that no head ad is prepared after the release.
        isAdPrepared = null;
        mAdVideoView.releaseCreatedMediaPlayers();
    }

    /**
     * @param onPlayerViewListener 监听
     */
    public void setOnPlayerViewListener(OnPlayerViewListener onPlayerViewListener) {
        // Listener for host-level events; several callbacks call it without a null check, so set
        // it before playback.
        mOnPlayerViewListener = onPlayerViewListener;
    }

    public void setBottomPresenter(IPlayerBottomContact.BottomView bottomPresenter) {
        // onBind hands the controller this view as its player interface; a null argument throws
        // NullPointerException here.
        this.mIBottomView = bottomPresenter;
        this.mIBottomView.onBind(this);

    }

    public void setTopPresenter(IPlayerTopContact.TopView topPresenter) {
        this.mITopView = topPresenter;
        this.mITopView.onBind(this);

    }

    public void setCenterPresenter(IPlayerCenterContact.CenterView centerPresenter) {
        this.mICenterView = centerPresenter;
        this.mICenterView.onBind(this);
    }

    public BJVideoView getVideoView() {
        return mVideoView;
    }

    public View getTopView() {
        return mTopView;
    }

    public IPlayerTopContact.TopView getTopViewPresenter() {
        return mITopView;
    }

    public View getBottomView() {
        return mBottomView;
    }

    public IPlayerBottomContact.BottomView getBottomViewPresenter() {
        return mIBottomView;
    }

    public View getCenterView() {
        return mCenterView;
    }

    public IPlayerCenterContact.CenterView getCenterViewPresenter() {
        return mICenterView;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        Log.d("BJPlayerView", "BJPlayerView on buffer update " + percent);
        // The presenter receives the current position with the buffer percent; the bottom bar only
        // the percent.
        mPlayerPresenter.onBufferingUpdate(getCurrentPosition(), percent);
        if (mIBottomView != null) mIBottomView.onBufferingUpdate(percent);
    }

    @Override
    public void onBufferingBlock(IMediaPlayer mp) {
        mPlayerPresenter.onBufferingBlock();

    }

    @Override
    public boolean onCaton(IMediaPlayer mp, String extra) {
        // Returning false leaves the stall event unconsumed by this view.
        mPlayerPresenter.onCaton(extra);
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Log.i("BJPlayerView", "BJPlayerView onCompletion ");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","onCompletion");
        // Completion of the main video marks formal content played and resets the ad position so a
        // tail starts from its beginning.
        unSubscribeTimer();
        mPlayedVideoContentTypes.add(VIDEO_CONTENT_TYPE_FORMAL);

        // 播放结束后广告视频应从头播
        adPlayPosition = 0;

        // 图片广告有片尾且未播放过时，直接当作片尾已就绪
        if (getAdType() == AD_TYPE_IMAGE && hasTailAdImage(getVideoItem()) && !mPlayedVideoContentTypes.contains(VIDEO_CONTENT_TYPE_TAIL))
            isTailPrepared=true;

        // An image tail that has not played is treated as ready. A non-null isTailPrepared
        // (loading or ready) diverts to tryToPlayTail; completion is reported later, when the tail
        // finishes, clears the flag and calls onCompletion(null) again.
        if (isTailPrepared != null) {
            // 播放片尾
            tryToPlayTail();
        } else {
            // 告知上层完毕
            BJFileLog.i(BJPlayerView.class,"BJPlayerView------>onCompletion:shouldCallIJKOnComplete",shouldCallIJKOnComplete+"");
            // For IJK the host is notified only if no error arrived since the last prepare; other
            // player types always notify. Notification zeroes the resume position, resets the bar
            // and hands the next section to the host.
            if (mVideoView.getPlayerType() == BJVideoView.PLAYER_TYPE_IJK) {
                if (shouldCallIJKOnComplete) {
                    mCurrentPlayPosition = 0;
                    BJFileLog.i(BJPlayerView.class,"BJPlayerView","onCompletionmCurrentPlayPosition = 0");
                    mIBottomView.setCurrentPosition(0);
                    isFormalVideoPrepared = false;
                    if (mIBottomView != null) {
                        mIBottomView.setIsPlaying(false);
                    }
                    mPlayerPresenter.onCompletion();
                    mOnPlayerViewListener.onPlayCompleted(this, mPlayerPresenter.getVideoItem(), mPlayerPresenter.nextSection());
                }
            } else {
                mCurrentPlayPosition = 0;
                BJFileLog.i(BJPlayerView.class,"BJPlayerView","onCompletionmCurrentPlayPosition = 0");
                mIBottomView.setCurrentPosition(0);
                isFormalVideoPrepared = false;
                if (mIBottomView != null) {
                    mIBottomView.setIsPlaying(false);
                }
                mPlayerPresenter.onCompletion();
                mOnPlayerViewListener.onPlayCompleted(this, mPlayerPresenter.getVideoItem(), mPlayerPresenter.nextSection());
            }
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int w, int e) {
        Log.i("BJPlayerView", "BJPlayerView onError w=" + w + ",e=" + e);
        BJFileLog.e(BJPlayerView.class,"BJPlayerView","onError w=" + w + ",e=" + e);
        // The presenter always sees the error; then only the listed codes for each player type
        // retry, and only when switchCDN finds another CDN and a URL exists.
        unSubscribeTimer();
        mPlayerPresenter.onError(w, e);

        // 网络类错误时尝试切换CDN重新播放
        switch (mVideoView.getPlayerType()) {
            case BJVideoView.PLAYER_TYPE_IJK:
                // Any IJK error disables completion notification until the next onPrepared, so a
                // completion that follows an error is not reported as a finished video.
                shouldCallIJKOnComplete = false;
                if ((w == -10000 || w == 1 || w == 100 || w == 200 || w == -1004 || w == -1007 || w == -1010 || w == -110)
                        && mPlayerPresenter.switchCDN()) {
                    String path = mPlayerPresenter.getSelectedVideoUrl();
                    if (path != null) {
                        mVideoView.setVideoPath(path);
                        playVideo();
                        BJFileLog.e(BJPlayerView.class,"BJPlayerView","onError :playVideo");
                        // After a CDN retry, IJK returns true while the other player types return
                        // false; all three stop here without showing the error UI.
                        return true;
                    }
                }
                break;
            case BJVideoView.PLAYER_TYPE_BJ_CLOUD:
                if ((w == 3 || w == 16 || w == 17) && mPlayerPresenter.switchCDN()) {
                    String path = mPlayerPresenter.getSelectedVideoUrl();
                    if (path != null) {
                        mVideoView.setVideoPath(path);
                        playVideo();
                        return false;
                    }
                }
                break;
            case BJVideoView.PLAYER_TYPE_ANDROID:
                if ((w == 1 || w == 100 || w == 200 || w == -1004 || w == -1007 || w == -1010 || w == -110)
                        && mPlayerPresenter.switchCDN()) {
                    String path = mPlayerPresenter.getSelectedVideoUrl();
                    if (path != null) {
                        mVideoView.setVideoPath(path);
                        playVideo();
                        return false;
                    }
                }
                break;
            default:
                break;
        }

        // Reached when no retry happened: playback state is cleared, the center shows the error,
        // controllers stay visible and the host is told.
        if (mIBottomView != null) mIBottomView.setIsPlaying(false);
        if (mICenterView != null) {
            mICenterView.showError(w, e);
        }
        showControllers(true);
        if (mOnPlayerViewListener != null) {
            mOnPlayerViewListener.onError(this, w);
        }

        // An error while an ad plays ends the ad as failed, so a head ad hands over to the main
        // video instead of stalling.
        if (isPlayingAd) {

            mAdPlayListener.onAdPlayFinish(mCurrentVideoContentType, true);
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // If the 3 s first-play window is still open the elapsed time is reported; if it has
        // closed, 0 is reported; e.g. prepareAsync at 1000 and prepared at 2500 reports 1500.
        // Without canReport the timer is null and nothing is reported.
        firstLoadingTime = new Date().getTime() - firstLoadingTime;
        if (observableOfFirstPlayTimer != null && !observableOfFirstPlayTimer.isUnsubscribed()) {
            mPlayerPresenter.onFirstPlayReport(firstLoadingTime);
        }
        if (observableOfFirstPlayTimer != null && observableOfFirstPlayTimer.isUnsubscribed()) {
            mPlayerPresenter.onFirstPlayReport(0L);
        }
        // Re-enables IJK completion notification for this new prepare.
        shouldCallIJKOnComplete = true;    //每一次prepare之后重置这个标志位

        Log.i("BJPlayerView", "onPrepared");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","onPrepared");

        if (mVideoView.getMediaPlayer() != null) {
            try {
                int curStat = mVideoView.getMediaPlayer().getPlayState();
                // Player states 0 and 1, or a failure reading the state, end the callback without
                // marking the video prepared.
                if (curStat == 0 || curStat == 1) {
                    return;
                }
            } catch (Exception ex) {
                return;
            }

            // Logs KB received since playVideo and average speed; e.g. 512 KB over 2.0 s logs 256
            // KB/s. The try block keeps a formatting problem from breaking preparation.
            double timeSeconds = (System.currentTimeMillis() - beforePlayTs)/1000.0;
            double data = (getTotalRxBytes() - beforePlayRXBytes)/1024.0;
            try {
                // 免得格式化出错
                String lStr = String.format("Prepared data=%.2fKB, timeSeconds=%.2fs, net speed %.2fKB/s", data,timeSeconds, data/timeSeconds);
                Log.i("BJPlayerView", lStr);
                BJFileLog.i(BJPlayerView.class,"BJPlayerView", lStr);
            } catch (Exception e) {
                Log.e("BJPlayerView", "print prepared speed log error");
                BJFileLog.e(BJPlayerView.class,"BJPlayerView","print prepared speed fileLogger error");
            }

            // The stored rate is applied to the freshly prepared player before the presenter,
            // duration and UI are updated.
            resetVideoRate();
            isFormalVideoPrepared = true;   //正式视频已准备好
            mPlayerPresenter.onPrepared();
            mPlayerPresenter.onUpdateDuration((int) mp.getDuration());
            if (mIBottomView != null) {
                mIBottomView.setDuration((int) mp.getDuration());
            }
            if (mICenterView != null) {
                mICenterView.dismissLoading();
            }

            if (mOnPlayerViewListener != null)
                mOnPlayerViewListener.onVideoPrepared(this);

            // Mark points are requested only when a listener exists; a failed request reports null
            // data to it.
            if (mOnPlayerViewListener != null) {
                String s = "";
                if (videoType.equals(TYPE_VIDEO)) {
                    s = String.valueOf(getVideoItem().videoId);
                } else {
                    s = _roomId;
                }
                Log.i("BJPlayerView", "requestCloudMarkPointId = "+s);
                //请求打点信息
                mPlayerPresenter.requestCloudMarkPoint(s, videoType, new PlayerInfoLoader.OnCloudMarkPointCallBack<CloudMarkPointModel>() {
                    @Override
                    public void onSuccess(CloudMarkPointModel data) {
                        if (mOnPlayerViewListener != null)
                            mOnPlayerViewListener.onCloudMarkPointRequestSuccess(data);
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        mOnPlayerViewListener.onCloudMarkPointRequestSuccess(null);
                        Log.i("BJPlayerView", "stopAllVirequestCloudMarkPointdeoView" + e.getMessage());
                    }
                });

            }
            Log.i("BJPlayerView", "onPrepare switch cdn timer unSubscribe");
            // The CDN fallback is cancelled here, so it only fires when prepare never arrives
            // within 20 s.
            unSubscribeSwitchCDNTimer();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        // Marks the seek so the next progress tick does not arm the stall timer.
        isSeek = true;
        if (mICenterView != null) {
            mICenterView.dismissLoading();
        }
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","onSeekComplete");
            // Non-local playback on network types 2 and 4 to 6 with the watcher enabled pauses
            // with the no-Wi-Fi warning; types 1 and below take the no-network error path.
            int netType = NetUtils.getNetworkType(getContext());
            boolean isLocal = ((PlayerPresenter) mPlayerPresenter).isPlayLocalVideo();
            if (!isLocal
                    && isEnableNetWatcher
                    && (netType == 2 || (netType >= 4 && netType <= 6))) {
                // 非wifi网络时暂停并提示
                pauseVideo();
                if (mICenterView != null) {
                    mICenterView.showWarning(getContext().getString(R.string.bjplayer_play_no_wifi));
                }
                showControllers(true);
            }else if(!isLocal&&netType <=1 ){
                // 无网络
                pause();
                if (mICenterView!= null){
                    mICenterView.showError(-1, getContext().getString(R.string.bjplayer_video_player_error_no_network));
                }
                // Code -1 is in none of onError's retry lists, so this always reaches the error UI
                // and host notification.
                onError(mVideoView.getMediaPlayer(), -1, 0);
            }else {
                // While paused, the bar is moved to the new position, skipping 0 so a failed
                // position read does not snap it back.
                if (!mVideoView.isPlaying()) {
                    if (mIBottomView != null) {
                        int currentpos = mVideoView.getCurrentPosition();
                        if (currentpos > 0) {
                            mIBottomView.setCurrentPosition(currentpos);
                        }
                    }
                }
                if (mOnPlayerViewListener != null) {
                    mOnPlayerViewListener.onSeekComplete(this, getCurrentPosition());
                }

            }

    }

    @Override
    public void onUpdatePlayPosition(IMediaPlayer mp, int position) {
        Log.i("BJPlayerView", "onUpdatePlayPosition " + position);

        // Ticks are acted on only for formal content that is playing; other ticks are just logged.
        if (mCurrentVideoContentType == VIDEO_CONTENT_TYPE_FORMAL && mp.isPlaying()) {
            // 正式视频开始播放时加载片尾
            if (!checkedTailLoad && position >= 0 && getAdType() == AD_TYPE_VIDEO) {
                // The first playing tick of a video-ad session preloads the tail in the
                // background.
                Log.i("BJPlayerView", "onUpdatePlayPosition prepareTailVideo");
                prepareTailVideo();
            }
            mCurrentPlayPosition = position;
            BJFileLog.i(BJPlayerView.class,"BJPlayerView","onUpdatePlayPosition"+"mCurrentPlayPosition:"+mCurrentPlayPosition);
            mPlayerPresenter.onUpdatePlayPosition(position);
            unSubscribeTimer();
            // 3秒内没有新的进度更新即视为卡顿
            if (!isSeek){
                // Every tick cancels and re-arms a 3 s timer; if no tick arrives in 3 s the
                // presenter gets onIjkCaton. pause and the release paths cancel it so pauses are
                // not reported.
                observableOfTimer = Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new PlayerErrorSubscriber<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mPlayerPresenter.onIjkCaton();
                        Log.i("BJPlayerView", "caton");
                    }
                });
            }
            isSeek = false;
            if (mIBottomView != null) {
                mIBottomView.setCurrentPosition(position);
            }
            if (mOnPlayerViewListener != null) {
                mOnPlayerViewListener.onUpdatePosition(this, position);
            }
        } else {
            Log.w("BJPlayerView", "not play formal video, but found onUpdatePlayPosition " + position);
        }
    }

    private void unSubscribeTimer() {
        // Cancels the stall timer if active and always drops the reference.
        if (observableOfTimer != null && !observableOfTimer.isUnsubscribed()) {
            observableOfTimer.unsubscribe();
        }
        observableOfTimer = null;
    }

    private void unSubscribeSwitchCDNTimer() {
        // Cancels only when reporting is on, the same condition under which the timer is created;
        // the field is cleared in every case.
        if (canReport && observableOfSwitchCDNTimer != null && !observableOfSwitchCDNTimer.isUnsubscribed()) {
            observableOfSwitchCDNTimer.unsubscribe();
        }
        observableOfSwitchCDNTimer = null;
    }

    private void unSubscribeWatchDataTimer() {
        if (canReport && observableOfWatchDataReportTimer != null && !observableOfWatchDataReportTimer.isUnsubscribed()) {
            observableOfWatchDataReportTimer.unsubscribe();
        }
        observableOfWatchDataReportTimer = null;
    }

    public void unSubscribeFirstPlayTimer() {
        // Public so the host can close the first-play window; same canReport rule as the other
        // helpers.
        if (canReport && observableOfFirstPlayTimer != null && !observableOfFirstPlayTimer.isUnsubscribed()) {
            observableOfFirstPlayTimer.unsubscribe();
        }
        observableOfFirstPlayTimer = null;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        // Forwarded straight to the host without a null check.
        mOnPlayerViewListener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
    }

    @Override
    public void onWillPlay(IMediaPlayer mp) {
        Log.i("BJPlayerView", "BJPlayerView onWillPlay");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","onWillPlay");
        // Playback that starts while in background is paused immediately, though the UI and
        // presenter still see it as playing.
        if (isInBackground) {
            mVideoView.pause();
        }


        // Playing state is shown, the center overlay hidden and controllers auto-hide after 5 s.
        mIBottomView.setIsPlaying(true);
        if (mICenterView != null) {
            mICenterView.onHide();
        }
        showControllers(false);
        mPlayerPresenter.onPlay(NetUtils.getNetworkType(getContext()));


        resetVideoRate();
        if (canReport) {
          unSubscribeWatchDataTimer();
          // Any previous report loop is cancelled before a new one starts; it fires at once and
          // then every 60 s on an io thread, reading position and duration from the player that
          // fired this callback.
          observableOfWatchDataReportTimer = Observable.interval(0,60, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new PlayerErrorSubscriber<Long>() {
                @Override
                public void call(Long aLong) {
                    if (mPlayerPresenter!= null) {
                        mPlayerPresenter.onWatchDataReport(mp.getCurrentPosition(),  mp.getDuration());
                    }
                }
            });
        }
    }

    private void resetVideoRate() {
        // Maps the presenter's rate code to a factor; e.g. code 15 gives 1.5f, code 2 gives 2.0f.
        // VIDEO_RATE_1_X leaves the player's rate untouched, and an unknown code sets 1.
        switch (mPlayerPresenter.getVideoRate()) {
            case VIDEO_RATE_1_X:
                break;
            case VIDEO_RATE_1_2_X:
                mVideoView.setVideoRate(1.2f);
                break;
            case VIDEO_RATE_1_5_X:
                mVideoView.setVideoRate(1.5f);
                break;
            case VIDEO_RATE_1_8_X:
                mVideoView.setVideoRate(1.8f);
                break;
            case VIDEO_RATE_2_X:
                mVideoView.setVideoRate(2);
                break;
            case VIDEO_RATE_1_1_X:
                mVideoView.setVideoRate(1.1f);
                break;
            case VIDEO_RATE_REDUCE_1X:
                mVideoView.setVideoRate(0.8f);
                break;
            default:
                mVideoView.setVideoRate(1);
                break;
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Returning false leaves every info event unhandled here.
        return false;
    }


    public void playVideo(boolean netTypeCheck) {
        // Clears the paused-on-background flag and snapshots byte count and time for the speed log
        // in onPrepared.
        this.netTypeCheck = netTypeCheck;
        isPausedFormalVideoOnPause = false;
        beforePlayRXBytes = getTotalRxBytes();
        beforePlayTs = System.currentTimeMillis();

        Log.i("BJPlayerView", "BJPlayerView playVideo");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","playVideo");
        int netType = NetUtils.getNetworkType(getContext());
        boolean isLocal = ((PlayerPresenter) mPlayerPresenter).isPlayLocalVideo();
        // With the check on and a network type of 2 or 4 to 6, only the warning appears and the
        // presenter is not asked to play; playVideo(false) skips this branch.
        if (netTypeCheck && !isLocal
                && isEnableNetWatcher
                && (netType == 2 || (netType >= 4 && netType <= 6))) {
            // 非wifi网络时提示
            if (mICenterView != null) {
                mICenterView.showWarning(getContext().getString(R.string.bjplayer_play_no_wifi));
            }
        }else if(!isLocal&&netType <=1){
            // Non-local playback on type 1 or below pauses and shows the no-network error; nothing
            // is loaded.
            pause();
            if (mICenterView!= null){
                mICenterView.showError(-1, getContext().getString(R.string.bjplayer_video_player_error_no_network));
            }
        }else {
            // Only this branch starts loading, shows controllers with auto-hide and notifies the
            // host.
            mPlayerPresenter.playVideo();
            showControllers(false);
            if (mOnPlayerViewListener != null) {
                mOnPlayerViewListener.onPlay(this);
            }
        }
    }

    @Override
    public synchronized void playVideo() {
        // Always runs the network-type check.
        playVideo(true);
    }

    @Override
    public synchronized void playVideo(int startPosition) {
        // Negative start positions are clamped; e.g. -500 becomes 0.
        mCurrentPlayPosition = startPosition < 0 ? 0 : startPosition;
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","playVideo"+"mCurrentPlayPosition:"+mCurrentPlayPosition);
        playVideo(true);
    }

    @Override
    public void pauseVideo() {
        // Pauses through the presenter, unlike pause, which drives the view directly.
        mPlayerPresenter.pauseVideo();
    }

    @Override
    public void switchOrientation() {
        // Only requests the new orientation and fullscreen flag; the layout change happens when
        // onConfigurationChanged arrives. A non-Activity context makes this a no-op.
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (mVideoOrientation == VIDEO_ORIENTATION_PORTRAIT) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // With changes forbidden, the player keeps its layout and controllers are not told.
        if(isForbidConfiguration()){
            return;
        }

        // Duplicate notifications for the stored orientation return early, so the layout and
        // controllers update once per real change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mVideoOrientation == VIDEO_ORIENTATION_LANDSCAPE) {
                return;
            }
            mVideoOrientation = VIDEO_ORIENTATION_LANDSCAPE;
        } else {
            if (mVideoOrientation == VIDEO_ORIENTATION_PORTRAIT) {
                return;
            }
            mVideoOrientation = VIDEO_ORIENTATION_PORTRAIT;
        }
        // Layout is resized before controllers are told, then the watermark is rebuilt because its
        // size and margins come from the player size.
        doOnConfigurationChanged();
        if (mIBottomView != null) {
            mIBottomView.setOrientation(mVideoOrientation);
        }
        if (mITopView != null) {
            mITopView.setOrientation(mVideoOrientation);
        }
        if (mICenterView != null) {
            mICenterView.setOrientation(mVideoOrientation);
        }

        if (ivWatermark != null) {
            removeView(ivWatermark);
        }
        if (needShowWaterMark()){
            showWaterMark(getVideoItem().waterMark);
        }
    }

    private void doOnConfigurationChanged() {
        // Landscape fills the parent both ways; portrait restores full width and the height saved
        // in fixedHeight.
        if (mVideoOrientation == VIDEO_ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = fixedHeight;
            setLayoutParams(layoutParams);
        }
    }

    @Deprecated
    private void setFullScreen(boolean val) {
        Activity activity = null;
        if (getContext() instanceof Activity)
            activity = (Activity) getContext();
        if (activity != null) {
            WindowManager.LayoutParams attrs = activity.getWindow()
                    .getAttributes();
            if (val) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            } else {
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    @Override
    public void seekVideo(int position) {
        // No seek without a player or while the ad view shows; a video paused before background
        // also ignores seeks.
        if (mVideoView.getMediaPlayer() != null && !isAdViewShowing) {
            if (!mVideoView.isPlaying() && isPausedFormalVideoOnPause) {
                return; // 切后台前已暂停时不响应进度控制
            }
            Log.i("BJPlayerView", "BJPlayerView seekVideo " + position);
            BJFileLog.i(BJPlayerView.class,"BJPlayerView","seekVideo " + position );
            // Loading is shown until onSeekComplete dismisses it, and the presenter records the
            // seek target.
            mVideoView.seekTo(position);
            mPlayerPresenter.onSeekTo(position);
            if (mICenterView != null) {
                mICenterView.showLoading(getContext().getString(R.string.bjplayer_play_loading));
            }
        }
    }

    @Override
    public boolean hasNext() {
        // Asks the presenter for the next section.
        return mPlayerPresenter.nextSection() != null;
    }

    @Override
    public boolean isPlaying() {
        // True if either the main or the ad player is playing.
        return mVideoView.isPlaying() || mAdVideoView.isPlaying();
    }

    @Override
    public int getOrientation() {
        return mVideoOrientation;
    }

    @Override
    public void prepareAsync() {

        // When not already in a CDN switch round and reporting is on, a one-shot 20 s timer
        // reports the reason; on a successful DNS reply it switches CDN on the main looper and
        // replays, or cancels itself when no CDN is left.
        Log.i("BJPlayerView", "switch cdn timer start");
        // 20秒后仍未prepared则上报并尝试切换CDN
        if (!mPlayerPresenter.isCDNSwitchRound() && canReport) {
             observableOfSwitchCDNTimer = Observable.interval(20, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).take(1).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PlayerErrorSubscriber<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (observableOfSwitchCDNTimer != null && !observableOfSwitchCDNTimer.isUnsubscribed()) {
                                mPlayerPresenter.onSwitchCDNReasonReport(true, new PlayerInfoLoader.OnDnsRequestCallBack() {
                                    @Override
                                    public void success() {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mPlayerPresenter.switchCDN()) {
                                                    String videoPath = mPlayerPresenter.getSelectedVideoUrl();
                                                    if (videoPath != null) {
                                                        Log.i("BJPlayerView", "switch cdn video path" + videoPath);
                                                        mVideoView.setVideoPath(videoPath);
                                                        playVideo();

                                                    }
                                                    Log.i("BJPlayerView", "time done switch cdn timer unSubscribe");
                                                } else {
                                                    unSubscribeSwitchCDNTimer();
                                                }
                                            }
                                        });

                                    }
                                });
                            }

                        }
                    });
        }
        // Start of the first-play measurement that onPrepared turns into an elapsed time.
        firstLoadingTime = new Date().getTime();
        if (canReport) {
            // The 3 s timer unsubscribes itself, which closes the window onPrepared checks.
            observableOfFirstPlayTimer = Observable.interval(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).take(1).subscribe(new PlayerErrorSubscriber<Long>() {
                @Override
                public void call(Long aLong) {
                    observableOfFirstPlayTimer.unsubscribe();
                }
            });
        }
        // The connectivity receiver follows the watcher flag on each prepare; registering twice is
        // avoided by the null check inside.
        if (!isEnableNetWatcher) {
            unregisterNetReceiver();
        } else {
            registerNetReceiver();
        }

        String path = mPlayerPresenter.getSelectedVideoUrl();
        // An empty URL goes through onError with 3 and 2, so the normal error and CDN retry rules
        // apply.
        if (TextUtils.isEmpty(path)) {    //如果视频源为空
            Log.e("BJPlayerView", "prepareAsync found empty url");
            BJFileLog.i(BJPlayerView.class,"BJPlayerView", "prepareAsync found empty url" );
            onError(null, 3, 2);
        } else {
            VideoItem videoItem = mPlayerPresenter.getVideoItem();

            // The watermark is requested once per video, and only when its position and URL are
            // usable.
            if (!isWaterMarkInited && needShowWaterMark()) {
                showWaterMark(videoItem.waterMark);
            }

            // The tail path is taken only after formal content has played, with content type tail
            // and a tail ad present for the current ad type; anything else plays the main video.
            if (mPlayedVideoContentTypes.contains(VIDEO_CONTENT_TYPE_FORMAL) &&
                    mCurrentVideoContentType == VIDEO_CONTENT_TYPE_TAIL &&
                    (getAdType() == AD_TYPE_VIDEO && hasEndVideo(videoItem) || ((getAdType() == AD_TYPE_IMAGE) && hasTailAdImage(videoItem)))) {
                // A tail video already playing is left alone; otherwise the ad layout is built and
                // the end video loaded with autoplay from the saved ad position.
                if (getAdType() == AD_TYPE_VIDEO && hasEndVideo(videoItem)) {
                    Log.i("BJPlayerView", "prepareAsync:set startEndVideo");
                    BJFileLog.i(BJPlayerView.class,"BJPlayerView","prepareAsync:set startEndVideo");
                    if (mCurrentVideoContentType == VIDEO_CONTENT_TYPE_TAIL
                            && mAdVideoView.isPlaying()) {
                        // 片尾广告视频已在播放
                        return;
                    }
                    isPlayingAd = true;
                    switchToAdView();
                    mAdVideoView.setPlayerType(BJVideoView.PLAYER_TYPE_IJK);
                    mAdPlayerPresenter.loadVideo(mPlayerPresenter.getVideoItem().endVideo, true, getContext(), VIDEO_CONTENT_TYPE_TAIL, adPlayPosition);
                } else if(getAdType() == AD_TYPE_IMAGE && hasTailAdImage(videoItem)) {
                }
            } else {
                Log.i("BJPlayerView", "prepareAsync:set formalVideo pos=" + mCurrentPlayPosition);
                BJFileLog.i(BJPlayerView.class,"BJPlayerView","prepareAsync:set formalVideo pos=" + "mCurrentPlayPosition:"+mCurrentPlayPosition);
                // Formal playback forces the content type and ad flag, restores the main video
                // view and plays from mCurrentPlayPosition.
                mCurrentVideoContentType = VIDEO_CONTENT_TYPE_FORMAL;
                isPlayingAd = false;
                switchToVideoView();

                mVideoView.setVideoPath(path);
                mVideoView.play(mCurrentPlayPosition);     // 从记录的进度开始播放

                if (mICenterView != null) {
                    mICenterView.showLoading(getContext().getString(R.string.bjplayer_play_loading));
                }
            }
            BJFileLog.i(BJPlayerView.class,"BJPlayerView","prepareAsync:set formalVideo pos=" + "mCurrentPlayPosition:"+mCurrentPlayPosition);
        }
    }

    private boolean hasStartVideo(VideoItem videoItem){
        return !(TextUtils.isEmpty(videoItem.startVideo));
    }

    private boolean hasEndVideo(VideoItem videoItem){
        // True when the item has a non-empty endVideo; the item itself must be non-null.
        return !(TextUtils.isEmpty(videoItem.endVideo));
    }

    private boolean hasFrontAdImage(VideoItem videoItem){
        return videoItem != null && videoItem.ad != null && videoItem.ad.start!= null && videoItem.ad.start.length != 0
                && videoItem.ad.start[0] != null && !TextUtils.isEmpty(videoItem.ad.start[0].imageUrl);
    }

    private boolean hasTailAdImage(VideoItem videoItem){
        // Null-safe at every step; true only when the first end-ad entry has a non-empty image
        // URL.
        return videoItem != null && videoItem.ad != null && videoItem.ad.end!= null && videoItem.ad.end.length != 0
                && videoItem.ad.end[0] != null && !TextUtils.isEmpty(videoItem.ad.end[0].imageUrl);
    }

    @Override
    public void start() {
        Log.i("BJPlayerView", "start");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","start");
        // If the ad player took the command nothing else happens; otherwise a main media player
        // must exist.
        if (!controlAdStateIfNeed(START_COMMAND) && mVideoView.getMediaPlayer() != null) {
            Log.i("BJPlayerView", "start mVideoView.start()");
            BJFileLog.i(BJPlayerView.class,"BJPlayerView","start mVideoView.start()");
            int netType = NetUtils.getNetworkType(getContext());
            boolean isLocal = ((PlayerPresenter) mPlayerPresenter).isPlayLocalVideo();

             // Offline non-local playback pauses, shows the error and reports code -1, which no
             // retry list includes.
             if(!isLocal&&netType <=1){
                pause();
                if (mICenterView!= null){
                    mICenterView.showError(-1, getContext().getString(R.string.bjplayer_video_player_error_no_network));
                }
                onError(mVideoView.getMediaPlayer(), -1, 0);
            }else{
                // Starting the main player also restores its view, in case an ad view was showing.
                isPlayingAd = false;
                switchToVideoView();
                mVideoView.start();
                if (mIBottomView != null) {
                    mIBottomView.setIsPlaying(true);
                }
                mPlayerPresenter.onPlay(netType);
            }
        }
    }

    @Override
    public void pause() {
        Log.i("BJPlayerView", "pause");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","pause");
        // The stall timer is cancelled before either player pauses, so pausing is not reported as
        // a stall.
        unSubscribeTimer();
        if (controlAdStateIfNeed(PAUSE_COMMAND)) {

            Log.i("BJPlayerView", "pause ad");
            BJFileLog.i(BJPlayerView.class,"BJPlayerView","pause ad");
        } else {

            mVideoView.pause();
            mPlayerPresenter.onPause();
            if (mIBottomView != null) {
                mIBottomView.setIsPlaying(false);
            }

            if (mOnPlayerViewListener != null) {
                mOnPlayerViewListener.onPause(this);
            }
        }
    }


    @Override
    public void onVideoLoading() {
        if (mICenterView != null) {
            mICenterView.showLoading(getContext().getString(R.string.bjplayer_video_info_init));
        }
    }

    @Override
    public void onVideoLoaded(HttpException e) {
        // On success, metadata and definitions go to the center controller, the title to the top
        // bar, and playback starts with the last network-check setting.
        if (e == null) {
            if (mICenterView != null) {
                mICenterView.dismissLoading();
                mICenterView.onVideoInfoLoaded(mPlayerPresenter.getVideoItem());
                mICenterView.updateDefinition();
            }
            if (mITopView != null) {
                mITopView.setTitle(mPlayerPresenter.getVideoItem().videoInfo.title);
            }
            playVideo(netTypeCheck);
        } else {
            if (mICenterView != null) {
                String message = e.getMessage();
                // Codes below 1000 show a generic failure string instead of the server message;
                // the host receives the exception in every case.
                if (e.getCode() < 1000) {
                    message = getContext().getString(R.string.bjplayer_video_info_init_failed);
                }
                mICenterView.showError(e.getCode(), message);
            }
        }
        if (mOnPlayerViewListener != null) {
            mOnPlayerViewListener.onVideoInfoInitialized(this, e);
        }
    }

    @Override
    public void onSwitchCDN(String url) {
        if (mOnPlayerViewListener != null) {
            mOnPlayerViewListener.onCDNChanged(url);
        }

    }

    @Override
    public void setVideoItem(VideoItem videoItem) {
        mPlayerPresenter.setVideoItem(videoItem);
    }

    @Override
    public void initVideoDefinition() {
        mPlayerPresenter.initVideoDefinition();
    }

    /**
     * Non-null only while registered, which keeps registration and unregistration paired.
     */
    private NetChangeReceiver netChangeReceiver;

    private void registerNetReceiver() {
        // Registers on the view's context for connectivity broadcasts, once.
        if (netChangeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            netChangeReceiver = new NetChangeReceiver();
            getContext().registerReceiver(netChangeReceiver, filter);
        }
    }

    private void unregisterNetReceiver() {
        // Unregisters on the same context and clears the field so a later register works.
        if (netChangeReceiver != null) {
            getContext().unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = true;
        // In landscape the back press is consumed and the player returns to portrait; in portrait
        // it is left to the host.
        if (mVideoOrientation == VIDEO_ORIENTATION_LANDSCAPE) {
            // 全屏时从全屏到竖屏
            switchOrientation();
        } else {
            // 竖屏
            result = false;
        }
        return result;
    }

    @Override
    public int getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void setEnableNetWatcher(boolean enableNetWatcher) {
        // Affects the checks in playVideo and onSeekComplete immediately; the connectivity
        // receiver follows it at the next prepareAsync.
        isEnableNetWatcher = enableNetWatcher;
    }

    @Override
    public void setVideoDefinition(int definition) {
        Log.i("BJPlayerView", "setVideoDefinition " + definition);
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","setVideoDefinition " + definition);
        // The presenter picks the URL for the new definition; the player reloads only when an item
        // is loaded, and mCurrentPlayPosition is not reset here.
        mPlayerPresenter.setVideoDefinition(definition);
        if (mPlayerPresenter.getVideoItem() != null) {
            mVideoView.setVideoPath(mPlayerPresenter.getSelectedVideoUrl());
            Log.i("BJPlayerView", "setVideoDefinition success, will call playVideo()");
            playVideo();
            if (mOnPlayerViewListener != null) {
                mOnPlayerViewListener.onVideoDefinition(this, definition);
            }
        }
    }

    @Override
    public void setVideoRate(int rate) {
        Log.i("BJPlayerView", "setVideoRate " + rate + ", c=" + mPlayerPresenter.getVideoRate());
        BJFileLog.i(BJPlayerView.class,"BJPlayerView","setVideoRate " + rate + ", c=" + mPlayerPresenter.getVideoRate());
        // Choosing the current rate returns early, so the player, presenter and host are not
        // touched.
        if(rate ==mPlayerPresenter.getVideoRate()){
            return;
        }

        // Stored before mapping so setVideoId can reapply it to later videos.
        lastSetVideoRate = rate;
        float r;
        // Same code-to-factor mapping as resetVideoRate, except code 0 explicitly sets 1; e.g. 11
        // gives 1.1f and 21 gives 0.8f.
        switch (rate) {
            case VIDEO_RATE_1_X:
                r = 1;
                break;
            case VIDEO_RATE_1_2_X:
                r = 1.2f;
                break;
            case VIDEO_RATE_1_5_X:
                r = 1.5f;
                break;
            case VIDEO_RATE_1_8_X:
                r = 1.8f;
                break;
            case VIDEO_RATE_2_X:
                r = 2;
                break;
            case VIDEO_RATE_1_1_X:
                r = 1.1f;
                break;
            case VIDEO_RATE_REDUCE_1X:
                r = 0.8f;
                break;
            default:
                r = 1;
                break;
        }
        mVideoView.setVideoRate(r);
        mPlayerPresenter.onSetRate(rate);
            if (mOnPlayerViewListener != null) {
                mOnPlayerViewListener.onSpeedUp(this, r);
            }

    }

    @Override
    public int getVideoRate()
    {
        return mPlayerPresenter.getVideoRate();
    }

    @Override
    public int getVideoDefinition() {
        return mPlayerPresenter.getVideoDefinition();
    }

    @Override
    public VideoItem getVideoItem() {
        return mPlayerPresenter.getVideoItem();
    }

    @Override
    public void onPlaySection(int index) {
        //播放指定课节
        if (mPlayerPresenter.getVideoItem() != null) {
            VideoItem videoItem = mPlayerPresenter.getVideoItem();
            // Out-of-range indexes and empty section lists are ignored.
            if (videoItem.sectionList != null && videoItem.sectionList.length != 0 && index >= 0 && index < videoItem.sectionList.length) {
                SectionItem item = videoItem.sectionList[index];
                // A different section is handed to the host through onPlayCompleted; the view does
                // not load it itself, and the current video's own section is ignored.
                if (item.videoId != videoItem.videoId && mOnPlayerViewListener != null) {
                    mOnPlayerViewListener.onPlayCompleted(this, videoItem, item);
                }
            }
        }
    }

    @Override
    public void hideTopAndBottom() {
        // Hides only the bars and cancels auto-hide; mControllIsShowing and the center view are
        // left as they are.
        mTopView.setVisibility(View.GONE);
        mBottomView.setVisibility(View.GONE);
        //去掉自动隐藏逻辑
        mHandler.removeMessages(InnerHandler.WHAT_AUTO_HIDE_CONTROLLERS);
    }

    @Override
    public void showTopAndBottom() {
        // Not shown while an ad plays; auto-hide is scheduled only while something is playing.
        if (!isPlayingAd) {
            mTopView.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.VISIBLE);
            //当播放视频时，5秒后自动隐藏
            showControllers(!isPlaying());
        }
    }

    @Override
    public boolean isPlayLocalVideo() {
        return mPlayerPresenter.isPlayLocalVideo();
    }
    /**
     * @see #mHeadTailPlayMethod
     */
    public void setHeadTailPlayMethod(int headTailPlayMethod) {
        // Takes effect at the next resetVideoContentTypeStatus, which runs on each setVideoId.
        this.mHeadTailPlayMethod = headTailPlayMethod;
    }

    /**
     * 切换课程时，把视频内容类型恢复到正式内容，并重置相关状态。
     */
    private void resetVideoContentTypeStatus() {
        // Played-set policy: NONE marks head and tail played so they are skipped; ONCE forgets
        // only formal; EVERY clears all. E.g. under ONCE with {FORMAL, HEAD, TAIL}, the next video
        // starts with {HEAD, TAIL} and skips both.
        mCurrentVideoContentType = VIDEO_CONTENT_TYPE_FORMAL;
        if (mHeadTailPlayMethod == HEAD_TAIL_PLAY_NONE) {
            mPlayedVideoContentTypes.remove(VIDEO_CONTENT_TYPE_FORMAL);
            mPlayedVideoContentTypes.add(VIDEO_CONTENT_TYPE_HEAD);
            mPlayedVideoContentTypes.add(VIDEO_CONTENT_TYPE_TAIL);
        } else if (mHeadTailPlayMethod == HEAD_TAIL_PLAY_ONCE) {
            mPlayedVideoContentTypes.remove(VIDEO_CONTENT_TYPE_FORMAL);
        } else if(mHeadTailPlayMethod == HEAD_TAIL_PLAY_EVERY){
            mPlayedVideoContentTypes.clear();
        }
        // 恢复xml中配置的自动播放属性
        mVideoView.setAutoPlay(mOriginAutoPlayConfig);
        // All prepared, tail and pause flags and the ad position return to a fresh state; the old
        // watermark is removed so the next video gets its own.
        isFormalVideoPrepared = false;
        checkedTailLoad = false;

        adPlayPosition = 0;
        isAdPrepared = null;
        isPausedFormalVideoOnPause = false;
        isTailPrepared = null;
        if(ivWatermark!=null){
            removeView(ivWatermark);
        }
        isWaterMarkInited = false;
        resetAdImageStatus();
    }
    private void resetAdImageStatus() {
        // Under NONE the ad-view flag is left as it was; the image-ad timer and presenter are
        // dropped and the mask and ad video view detached.
        if(mHeadTailPlayMethod != HEAD_TAIL_PLAY_NONE) {
            isAdViewShowing = false;
        }

        if (adImagePresenter != null) {
            adImagePresenter.destroyTimer();
            adImagePresenter = null;
        }
        if (adMaskViewLayout != null) {
            // 清除已有的广告
            removeView(adMaskViewLayout);
            adMaskViewLayout = null;
        }
        removeView(mAdVideoView);
    }

    public void enableVolumeGesture(boolean enable){
        // Read at the first scroll of each drag; if only one of volume or brightness is enabled,
        // it handles vertical drags on both halves.
        enableVolumeCtrl = enable;
    }
    public void enableBrightnessGesture(boolean enable){
        enableBrightnessCtrl = enable;
    }
    public void enableSeekGesture(boolean enable){
        enableSeekCtrl = enable;
    }

    public boolean isForbidConfiguration() {
        return forbidConfiguration;
    }

    /**
     *
     * 设置是否禁止横竖屏
     * @param forbidConfiguration
     */
    public void setForbidConfiguration(boolean forbidConfiguration) {
        // Checked first in onConfigurationChanged; switchOrientation still requests the Activity
        // change.
        this.forbidConfiguration = forbidConfiguration;

    }
    public int getAdType() {
        // Read at each ad decision; switchToVideoView uses the current value to choose which ad
        // views to detach, so it should not change while an ad shows.
        return adType;
    }
    public void setAdType(int adType) {
        this.adType = adType;
    }
    public class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Local playback and image ads ignore connectivity changes, and network type 3 is left
            // alone.
            if (((PlayerPresenter) mPlayerPresenter).isPlayLocalVideo())
                return;
            if (getAdType() == BJPlayerView.AD_TYPE_IMAGE) return;

            int type = NetUtils.getNetworkType(context);
            Log.i("BJPlayerView", "NetChangeReceiver netType=" + type);

            if (type == 3) {
                // wifi，不做处理
                return;
            }
            // Types 2 and 4 to 6 pause through the presenter with the no-Wi-Fi warning; types 1
            // and below pause with the no-network error; other types do nothing.
            if (type == 2 || (type >= 4 && type <= 6)) {
                // 非wifi网络
                pauseVideo();
                if (mICenterView != null) {
                    mICenterView.showWarning(context.getString(R.string.bjplayer_play_no_wifi));
                }
                showControllers(true);
            } else if (type <= 1) {
                // 无网络
                pauseVideo();
                if (mICenterView != null) {
                    mICenterView.showError(-1, context.getString(R.string.bjplayer_video_player_error_no_network));
                }
                showControllers(true);
            }
        }
    }
    /**
     * 广告监听
     *
     * @see #onCompletion(IMediaPlayer)
     */
    ADPlayerPresenter.ADPlayListener mAdPlayListener = new ADPlayerPresenter.ADPlayListener() {
        // Ad callbacks from ADPlayerPresenter, which move the content type between head, tail and
        // formal and keep the played set and prepared flags consistent.
        @Override
        public void onAdPlayFinish(int adContentType, boolean error) {
            // Three cases: a finished head hands over to the main video, a finished tail reports
            // completion, and a failed tail load during formal content is just cleaned up; other
            // combinations only reset the ad position.
            adPlayPosition = 0;

            if (mCurrentVideoContentType == VIDEO_CONTENT_TYPE_HEAD && adContentType == VIDEO_CONTENT_TYPE_HEAD) {
                Log.i("BJPlayerView", "onAdPlayFinish head");
                BJFileLog.i(BJPlayerView.class,"BJPlayerView", "onAdPlayFinish head");
                isPlayingAd = false;
                // The prepared flag is copied before it is cleared because the branch below still
                // needs it.
                Boolean tempAdPrepared = isAdPrepared;
                isAdPrepared = null;
                mPlayedVideoContentTypes.add(VIDEO_CONTENT_TYPE_HEAD);
                mCurrentVideoContentType = VIDEO_CONTENT_TYPE_FORMAL;
                stopAdVideoView();
                mIBottomView.setCurrentPosition(0);

                switchToVideoView();
                // 片头出错、非自动播放且片头未prepared时，重新加载正式视频
                if (error && !mOriginAutoPlayConfig && tempAdPrepared != null && !tempAdPrepared) {
                    // Reached only for an error with autoplay off and a head that had not
                    // prepared; the main video is reloaded from scratch.
                    prepareAsync();
                } else {
                    if (error && mICenterView != null) {
                        mICenterView.dismissLoading();
                    } else if (!isFormalVideoPrepared && mICenterView != null) {
                        // 正式视频还未prepared，显示loading
                        mICenterView.showLoading(getContext().getString(R.string.bjplayer_play_loading));
                    }
                    showControllers(false);
                    // Autoplay is forced on, and start now drives the main player because the
                    // content type is already formal.
                    mVideoView.setAutoPlay(true);
                    start();
                }
            } else if (mCurrentVideoContentType == VIDEO_CONTENT_TYPE_TAIL && adContentType == VIDEO_CONTENT_TYPE_TAIL) {
                Log.i("BJPlayerView", "onAdPlayFinish tail");
                BJFileLog.i(BJPlayerView.class,"BJPlayerView","onAdPlayFinish tail");
                isPlayingAd = false;
                isAdPrepared = null;
                isTailPrepared = null;
                checkedTailLoad = false;
                mCurrentVideoContentType = VIDEO_CONTENT_TYPE_FORMAL;
                mPlayedVideoContentTypes.add(VIDEO_CONTENT_TYPE_TAIL);
                stopAdVideoView();
                showControllers(false);
                // isTailPrepared is already null, so this second onCompletion call skips the tail
                // path and notifies the host; e.g. a tail that timed out in playTailWhenLoaded
                // arrives here.
                onCompletion(null);
            } else if (mCurrentVideoContentType == VIDEO_CONTENT_TYPE_FORMAL && isTailPrepared != null && !isTailPrepared && adContentType == VIDEO_CONTENT_TYPE_TAIL) {
                // 片尾加载出错
                mPlayedVideoContentTypes.add(VIDEO_CONTENT_TYPE_TAIL);

                // The tail is marked played, so prepareTailVideo will not try again for this
                // video.
                Log.i("BJPlayerView", "load tail error");
                BJFileLog.i(BJPlayerView.class,"BJPlayerView", "load tail error");
                isPlayingAd = false;
                isAdPrepared = null;
                isTailPrepared = null;
                checkedTailLoad = false;
                stopAdVideoView();
            }
        }

        @Override
        public void onAdWillPlay(int adContentType) {
            // An ad that starts in background or offline during non-local playback is paused at
            // once.
            if (isInBackground) {
                Log.i("BJPlayerView", "onAdWillPlay and in background");
                mAdVideoView.pause();
            }

            //如果没有网络的话，暂停广告视频
            int netType = NetUtils.getNetworkType(getContext());
            boolean isLocal = ((PlayerPresenter) mPlayerPresenter).isPlayLocalVideo();

            if (!isLocal && netType <= 1) {
                mAdVideoView.pause();
            }
            // A head ad hides the loading view and forces controllers hidden.
            if (mCurrentVideoContentType == VIDEO_CONTENT_TYPE_HEAD) {
                //片头的广告
                if (mICenterView != null) {
                    mICenterView.dismissLoading();
                }
                hideControllers(true);
            }
        }

        @Override
        public void onAdPrepared(int adContentType) {
            // A prepared head sets isAdPrepared; with autoplay off on the Android player it is
            // held paused.
            if (mCurrentVideoContentType == VIDEO_CONTENT_TYPE_HEAD) {
                //广告头部prepared
                isAdPrepared = true;
                if (mICenterView != null) {
                    mICenterView.dismissLoading();
                }
                showControllers(true);
                if (!mOriginAutoPlayConfig && mAdVideoView.getPlayerType() == BJVideoView.PLAYER_TYPE_ANDROID) {
                    mAdVideoView.pause();
                }
            } else {
                // 广告尾部prepared
                if (isTailPrepared != null) {
                    // The tail flag turns true only if prepareTailVideo had set it to false, so a
                    // late prepare after a reset does not revive a tail.
                    isTailPrepared = true;
                }
                Log.i("BJPlayerView", "tail video prepared");
                BJFileLog.i(BJPlayerView.class,"BJPlayerView", "tail video prepared");
            }
        }

        //停止广告播放
        private void stopAdVideoView() {
            // Android players are released; other types are paused and closed, with failures only
            // logged.
            try {
                if (mAdVideoView.getPlayerType() == BJVideoView.PLAYER_TYPE_ANDROID) {
                    mAdVideoView.getMediaPlayer().release();
                } else {
                    mAdVideoView.pause();
                    mAdVideoView.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Callbacks from the ad mask layout, used for image ads and for the mask over video ads.
     */
    AdMaskViewLayout.OnAdImageListener adImageListener = new AdMaskViewLayout.OnAdImageListener() {
        @Override
        public void onAdImageJumpToVideo() {
            onAdImageShowComplete();
        }

        @Override
        public void onAdImageShowComplete() {
            // Skipping the ad or reaching its end both finish it here.
            adImagePresenter.destroyTimer();
            //切换到视频UI
            isPlayingAd = false;
            // After a head, formal content plays from the saved position with autoplay on.
            if (mCurrentVideoContentType == VIDEO_CONTENT_TYPE_HEAD) {
                mCurrentVideoContentType = VIDEO_CONTENT_TYPE_FORMAL;
                mPlayedVideoContentTypes.add(VIDEO_CONTENT_TYPE_HEAD);
                mVideoView.setAutoPlay(true);
                switchToVideoView();
                playVideo(mCurrentPlayPosition);
            } else if (mCurrentVideoContentType == VIDEO_CONTENT_TYPE_TAIL) {
                //片尾展示完毕
                mCurrentVideoContentType = VIDEO_CONTENT_TYPE_FORMAL;
                // After a tail, the tail is marked played, the bar reset, and for video ads the ad
                // player closed and its flags cleared; controllers then stay visible.
                mPlayedVideoContentTypes.add(VIDEO_CONTENT_TYPE_TAIL);
                isTailPrepared = null;
                if (mIBottomView != null) {
                    mIBottomView.setIsPlaying(false);
                    mIBottomView.setCurrentPosition(0);
                }

                switchToVideoView();
                if (getAdType() == AD_TYPE_VIDEO) {
                    // 只有在广告是video类型的时候关闭广告播放器
                    try {
                        mAdVideoView.pause();
                        mAdVideoView.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isAdPrepared = null;
                    checkedTailLoad = false;
                }
                showControllers(true);
            }
        }

        @Override
        public void onAdImageLoadFailed(String errorMsg) {

            // A failed ad load only ends the ad state and brings controllers back.
            Toast.makeText(getContext(), "广告加载失败", Toast.LENGTH_SHORT).show();
            isPlayingAd = false;
            showControllers(true);
        }

        @Override
        public void onAdImageLoadSuccess() {
            // A loaded image starts the countdown, hides controllers and reports an impression
            // with flag 0.
            adImagePresenter.startTimer();
            isPlayingAd = true;
            hideControllers(true);
            adImagePresenter.haboReport(mCurrentVideoContentType, 0, getVideoItem());
        }

        @Override
        public void onAdImageClicked(String strUrl) {
            // Clicks report with flag 1 and open the URL with ACTION_VIEW; failing to start an
            // activity shows a toast.
            if (!TextUtils.isEmpty(strUrl)) {
                adImagePresenter.haboReport(mCurrentVideoContentType, 1, getVideoItem());
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(strUrl);
                    intent.setData(content_url);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "无法打开浏览器", Toast.LENGTH_SHORT).show();
                }

            }
        }

        @Override
        public void onAdImageBackPressed() {
        }
    };

    /**
     * Set before playback so onPrepared picks the right id for the mark point request.
     */
    public void setVideoType(String videoType) { this.videoType = videoType;}

    public void setRoomId(long roomId){_roomId = String.valueOf(roomId);}

    private void hideControllers(boolean clickable) {
        // With clickable false, a center view that handles the back touch keeps the controllers
        // shown; true hides them unconditionally.
        if (mICenterView != null && mICenterView.onBackTouch() && !clickable) {
            // 非强制隐藏时，如果mICenterView处理了回退事件就跳过
            return;
        }

        mTopView.setVisibility(GONE);
        mBottomView.setVisibility(GONE);
        if (mICenterView != null) {
            mICenterView.onHide();
        }
        mControllIsShowing = false;

        // Cancels any pending auto-hide so it cannot fire later.
        mHandler.removeMessages(InnerHandler.WHAT_AUTO_HIDE_CONTROLLERS);

    }

    private void showControllers(boolean cleanDelay) {
        // 播放广告时不显示控制器
        if (isPlayingAd) {
            // Controllers never appear over an ad.
            return;
        }

        mTopView.setVisibility(View.VISIBLE);
        mBottomView.setVisibility(View.VISIBLE);
        if (mICenterView != null) {
            mICenterView.onShow();
        }
        mControllIsShowing = true;

        mHandler.removeMessages(InnerHandler.WHAT_AUTO_HIDE_CONTROLLERS);
        // cleanDelay true keeps controllers visible; false schedules the 5 s auto-hide.
        if (!cleanDelay)
            mHandler.sendMsgHideControllers();
    }

    /**
     * @param percent
     */
    private void onProgressSlide(float percent) {
        // percent is the fraction of the width dragged since the gesture began, negative to the
        // left; the step is capped at 100 units of getCurrentPosition.
        long position = getCurrentPosition();
        long duration = getDuration() + 1;
        // E.g. position 30000, duration 60000: duration+1 is 60001, deltaMax min(100, 30001) =
        // 100, and a half-width drag right gives delta 50, target 30050.
        long deltaMax = Math.min(100, duration - position);
        long delta = (long) (deltaMax * percent);

        long newPosition = delta + position;

        System.out.println("slide " + percent + " " + position + " " + newPosition + "  " + duration + " " + delta);

        // Targets past the end are clamped to the end; at or below 0 the target becomes 0 and the
        // shown delta becomes minus the current position.
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            delta = -position;
        }
        int showDelta = (int) delta;
        // Only stored here; the seek happens on ACTION_UP via the handler.
        mProgressSlideNewPosition = newPosition;
        if (showDelta != 0 && mICenterView != null) {
            mICenterView.showProgressSlide(showDelta);
        }
    }

    /**
     * @param percent
     */
    private void onBrightnessSlide(float percent) {
        // The baseline is read once per drag from the window; values at or below 0 start at 0.5,
        // very small positive values at 0.01.
        if (brightness < 0) {
            brightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f) {
                brightness = 0.50f;
            } else if (brightness < 0.01f) {
                brightness = 0.01f;
            }
        }
        WindowManager.LayoutParams lpa = ((Activity) getContext()).getWindow().getAttributes();
        // New brightness is baseline plus drag fraction, clamped to 0.01..1; e.g. 0.5 plus 0.3
        // gives 0.8, shown as 80. The context must be an Activity.
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        if (mICenterView != null) {
            mICenterView.showBrightnessSlide((int) (lpa.screenBrightness * 100));
        }
        ((Activity) getContext()).getWindow().setAttributes(lpa);
    }

    /**
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        // The baseline volume is read once per drag; negative readings count as 0.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
        }
        // Controllers are forced hidden so the volume indicator is not covered.
        hideControllers(true);

        // Index is maxVolume times the fraction plus baseline, clamped; e.g. max 15, baseline 5,
        // drag 0.4 gives 6 + 5 = 11.
        int index = (int) (mMaxVolume * percent) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        if (mICenterView != null) {
            mICenterView.showVolumeSlide(index, mMaxVolume);
        }
    }

    /**
     * Decides each drag's role at its first scroll: horizontal seeks, vertical adjusts volume on
     * the right half or brightness on the left.
     */
    private class PlayerGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        /**
         * Set by onDown so the next scroll re-decides the drag role.
         */
        private boolean firstTouch;
        private boolean volumeControl;
        private boolean toSeek;

        @Override
        public boolean onDown(MotionEvent e) {
            firstTouch = true;
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        /**
         * Taps toggle controllers outside ads and are always consumed.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isPlayingAd) {
                if (mControllIsShowing) {
                    hideControllers(false);
                } else {
                    showControllers(false);
                }
                return true;
            } else {
                return true;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Offsets run from the gesture start, not the last step, so each slide call gets the
            // cumulative drag; y is positive for an upward drag.
            float mOldX = e1.getX(), mOldY = e1.getY();
            float y = mOldY - e2.getY();
            float x = mOldX - e2.getX();

            if (firstTouch) {
                // The direction comes from the first scroll step only; a tie counts as horizontal.
                toSeek = Math.abs(distanceX) >= Math.abs(distanceY);
                volumeControl = mOldX > mVideoView.getWidth() * 0.5f;

                if (enableVolumeCtrl && !enableBrightnessCtrl) {
                    volumeControl = true;
                } else if(!enableVolumeCtrl && enableBrightnessCtrl ){
                    volumeControl = false;
                }
                firstTouch = false;
            }

            // Horizontal drags are ignored during ads or when seek gestures are off, and moving
            // right gives a positive fraction.
            if (toSeek) {
                if (!isPlayingAd && !isAdViewShowing && enableSeekCtrl ) {
                    onProgressSlide(-x / mVideoView.getWidth());
                }
            } else {
                if (mICenterView != null) {
                    mICenterView.onHide();
                }

                // Vertical drags hide the center overlay and pass the fraction of the view height
                // to volume or brightness.
                float percent = y / mVideoView.getHeight();
                if (volumeControl) {
                    if (enableVolumeCtrl) {
                        onVolumeSlide(percent);
                    }
                } else {
                    if (enableBrightnessCtrl) {
                        onBrightnessSlide(percent);
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Holds the view through a WeakReference so queued messages do not keep it alive; messages
     * arriving after it is collected are dropped.
     */
    private static class InnerHandler extends Handler {
        private final static int WHAT_PROGRESS_SLIDE_POSITION = 0,
                WHAT_AUTO_HIDE_CONTROLLERS = 1;

        private WeakReference<BJPlayerView> playerView;

        private InnerHandler(BJPlayerView playerView) {
            this.playerView = new WeakReference<>(playerView);
        }

        /**
         * The position travels in arg1, so it is cast to int.
         */
        protected void sendMsgProgressSlide(long slidePosition) {
            Message msg = obtainMessage();
            msg.what = WHAT_PROGRESS_SLIDE_POSITION;
            msg.arg1 = (int) slidePosition;
            sendMessage(msg);
        }

        /**
         * Any pending hide is replaced, so the 5 s countdown restarts from now.
         */
        protected void sendMsgHideControllers() {
            removeMessages(WHAT_AUTO_HIDE_CONTROLLERS);
            sendEmptyMessageDelayed(WHAT_AUTO_HIDE_CONTROLLERS, 5 * 1000);
        }

        @Override
        public void handleMessage(Message msg) {
            // A non-negative slide target is sought; either way the pending slide is cleared.
            if (playerView.get() != null) {
                switch (msg.what) {
                    case WHAT_PROGRESS_SLIDE_POSITION:
                        if (msg.arg1 >= 0) {
                            playerView.get().seekVideo(msg.arg1);
                        }
                        playerView.get().mProgressSlideNewPosition = -1;
                        break;
                    case WHAT_AUTO_HIDE_CONTROLLERS:
                        playerView.get().mControllIsShowing = false;
                        playerView.get().hideControllers(true);
                        break;
                }
            }
        }
    }

    /**
     * 当前正在播放的视频内容类型（正式内容、片头、片尾）
     *
     * @return mCurrentVideoContentType
     */
    public int getCurrentVideoContentType() {
        // Lets the host tell whether head, tail or main content is current.
        return mCurrentVideoContentType;
    }

    /**
     * 用于网络流量统计，返回本应用累计接收的字节数
     */
    private long getTotalRxBytes() {
        // Reads per-uid received bytes; an unsupported counter or failure yields 0, so when both
        // snapshots fall back the speed log shows 0 KB.
        long uidRxBytes;
        try {
            uidRxBytes = TrafficStats.getUidRxBytes(getContext().getApplicationInfo().uid);
            if (uidRxBytes == TrafficStats.UNSUPPORTED) {
                Log.w("BJPlayerView", "getTotalRxBytes unsupported !");
                BJFileLog.w(BJPlayerView.class,"BJPlayerView","getTotalRxBytes unsupported !");
                uidRxBytes = 0;
            }
        } catch (Exception e) {
            Log.e("BJPlayerView", "getTotalRxBytes error !");
            BJFileLog.e(BJPlayerView.class,"BJPlayerView","getTotalRxBytes error !");
            uidRxBytes = 0;
        }

        return uidRxBytes;
    }

    /**
     * 尝试播放片尾视频
     */
    private void tryToPlayTail() {
        // Marks the tail as current content, then starts polling after 500 ms; with 10 further
        // polls 200 ms apart the wait is at most about 2500 ms.
        Log.i("BJPlayerView", "BJPlayerView tryToPlayTail");
        BJFileLog.i(BJPlayerView.class,"BJPlayerView", "tryToPlayTail");
        mCurrentVideoContentType = VIDEO_CONTENT_TYPE_TAIL;

        // 先确定tail是否loaded
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playTailWhenLoaded(10);       // 总共最多等待约2.5s
            }
        }, 500);
    }

    private void playTailWhenLoaded(final int remainingWaits) {
        // The wait ends quietly when the tail state was reset in the meantime.
        if (isTailPrepared == null || mCurrentVideoContentType != VIDEO_CONTENT_TYPE_TAIL) {
            // Returns without doing anything when the tail flag or content type was reset during
            // the wait.
            return;
        }
        // A tail that is still loading is polled again with one wait fewer; e.g. 10, 9, ... down
        // to 0.
        if (!isTailPrepared && remainingWaits > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playTailWhenLoaded(remainingWaits - 1);
                }
            }, 200);
            return;
        }

        // A prepared tail swaps in the ad layout, starts the ad player and hides controllers.
        if (isTailPrepared) {
            Log.i("BJPlayerView", "BJPlayerView tryToPlayTail can play tail");
            BJFileLog.i(BJPlayerView.class,"BJPlayerView", "tryToPlayTail can play tail");
            isPlayingAd = true;
            switchToAdView();
            mAdVideoView.start();
            hideControllers(true);
        } else {

            Log.i("BJPlayerView", "BJPlayerView tryToPlayTail finish tail");
            BJFileLog.i(BJPlayerView.class,"BJPlayerView", "tryToPlayTail finish tail");
            // A tail not ready after all waits finishes without error, which completes the main
            // video.
            mAdPlayListener.onAdPlayFinish(VIDEO_CONTENT_TYPE_TAIL, false);
        }
    }

    /**
     * 加载片尾视频
     */
    private void prepareTailVideo() {
        // Set before the async step so later ticks do not schedule a second load.
        checkedTailLoad = true;
        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
            @Override
            public void runInMain() {
                VideoItem videoItem = mPlayerPresenter.getVideoItem();
                // Loads only when an item exists, the tail has not played and endVideo is not
                // blank.
                if (videoItem != null
                        && !mPlayedVideoContentTypes.contains(VIDEO_CONTENT_TYPE_TAIL)
                        && videoItem.endVideo != null
                        && videoItem.endVideo.trim().length() > 0
                      ) {
                    // False marks the tail as loading so onCompletion waits for it and
                    // onAdPrepared may flip it to true.
                    isTailPrepared = false;
                    Log.i("BJPlayerView", "loadTailVideo tail video");
                    BJFileLog.i(BJPlayerView.class,"BJPlayerView", "loadTailVideo tail video");
                    String strTail = mPlayerPresenter.getVideoItem().endVideo;
                    mAdVideoView.setPlayerType(BJVideoView.PLAYER_TYPE_IJK);
                    // Loaded without autoplay from the saved ad position; playback waits for
                    // tryToPlayTail.
                    mAdPlayerPresenter.loadVideo(strTail, false, BJPlayerView.this.getContext(), VIDEO_CONTENT_TYPE_TAIL, adPlayPosition);
                }
            }
        });
    }

    /**
     * 休眠，忽略中断
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }



    /**
     * 切换到广告视图
     */
    private void switchToAdView() {
        // 广告视图下不显示水印
        if (ivWatermark != null && ivWatermark.getVisibility() == VISIBLE) {
            ivWatermark.setVisibility(GONE);
        }

        // Builds the ad UI only when it is not already showing. For video ads, with children [bg,
        // video, center, top, bottom], adding at 1 and 3 then removing the video gives [bg,
        // adVideo, mask, center, top, bottom]; image ads put only the mask at 1.
        if (!isAdViewShowing ) {
            //初始化广告UI
            adMaskViewLayout = new AdMaskViewLayout(getContext());
            adMaskViewLayout.setOnAdImageLoadListener(adImageListener);
            adImagePresenter = new AdImagePresenter(getContext(), adMaskViewLayout, getVideoItem());
            adImagePresenter.setAdHeadOrTail(mCurrentVideoContentType);
            adImagePresenter.setAdType(getAdType());
            adMaskViewLayout.setAdImagePresenter(adImagePresenter);
            adMaskViewLayout.updateAdMask();

            if (getAdType() == AD_TYPE_VIDEO) {
                addView(mAdVideoView, 1);       // 添加视频广告
                addView(adMaskViewLayout, 3);
            } else if (getAdType() == AD_TYPE_IMAGE) {
                addView(adMaskViewLayout, 1);
            }

            removeView(mVideoView);
            isAdViewShowing = true;
        }
    }

    /**
     * 切换回正式视频视图
     */
    private void switchToVideoView() {
        // 切回正式内容后，显示水印
        if (ivWatermark != null && ivWatermark.getVisibility() != VISIBLE) {
            ivWatermark.setVisibility(VISIBLE);
        }
        // Puts the main video back at index 1 and detaches the ad views that the current ad type
        // added.
        if (isAdViewShowing) {
            addView(mVideoView, 1);
            if (getAdType() == AD_TYPE_VIDEO) {
                removeView(mAdVideoView);
                removeView(adMaskViewLayout);
            } else if (getAdType() == AD_TYPE_IMAGE) {
                removeView(adMaskViewLayout);
            }
            isAdViewShowing = false;
        }
        // Also re-adds the main video when it is missing while the ad flag is false.
        if (!isVideoViewInLayout()) {
            addView(mVideoView, 1);
        }
    }

    /**
     * @return 正式视频的videoView是否已添加到本布局中
     */
    private boolean isVideoViewInLayout() {
        // Linear scan of direct children for the main video view.
        boolean result = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == mVideoView) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean needShowWaterMark() {
        VideoItem videoItem = mPlayerPresenter.getVideoItem();
        // Requires a non-empty position other than "0" and a non-empty image URL.
        return videoItem != null
                && videoItem.waterMark != null
                && !TextUtils.isEmpty(videoItem.waterMark.pos)
                && !"0".equals(videoItem.waterMark.pos)
                && !TextUtils.isEmpty(videoItem.waterMark.url);
    }

    public void showWaterMark(VideoItem.WaterMark waterMark) {
        // Picasso's synchronous get runs on an io thread to learn the image size; a failed load
        // yields null, nothing is attached, and isWaterMarkInited stays false so prepareAsync can
        // retry.
        Observable.timer(0, TimeUnit.SECONDS).map(new Func1<Long, Bitmap>() {
            @Override
            public Bitmap call(Long aLong) {
                Bitmap bmp = null;
                try {
                    bmp = Picasso.with(getContext()).load(waterMark.url).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bmp;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new PlayerErrorSubscriber<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null) {
                    showWaterMarkInternal(waterMark, bitmap.getWidth(), bitmap.getHeight());
                }
            }
        });
    }

    private void showWaterMarkInternal(VideoItem.WaterMark waterMark, int bmpWidth, int bmpHeight) {
        // 水印最大尺寸为播放窗口的九分之一

        int playerViewWidth = Utils.px2dip(getContext(), getWidth());
        // Player size in dp; the watermark is at most one ninth of it in each direction.
        int playerViewHeight = Utils.px2dip(getContext(), getHeight());

        // E.g. a 360x203 dp player and a 100x50 bitmap give 40x22 dp.
        int dpWidth = Math.min(bmpWidth, (playerViewWidth / 9));
        int dpHeight = Math.min(bmpHeight, (playerViewHeight / 9));

        if (playerViewHeight > 0 && playerViewWidth > 0) {
            if (dpWidth > playerViewWidth / 9) {
                dpWidth = playerViewWidth / 9;
            }
            if (dpHeight > playerViewHeight / 9) {
                dpHeight = playerViewHeight / 9;
            }
        }
        ivWatermark = new ImageView(getContext());

        FrameLayout.LayoutParams lpWatermark = new FrameLayout.LayoutParams(
                Utils.dip2px(getContext(), dpWidth),
                Utils.dip2px(getContext(), dpHeight));

        // The margin is 1/32 of the player width in dp; e.g. 360 dp gives 11 dp.
        int margin = (int) ((float) playerViewWidth / 32f); // 边距为播放器宽度的1/32
        switch (waterMark.pos) {
            case "1":// 左上
                lpWatermark.setMargins(Utils.dip2px(getContext(), margin), Utils.dip2px(getContext(), margin), 0, 0);
                lpWatermark.gravity = Gravity.START | Gravity.TOP;
                break;
            case "2":// 右上
                lpWatermark.setMargins(0, Utils.dip2px(getContext(), margin), Utils.dip2px(getContext(), margin), 0);
                lpWatermark.gravity = Gravity.END | Gravity.TOP;
                break;
            case "3":// 右下
                lpWatermark.setMargins(0, 0, Utils.dip2px(getContext(), margin), Utils.dip2px(getContext(), margin));
                lpWatermark.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case "4":// 左下
                lpWatermark.setMargins(Utils.dip2px(getContext(), margin), 0, 0, Utils.dip2px(getContext(), margin));
                lpWatermark.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            // Any position other than "1" to "4" returns before attaching, so no watermark appears
            // and the init flag stays false.
            default:    //未知位置不显示水印
                return;
        }

        ivWatermark.setLayoutParams(lpWatermark);
        Picasso.with(getContext()).load(waterMark.url).into(ivWatermark);

        //让水印处于第2层
        addView(ivWatermark, 2);
        isWaterMarkInited = true;
        if (isAdViewShowing) {
            ivWatermark.setVisibility(View.GONE);
        } else {
            ivWatermark.setVisibility(View.VISIBLE);
        }
    }


    public void setUserOrigin(int origin) {
        mPlayerPresenter.setCurUserOrigin(origin);
    }

    private String getUAString(Context context) {
        // Builds brand and model, "-android-", the OS release, "|", package name and version, "|",
        // then the player tag and version; if the package lookup fails the string stops after the
        // first "|".
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append(android.os.Build.BRAND);
            buffer.append(android.os.Build.MODEL);
            buffer.append("-android-");
            buffer.append(android.os.Build.VERSION.RELEASE);
            buffer.append("|");
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            buffer.append(pInfo.packageName);
            buffer.append(pInfo.versionName);
            buffer.append("|");
            buffer.append("BJVideoPlayer");
            buffer.append("1.4.4.7");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
