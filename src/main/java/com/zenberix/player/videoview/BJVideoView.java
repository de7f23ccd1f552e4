/*
 * Hosts a video surface inside a FrameLayout and drives one of three player back ends, chosen by
 * an integer type, through the MediaController.MediaPlayerControl methods. play() swaps in a fresh
 * render view and sends an init request to a private looper thread. That thread has the player
 * proxy created and wired to internal listeners through DispatchAsync, then starts playback from
 * the requested position once a surface is ready. Each internal listener re-dispatches its event
 * through DispatchAsync to the matching public listener set with the chained on... methods. The
 * player thread must exist before play() or seekTo() do anything; it starts when the view is
 * attached or when initPlayerThread() is called, and is stopped by onDestroy() or
 * releasePlayerThread().
 */
package com.zenberix.player.videoview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.zenberix.player.BJFileLog;
import com.zenberix.player.R;
import com.zenberix.player.mediaplayer.AndroidMediaPlayer;
import com.zenberix.player.mediaplayer.IJKMediaPlayer;
import com.zenberix.player.mediaplayer.IMediaPlayer;
import com.zenberix.player.mediaplayer.MediaPlayerProxy;
import com.zenberix.player.utils.DispatchAsync;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Control methods such as start, pause and the getters act on mMediaPlayer directly, and do
 * nothing or return 0 or false until the first init request has produced a player.
 */
public class BJVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    /**
     * Values for mPlayerType. createPlayer treats any value other than the cloud and IJK types as
     * the Android player, and setRenderView builds a SurfaceRenderView for every type except the
     * cloud one.
     */
    public static final int PLAYER_TYPE_BJ_CLOUD = 0;
    public static final int PLAYER_TYPE_ANDROID = 1;
    public static final int PLAYER_TYPE_IJK = 2;

    private String TAG = "BJVideoView";

    private Context context;
    /**
     * Created in the constructor with no Looper argument, so it posts to the looper of the thread
     * that built the view; postResizeVideoRequest uses it for view updates.
     */
    private Handler handler;
    /**
     * Replaced on every init request; play() releases the previous proxy first.
     */
    private MediaPlayerProxy mMediaPlayer;//自定义播放器的代理类

    /**
     * Recreated and set on each init request by the thread that calls play(). Only the IJK start
     * path reads it back; the other types take the position from the message argument.
     */
    private ThreadLocal<Integer> historyLocal;

    private String mVideoPath;//播放器的地址

    private int mPlayerType = PLAYER_TYPE_BJ_CLOUD;//0:bjcloudplayer;1:androidMediaPlayer;2:ijkPlayer
    /**
     * Stays 0 unless the layout attribute or setAspectRatio supplies a value. It is passed to
     * MeasureHelper and to each new SurfaceRenderView.
     */
    private int mAspectRatio;//播放器的长宽比

    private SurfaceView mVideoView;
    private MeasureHelper mMeasureHelper;//辅助测量的类，根据长宽比
    private PlayerThread mPlayerThread;

    private boolean mCanPause = true;
    private boolean mCanSeekBackward = true;
    private boolean mCanSeekForward = true;
    /**
     * A concurrent deque, so createPlayer can append while releaseCreatedMediaPlayers drains it
     * from another call.
     */
    private LinkedBlockingDeque<IMediaPlayer> createdMediaPlayers = new LinkedBlockingDeque<IMediaPlayer>();
    /**
     * Atomic because the will-play callback reads it on whatever thread the player reports from,
     * while the setter writes it from the caller's thread.
     */
    private AtomicBoolean mAutoPlay = new AtomicBoolean(false);
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnBufferingBlockListener mOnBufferingBlockListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IMediaPlayer.OnDecodeListener mOnDecodeListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnCatonListener mOnCatonListener;
    private IMediaPlayer.OnUpdatePlayPositionListener mOnUpdatePlayPositionListener;
    private IMediaPlayer.OnWillPlayListener mOnWillPlayListener;

    /**
     * Lists the six IRenderView aspect modes in one place.
     */
    private static final int[] s_allAspectRatio = {
            IRenderView.AR_ASPECT_FIT_PARENT,
            IRenderView.AR_ASPECT_FILL_PARENT,
            IRenderView.AR_ASPECT_WRAP_CONTENT,
            IRenderView.AR_MATCH_PARENT,
            IRenderView.AR_16_9_FIT_PARENT,
            IRenderView.AR_4_3_FIT_PARENT
    };

    public BJVideoView(Context context) {
        this(context, null);
    }

    public BJVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each attribute is read only when hasValue reports it, so the fallbacks passed to getInt and
     * getBoolean are not what an absent attribute yields. An absent aspect_ratio leaves
     * mAspectRatio at 0, not 4.
     */
    public BJVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BJVideoView, 0, 0);
        if (typedArray.hasValue(R.styleable.BJVideoView_aspect_ratio)) {
            mAspectRatio = typedArray.getInt(R.styleable.BJVideoView_aspect_ratio, 4);
        }
        if (typedArray.hasValue(R.styleable.BJVideoView_player_type)) {
            mPlayerType = typedArray.getInt(R.styleable.BJVideoView_player_type, PLAYER_TYPE_BJ_CLOUD);
        }

        if (typedArray.hasValue(R.styleable.BJVideoView_auto_play)) {
            mAutoPlay.set(typedArray.getBoolean(R.styleable.BJVideoView_auto_play, false));
        }
        // Recycled once all three reads are done; no value is taken from the TypedArray after
        // this.
        typedArray.recycle();

        mMeasureHelper = new MeasureHelper(this);
        mMeasureHelper.setAspectRatio(mAspectRatio);

        handler = new Handler();
    }

    /**
     * Changing the type affects only the next play(), because setRenderView and createPlayer read
     * it at that point; a player that is already running keeps its type.
     */
    public void setPlayerType(int playerType) {
        if (playerType != mPlayerType) {
            mPlayerType = playerType;
        }
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    public IMediaPlayer getMediaPlayer() {
        return this.mMediaPlayer;
    }

    public MeasureHelper getMeasureHelper() {
        return this.mMeasureHelper;
    }

    public void setVideoPath(String videoPath) {
        this.mVideoPath = videoPath;
    }


    /**
     * Updates the stored value and the measure helper. A render view that has already been added
     * keeps its own ratio until the next play() builds a new one.
     */
    public void setAspectRatio(int aspectRatio) {
        this.mAspectRatio = aspectRatio;
        mMeasureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    public int getAspectRatio() {
        return mAspectRatio;
    }

    public void setVideoRotation(int videoRotationDegree) {
        mMeasureHelper.setVideoRotation(videoRotationDegree);
        requestLayout();
    }

    /**
     * 设置播放速率
     */
    public void setVideoRate(float videoRate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeedUp(videoRate);
        }

    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        mMeasureHelper.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    public void setAutoPlay(boolean autoPlay){
        mAutoPlay.set(autoPlay);
    }

    public boolean getAutoPlay(){
        return mAutoPlay.get();
    }
    /**
     * 通过传入历史记录点进行视频的播放
     *
     * @param historyPosition
     */
    public void play(int historyPosition) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
            }
        }
        setRenderView();
        Log.d(TAG, "play " + historyPosition);
        BJFileLog.d(BJVideoView.class, TAG, "play " + historyPosition);
        // mPlayerThread is null before the view is attached and after releasePlayerThread().
        if (mPlayerThread != null) {
            mPlayerThread.sendMessageInitPlayer(historyPosition);
        }
    }

    public void play(){
        play(0);
    }

    /**
     * startPlay()后会创建新的MediaPlayer，但是当长时间没有调用release()的时候，MediaPlayer就会泄漏
     * 所以当大量重复调用startPlay()的时候，就需要主动管理MediaPlayer的release()，在合适的时候，就需要将所有创建的im_calss都release掉
     */
    public void releaseCreatedMediaPlayers() {
        Log.d(TAG, "will release " + createdMediaPlayers.size() + " created IJKMediaPlayer or AndroidMediaPlayer");
        BJFileLog.d(BJVideoView.class, TAG, "will release " + createdMediaPlayers.size() + " created IJKMediaPlayer or AndroidMediaPlayer");
        // poll returns null once the deque is empty, and that null is the only exit from the loop;
        // a player offered during the drain is released too.
        do {
            IMediaPlayer imp = createdMediaPlayers.poll();
            if (imp != null) {
                try {
                    imp.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        } while (true);
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getDuration() {
        // The proxy's duration is narrowed to int; with no player the result is 0.
        return mMediaPlayer != null ? (int) mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer != null ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        // Requires an existing player and thread at call time. The seek is queued behind any
        // pending init request and applies to whichever player exists when the message runs.
        if (mMediaPlayer != null && mPlayerThread != null) {
            mPlayerThread.sendMessageSeekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * Returns 0 in every case.
     */
    @Override
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {

        }
        return 0;
    }

    /**
     * The three can... flags are only reported to a MediaController; start, pause and seekTo do
     * not check them.
     */
    public void setCanPause(boolean canPause) {
        mCanPause = canPause;
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    public void setCanSeekBackward(boolean canSeekBackward) {
        mCanSeekBackward = canSeekBackward;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBackward;
    }

    public void setCanSeekForward(boolean canSeekForward) {
        mCanSeekForward = canSeekForward;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * Runs in this order: the proxy's onDestroy, a quit request, draining the created players,
     * then stopping the file log. Unlike releasePlayerThread it keeps the mPlayerThread reference,
     * so a later initPlayerThread() does not start a new thread.
     */
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.onDestroy();
        }
        if (mPlayerThread != null) {
            mPlayerThread.sendMessageQuit();
        }
        releaseCreatedMediaPlayers();
        BJFileLog.stop();
    }

    /**
     * 这行代码应该在外部被调用
     */
    public void releasePlayerThread() {
        Log.i(TAG, "releasePlayerThread");
        if (mPlayerThread != null) {
            mPlayerThread.sendMessageQuit();
        }
        mPlayerThread = null;
    }

    /**
     * For the non-cloud types a new SurfaceRenderView replaces the old view. For the cloud type no
     * view is created: a view already held is removed and added again, and with none the method
     * returns without adding anything.
     */
    private void setRenderView() {
        if (mVideoView != null) {
            removeView(mVideoView);
        }

        if (mPlayerType != PLAYER_TYPE_BJ_CLOUD) {
            mVideoView = new SurfaceRenderView(getContext());
            ((IRenderView) mVideoView).setAspectRatio(mAspectRatio);
        }

        if (mVideoView == null) {
            return;
        }
        // Places this surface above other media surfaces in the window, while it stays behind the
        // window itself.
        mVideoView.setZOrderMediaOverlay(true);

        // Uses WRAP_CONTENT with centre gravity, so the render view's own measuring decides its
        // size, centred in this layout.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mVideoView, params);
    }

    public void initPlayerThread() {
        // Does nothing while a thread reference is held, so repeated attaches do not start more
        // threads.
        if (mPlayerThread == null) {
            mPlayerThread = new PlayerThread();
            mPlayerThread.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initPlayerThread();
    }

    /**
     * Adds nothing to the superclass; the thread and player stay alive until onDestroy() or
     * releasePlayerThread().
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Stops the current player without releasing it or the thread. Exceptions are printed.
     */
    public void close() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each on... setter stores one listener, replacing any earlier one, and returns this for
     * chaining. The internal listeners read these fields only when their dispatched runnable runs,
     * so null at that moment drops the event.
     */
    public final BJVideoView onPrepared(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
        return this;
    }


    public final BJVideoView onCompletion(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
        return this;
    }

    public final BJVideoView onBufferingUpdate(IMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
        return this;
    }

    public final BJVideoView onBufferingBlock(IMediaPlayer.OnBufferingBlockListener listener) {
        mOnBufferingBlockListener = listener;
        return this;
    }

    public final BJVideoView onSeekComplete(IMediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
        return this;
    }

    public final BJVideoView onVideoSizeChanged(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
        return this;
    }

    public final BJVideoView onError(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
        return this;
    }

    public final BJVideoView onInfo(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
        return this;
    }

    public final BJVideoView onCaton(IMediaPlayer.OnCatonListener onCatonListener) {
        mOnCatonListener = onCatonListener;
        return this;
    }

    public final BJVideoView onUpdatePlayPosition(IMediaPlayer.OnUpdatePlayPositionListener onUpdatePlayPositionListener) {
        mOnUpdatePlayPositionListener = onUpdatePlayPositionListener;
        return this;
    }

    public final BJVideoView onWillPlay(IMediaPlayer.OnWillPlayListener onWillPlayListener) {
        mOnWillPlayListener = onWillPlayListener;
        return this;
    }

    /**
     * Requests a resize first, then forwards the prepared event to the public listener through
     * DispatchAsync.
     */
    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final IMediaPlayer mp) {
            postResizeVideoRequest(mp);
            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mp);
                    }
                }
            });
        }
    };

    /**
     * IJK gets an IJKMediaPlayer, and every other non-cloud value, for example 5, gets an
     * AndroidMediaPlayer; both are queued for releaseCreatedMediaPlayers. For the cloud type the
     * proxy receives null and nothing is queued.
     */
    private MediaPlayerProxy createPlayer() {
        IMediaPlayer iMediaPlayer = null;
        if (mPlayerType != PLAYER_TYPE_BJ_CLOUD) {
            if (mPlayerType == PLAYER_TYPE_IJK) {
                iMediaPlayer = new IJKMediaPlayer(context);
                createdMediaPlayers.offer(iMediaPlayer);
            } else {
                iMediaPlayer = new AndroidMediaPlayer();
                createdMediaPlayers.offer(iMediaPlayer);
            }
        }
        return new MediaPlayerProxy(iMediaPlayer);
    }

    /**
     * Acts only for the IJK type and posts the work to handler so the view is touched on its
     * looper. A 0 width or height skips the update; a 1280x720 frame sets that size and then the
     * sample aspect numerator and denominator.
     */
    private void postResizeVideoRequest(final IMediaPlayer mp) {
        if (mPlayerType == PLAYER_TYPE_IJK) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int mVideoWidth = mp.getVideoWidth();
                    int mVideoHeight = mp.getVideoHeight();

                    if (mVideoView != null) {
                        if (mVideoWidth != 0 && mVideoHeight != 0) {
                            ((SurfaceRenderView) mVideoView).setVideoSize(mVideoWidth, mVideoHeight);
                            ((SurfaceRenderView) mVideoView).setVideoSampleAspectRatio(mp.getVideoSarNum(), mp.getVideoSarDen());
                        }
                    }
                }
            });
        }
    }

    /**
     * Owns a Looper and handles init, quit and seek messages one at a time in send order. It
     * shares mMediaPlayer, mVideoView, mVideoPath, mPlayerType and historyLocal with the outer
     * view.
     */
    private class PlayerThread extends Thread {
        private final int WHAT_INIT_PLAYER = 1;
        private final int WHAT_QUIT = 2;
        private final int WHAT_SEEK_TO = 3;
        /**
         * Volatile because run() assigns it on this thread while the send methods read it from
         * other threads. It stays null until the looper is prepared; the init request waits for
         * it, and quit and seek sends made before then are dropped.
         */
        private volatile Handler mHandler;

        private PlayerThread() {
            super();
        }

        /**
         * @param historyPosition 播放的时间 ms
         */
        private void sendMessageInitPlayer(int historyPosition) {
            historyLocal = new ThreadLocal<Integer>();
            BJFileLog.d(BJVideoView.class, "PlayerThread", "initPlayer:" + historyPosition);
            historyLocal.set(historyPosition);
            while (this.isAlive() && mHandler == null) {
                Thread.yield();
            }
            if (this.isAlive() && mHandler != null) {
                mHandler.removeMessages(WHAT_INIT_PLAYER);
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_INIT_PLAYER;
                msg.arg1 = historyPosition;
                mHandler.sendMessage(msg);
            }
        }

        /**
         * Quit is queued behind pending messages, so an init request that is already queued still
         * runs before the looper stops.
         */
        public void sendMessageQuit() {
            if (this.isAlive() && mHandler != null) {
                mHandler.sendEmptyMessage(WHAT_QUIT);
            }
        }

        /**
         * A seek sent before mHandler is published is dropped, not delayed.
         */
        public void sendMessageSeekTo(int pos) {
            if (this.isAlive() && mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_SEEK_TO;
                msg.arg1 = pos;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void run() {
            // prepare must come before the Handler is built, because the no-argument Handler binds
            // to this thread's looper; loop then blocks until quit.
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == WHAT_INIT_PLAYER) {
                        Log.i(TAG, "createPlayer");
                        // Player construction and listener wiring are posted to the main thread.
                        // The switch below runs on this player thread once they have finished.
                        final CountDownLatch created = new CountDownLatch(1);
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {

                                mMediaPlayer = createPlayer();
                                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                                mMediaPlayer.setOnBufferingBlockListener(mBufferingBlockListener);
                                mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                                mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
                                mMediaPlayer.setOnErrorListener(mErrorListener);
                                mMediaPlayer.setOnInfoListener(mInfoListener);
                                mMediaPlayer.setOnCatonListener(mCatonListener);
                                mMediaPlayer.setOnUpdatePlayPositionListener(mUpdatePlayPositionListener);
                                mMediaPlayer.setOnWillPlayListener(mWillPlayListener);
                                created.countDown();
                            }
                        });
                        // Blocks the player thread until the dispatched runnable counts down. An
                        // interrupt returns from handleMessage without starting playback, and the
                        // looper keeps serving later messages.
                        try {
                            created.await();
                        } catch (InterruptedException e) {
                            return;
                        }

                        // Taken from the message; used by the Android and cloud paths.
                        final int pos = msg.arg1;
                        switch (mPlayerType) {
                            case PLAYER_TYPE_ANDROID:
                                // With no valid surface yet, the start is deferred to
                                // surfaceCreated; otherwise it happens at once. Both branches
                                // reset, attach the view, then call startPlay, in that order.
                                if (!mVideoView.getHolder().getSurface().isValid()) {
                                    mVideoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                                        @Override
                                        public void surfaceCreated(SurfaceHolder holder) {
                                            mMediaPlayer.reset();
                                            mMediaPlayer.setDisplay(mVideoView);
                                            mMediaPlayer.startPlay(mVideoPath, pos);
                                        }

                                        @Override
                                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                                        }

                                        @Override
                                        public void surfaceDestroyed(SurfaceHolder holder) {

                                        }
                                    });
                                } else {
                                    mMediaPlayer.reset();
                                    mMediaPlayer.setDisplay(mVideoView);
                                    mMediaPlayer.startPlay(mVideoPath, pos);
                                }
                                break;
                            case PLAYER_TYPE_IJK:
                                // The IJK start is dispatched again inside videoStartPlay and
                                // takes its position from historyLocal, not from pos.
                                videoStartPlay();
                                break;
                            case PLAYER_TYPE_BJ_CLOUD:
                            // Cloud and any unlisted type take this path.
                            default:
                                mMediaPlayer.reset();
                                mMediaPlayer.setDisplay(mVideoView);
                                mMediaPlayer.startPlay(mVideoPath, pos);
                                break;
                        }
                    } else if (msg.what == WHAT_QUIT) {
                        // quit discards messages still queued behind this one and lets Looper.loop
                        // return, ending run(); later sends then fail the isAlive check.
                        this.getLooper().quit();
                    } else if (msg.what == WHAT_SEEK_TO) {
                        try {
                            // Seeks whichever player is current when the message runs; exceptions
                            // are swallowed.
                            mMediaPlayer.seekTo(msg.arg1);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            Looper.loop();
        }
    }

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(final IMediaPlayer mp) {
            // Like the other forwarding listeners below, it only dispatches on the calling thread;
            // the public listener runs later from the dispatched runnable.
            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mp);
                    }
                }
            });
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(final IMediaPlayer mp, final int percent) {
            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
                    }
                }
            });
        }
    };

    private final IMediaPlayer.OnBufferingBlockListener mBufferingBlockListener = new IMediaPlayer.OnBufferingBlockListener() {

        @Override
        public void onBufferingBlock(final IMediaPlayer mp) {
            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    if (mOnBufferingBlockListener != null) {
                        mOnBufferingBlockListener.onBufferingBlock(mp);
                    }
                }
            });
        }
    };

    private final IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(final IMediaPlayer mp) {
            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(mp);
                    }
                }
            });
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        // Requests a resize first (IJK only), then forwards all five values unchanged.
        public void onVideoSizeChanged(final IMediaPlayer mp, final int width, final int height, final int sar_num, final int sar_den) {
            //固定帧宽度
            postResizeVideoRequest(mp);

            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
                    }
                }
            });

        }
    };

    /**
     * In one dispatched runnable it resets the player, attaches the view, registers a callback
     * that attaches the display again whenever the surface is recreated, sets the decode listener
     * and starts. The decode listener is the one held at that moment, so setting it later affects
     * only the next IJK start.
     */
    private void videoStartPlay() {

        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
            @Override
            public void runInMain() {
                mMediaPlayer.reset();
                mMediaPlayer.setDisplay(mVideoView);
                mVideoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d(TAG, "ijk surfaceCreated");
                        BJFileLog.d(BJVideoView.class, TAG, "ijk surfaceCreated");
                        mMediaPlayer.setDisplay(mVideoView);
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {

                    }
                });
                mMediaPlayer.setDecodeListener(onDecodeListener);
                mMediaPlayer.startPlay(mVideoPath, historyLocal.get());
            }
        });
    }

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final IMediaPlayer mp, final int what, final int extra) {
            // Returns false right away, before the public listener runs, so that listener's own
            // return value is not used.
            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(mp, what, extra);
                    }
                }
            });

            return false;
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(final IMediaPlayer mp, final int what, final int extra) {

            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mp, what, extra);
                    }
                }
            });
            return false;
        }
    };

    private IMediaPlayer.OnCatonListener mCatonListener = new IMediaPlayer.OnCatonListener() {
        @Override
        public boolean onCaton(final IMediaPlayer mp, final String info) {
            // Returns false at once, without waiting for the public listener.
            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    if (mOnCatonListener != null) {
                        mOnCatonListener.onCaton(mp, info);
                    }
                }
            });
            return false;
        }
    };

    private IMediaPlayer.OnUpdatePlayPositionListener mUpdatePlayPositionListener = new IMediaPlayer.OnUpdatePlayPositionListener() {
        @Override
        public void onUpdatePlayPosition(final IMediaPlayer mp, final int pos) {
            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    if (mOnUpdatePlayPositionListener != null) {
                        mOnUpdatePlayPositionListener.onUpdatePlayPosition(mp, pos);
                    }
                }
            });
        }
    };

    private IMediaPlayer.OnWillPlayListener mWillPlayListener = new IMediaPlayer.OnWillPlayListener() {
        @Override
        public void onWillPlay(final IMediaPlayer mp) {
            Log.d(TAG, "on will play");
            BJFileLog.d(BJVideoView.class, TAG, "on will play");
            // When auto-play is on, two runnables are queued in this order: start, then the public
            // listener. When it is off, pause is called directly on the callback's thread and the
            // public listener is not notified.
            if (mAutoPlay.get()) {
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        BJVideoView.this.start();
                    }
                });
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        if (mOnWillPlayListener != null) {
                            mOnWillPlayListener.onWillPlay(mp);
                        }
                    }
                });
            } else {
                Log.d(TAG, "on will play then pause");
                BJFileLog.d(BJVideoView.class, TAG, "on will play then pause");
                BJVideoView.this.pause();
            }
        }
    };

    /**
     * Read only by videoStartPlay, so it applies to IJK plays started after it is set.
     */
    private IMediaPlayer.OnDecodeListener onDecodeListener;
    public void setOnDecodeListener(IMediaPlayer.OnDecodeListener onDecodeListener){
        this.onDecodeListener = onDecodeListener;
    }
}
