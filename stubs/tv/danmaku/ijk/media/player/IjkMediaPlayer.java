/* Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.IjkMediaPlayer (not served). The
 * FFmpeg engine is a media device: its libraries (ijkffmpeg, ijksdl, ijkplayer) are plain C
 * stand-ins in stubs/native that decode nothing. As in ijkplayer, the engine's events come through
 * postEventFromNative and reach the listeners on the looper of the thread that made the player
 * (else the main looper): prepared, video size, info (first frame), seek complete, completion and
 * errors. This class keeps the listeners and settings. */
package tv.danmaku.ijk.media.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public final class IjkMediaPlayer implements IMediaPlayer {

    public static final int IJK_LOG_WARN = 5;
    public static final int IJK_LOG_ERROR = 6;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    static {
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("ijksdl");
        System.loadLibrary("ijkplayer");
    }

    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int FFP_PROP_FLOAT_PLAYBACK_RATE = 10003;

    public ReportedLogs mReportedLogs = new ReportedLogs();

    private long mNativeMediaPlayer;
    private final Handler mEventHandler;
    private int mVideoWidth;
    private int mVideoHeight;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnTimedTextListener mOnTimedTextListener;
    private OnCatonListener mOnCatonListener;
    private OnFirstFrameEventListener mOnFirstFrameEventListener;
    private OnNativeInvokeListener mOnNativeInvokeListener;
    private IMediaDataSource mMediaDataSource;
    private boolean mLooping;
    private int mAudioStreamType;
    private boolean mScreenOnWhilePlaying;
    private float mSpeed = 1.0f;
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        mEventHandler = new Handler(looper, this::handleEvent);
        native_setup(new WeakReference<>(this));
    }

    public static native void native_setLogLevel(int level);

    private native void native_setup(Object weakThis);

    private native void _setPropertyFloat(int property, float value);

    private native void _setOption(int category, String name, String value);

    private native void _setOptionLong(int category, String name, long value);

    private native void _setDataSource(String path);

    private native void _prepareAsync();

    private native void _start();

    private native void _pause();

    private native void _stop();

    private native void _seekTo(long msec);

    private native void _reset();

    private native void _release();

    private native boolean _isPlaying();

    private native long _getCurrentPosition();

    private native long _getDuration();

    public void setOption(int category, String name, String value) {
        _setOption(category, name, value);
    }

    public void setOption(int category, String name, long value) {
        _setOptionLong(category, name, value);
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(path);
    }

    public void setDataSource(IMediaDataSource mediaDataSource) throws IllegalArgumentException, SecurityException, IllegalStateException {
        mMediaDataSource = mediaDataSource;
        _setDataSource("ijkio:androidio");
    }

    /**
     * The holder and its surface are only stored and never handed to the engine, unlike ijkplayer,
     * which passes the surface to its native video output and updates keep-screen-on.
     */
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        mSurface = sh != null ? sh.getSurface() : null;
    }

    /**
     * Likewise only stored here, where ijkplayer hands the surface to the engine.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
        mSurfaceHolder = null;
    }

    public void prepareAsync() throws IllegalStateException {
        _prepareAsync();
    }

    public void start() throws IllegalStateException {
        _start();
    }

    public void pause() throws IllegalStateException {
        _pause();
    }

    public void stop() throws IllegalStateException {
        _stop();
    }

    public void seekTo(long msec) throws IllegalStateException {
        _seekTo(msec);
    }

    public void reset() {
        _reset();
        mMediaDataSource = null;
    }

    public void release() {
        _release();
        mMediaDataSource = null;
        mSurface = null;
        mSurfaceHolder = null;
    }

    public boolean isPlaying() {
        return _isPlaying();
    }

    public long getCurrentPosition() {
        return _getCurrentPosition();
    }

    public long getDuration() {
        return _getDuration();
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Fixed at 1 here, as is the denominator below, unlike ijkplayer, which reports the sample
     * aspect ratio the engine sends with its own event.
     */
    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public int getVideoType() {
        return 0;
    }

    /**
     * Always 0 in this stub, where ijkplayer asks the engine for the session.
     */
    public int getAudioSessionId() {
        return 0;
    }

    public void setAudioStreamType(int streamtype) {
        mAudioStreamType = streamtype;
    }

    /**
     * Only stored, while ijkplayer also applies it to the surface holder's keep-screen-on.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
    }

    /**
     * Empty here, so the volume never changes, unlike ijkplayer, which sets both channels in the
     * engine.
     */
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /**
     * The flag is kept only for isLooping and never reaches the engine, whereas ijkplayer sets the
     * engine's loop count from it.
     */
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public boolean isLooping() {
        return mLooping;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        _setPropertyFloat(FFP_PROP_FLOAT_PLAYBACK_RATE, speed);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    public void setOnCatonListener(OnCatonListener listener) {
        mOnCatonListener = listener;
    }

    public void setOnFirstFrameEventListener(OnFirstFrameEventListener listener) {
        mOnFirstFrameEventListener = listener;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        mOnNativeInvokeListener = listener;
    }

    /** Called by the engine from its thread; the event is handled on the player's looper. */
    @SuppressWarnings("unchecked")
    private static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        IjkMediaPlayer mp = ((WeakReference<IjkMediaPlayer>) weakThiz).get();
        if (mp != null) {
            mp.mEventHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        }
    }

    private boolean handleEvent(Message msg) {
        if (mNativeMediaPlayer == 0) {
            return true;
        }
        switch (msg.what) {
            case MEDIA_PREPARED:
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
                break;
            case MEDIA_PLAYBACK_COMPLETE:
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(this);
                break;
            case MEDIA_BUFFERING_UPDATE:
                if (mOnBufferingUpdateListener != null) mOnBufferingUpdateListener.onBufferingUpdate(this, msg.arg1);
                break;
            case MEDIA_SEEK_COMPLETE:
                if (mOnSeekCompleteListener != null) mOnSeekCompleteListener.onSeekComplete(this);
                break;
            case MEDIA_SET_VIDEO_SIZE:
                mVideoWidth = msg.arg1;
                mVideoHeight = msg.arg2;
                // The sample aspect ratio is passed as 1:1 here, while ijkplayer passes the values
                // it tracks.
                if (mOnVideoSizeChangedListener != null) mOnVideoSizeChangedListener.onVideoSizeChanged(this, mVideoWidth, mVideoHeight, 1, 1);
                break;
            case MEDIA_ERROR:
                // an error no listener handles ends the playback, as in ijkplayer
                if ((mOnErrorListener == null || !mOnErrorListener.onError(this, msg.arg1, msg.arg2)) && mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(this);
                }
                break;
            case MEDIA_INFO:
                if (msg.arg1 == MEDIA_INFO_VIDEO_RENDERING_START && mOnFirstFrameEventListener != null) {
                    mOnFirstFrameEventListener.onFirstFrame(this);
                }
                if (mOnInfoListener != null) mOnInfoListener.onInfo(this, msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
        return true;
    }
}
