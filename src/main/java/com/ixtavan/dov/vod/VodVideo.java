/*
 * Wraps a MediaPlayer so that most lifecycle work runs on a dedicated HandlerThread, and resolves
 * a video's URLs before preparing. The public calls prepare, start, pause, resume, stop, reset,
 * release and the display setters post numbered requests through an Asyncer built from this object
 * and that thread. The methods that take a Message do the player work and move mState from LOADED
 * to PREPARING, STARTED or PAUSED. A read/write lock guards mPlayer and mAsuncer, so callers on
 * other threads see null once release begins. A lock and condition let reset and release block
 * until the matching handler reports back.
 */
package com.ixtavan.dov.vod;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixtavan.dov.media.AudioDeviceInfo;
import com.ixtavan.dov.media.MediaDataSource;
import com.ixtavan.dov.media.MediaPlayer;
import com.ixtavan.dov.media.PlaybackParams;
import com.ixtavan.dov.media.PlayerLog;
import com.ixtavan.dov.media.TrackLog;
import com.ixtavan.dov.media.VideoDeviceInfo;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Acts as the listener for every player callback and forwards each one to the listener the client
 * registered for it.
 */
public class VodVideo implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    private Context mContext;
    private String mPath;
    private HandlerThread mWorker;
    /**
     * Set to null only by release, which is what later makes getStrongAsyncer return null and
     * turns the posting methods into no-ops.
     */
    private Asyncer mAsuncer;
    public void setOption(Message msg) {}
    /**
     * Holds options set before the player exists; createPlayer drains it, so each queued option is
     * applied once to the first player built after it.
     */
    private ConcurrentLinkedQueue<OptionNode> mOptionValues  = new ConcurrentLinkedQueue<OptionNode>();

    /**
     * Builds the player from the context and path, registers this object for all seven callbacks,
     * attaches the current surface or holder, then replays queued options. The state becomes
     * LOADED, which parsedHost requires before it will prepare.
     */
    protected void createPlayer(Message msg) {
        mPlayer = MediaPlayer.create(mContext, mPath);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        if (mSurfaceHolder != null) {
            mPlayer.setDisplay(mSurfaceHolder);
        }
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        // apply the options queued before the player existed
        OptionNode node;
        // Only Integer, Long and String values reach the player; a node of any other type is
        // polled and ignored.
        while ((node = mOptionValues.poll()) != null) {
            Object value = node.getValue();
            if (value instanceof Integer) {
                mPlayer.setOption(node.getName(), (Integer)value);
            } else if (value instanceof Long) {
                mPlayer.setOption(node.getName(), (Long)value);
            } else if (value instanceof String) {
                mPlayer.setOption(node.getName(), (String)value);
            }
        }
        mState = State.LOADED;
    }
    /**
     * Bit flags kept in mPrepared and passed to clearOption; only PREPARED_OPTION is set and
     * tested here.
     */
    private static final int PREPARED_OPTION = 1;
    private static final int START_OPTION = 2;
    private static final int RESET_OPTION = 4;
    private static final int STOP_OPTION = 8;

    /**
     * Handshake state for condWait and condSignal: CalledStart means a blocking request was
     * posted, CallWaiting means the caller is parked on the condition, and CallNone means the
     * handler has already answered.
     */
    private enum OptionStatue {
        CallNone, CalledStart, CallWaiting
    }
    private OptionStatue mOptioning;

    /**
     * Prepares from the current VodSource URL. With no URL it falls back to a MediaDataSource
     * given earlier, or reports onError(-1, 0) if there is none. A network file whose host lookup
     * still shows an error is deferred rather than failed.
     */
    protected void preparePlayer(Message msg) {
        MediaPlayer player = getStrongPlayer();
        if (player == null) {
            return;
        }

        UrlInfo info = mVodSource.getUrl();
        if (info == null) {
            //url is null, maybe is local
            if (mDataSource != null) {
                mPrepared = 0;
                player.prepareAsync();
                mState = State.PREPARING;
            } else if (this.mOnErrorListener != null) {
                this.mOnErrorListener.onError(player, -1, 0);
            }
            return;
        }
        HostInfo hostInfo = info.getHostInfo();
        // Setting the bit instead of preparing lets parsedHost finish the prepare once the host
        // resolves; prepareWithUrlInfo clears it again.
        if (info.isNetFile() && hostInfo.getError() != 0) {
            // host not resolved yet, prepare again when parsedHost arrives
            mPrepared |= PREPARED_OPTION;
            return;
        }
        prepareWithUrlInfo(info);
    }

    public void startPlayer(Message msg) {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.start();
            mState = State.STARTED;
        }
    }

    public void pausePlayer(Message msg) {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.pause();
            mState = State.PAUSED;
        }
    }

    public void resumePlayer(Message msg) {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.resume();
            mState = State.STARTED;
        }
    }

    /**
     * Resets the player and releases the VodSource URLs, then wakes the thread blocked in reset().
     */
    public void resetPlayer(Message msg) {
        MediaPlayer player = getStrongPlayer();
        if (player == null) {
            return;
        }
        player.reset();
        mVodSource.release();
        mState = State.LOADED;
        condSignal();
    }

    /**
     * Marks the object released so getStrongPlayer and getStrongAsyncer return null, then wakes
     * the thread blocked in release().
     */
    public void releasePlayer(Message msg) {
        mState = State.RELEASED;
        condSignal();
    }

    public void stopPlayer(Message msg) {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Stores the Surface and clears the holder, so at most one of the two is set and createPlayer
     * attaches only the most recent choice. displayPlayer mirrors this for a SurfaceHolder.
     */
    public void surfacePlayer(Message msg) {
        MediaPlayer player = getStrongPlayer();
        mSurface = (Surface)msg.obj;
        if (player != null) {
            player.setSurface(mSurface);
        }
        mSurfaceHolder = null;
    }

    public void displayPlayer(Message msg) {
        MediaPlayer player = getStrongPlayer();
        mSurfaceHolder = (SurfaceHolder)msg.obj;
        if (player != null) {
            player.setDisplay(mSurfaceHolder);
        }
        mSurface = null;
    }

    /**
     * Runs the deferred prepare only if preparePlayer set PREPARED_OPTION and the player is still
     * LOADED; in any other state, such as PREPARING, a late host result is ignored.
     */
    public void parsedHost(Message msg) {
        if (mState !=  State.LOADED) {
            return;
        }
        UrlInfo info = mVodSource.getUrl();
        if ((mPrepared & PREPARED_OPTION) != 0 && info != null) {
            prepareWithUrlInfo(info);
        }
    }
    /**
     * Reports the host lookup error as the extra value of onError, with what set to -1.
     */
    protected void parseHostError(Message msg)
    {
        UrlInfo info = (UrlInfo) msg.obj;
        HostInfo hostInfo = info.getHostInfo();
        int err = hostInfo.getError();
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mPlayer, -1, err);
        }
    }

    /**
     * Starts the worker thread before building the Asyncer and VodSource, because both take that
     * thread. mHttpDomain is still null when HostParser is built; setHttpDomainParser installs one
     * later.
     */
    private VodVideo(Context context, String path) {
        mContext = context;
        mPath = path;
        mWorker = new HandlerThread("dov_video");
        mWorker.start();
        mTrackLog = new TrackLog(path);
        mAsuncer = new Asyncer(this, mWorker);
        mLocalDemain = new LocalDomainParser();
        mParser = new HostParser(mLocalDemain, mHttpDomain);
        mVodSource = new VodSource(mAsuncer, mWorker, mParser, null);
        // Queues request 0 as the first work item for the new worker.
        mAsuncer.postOption(0);
    }

    public static VodVideo create(Context context, String path) {
        return new VodVideo(context, path);
    }

    /**
     * Takes the read lock so the check and the copy of mPlayer cannot interleave with release,
     * which nulls the field under the write lock. It returns null before createPlayer has run and
     * after release.
     */
    private MediaPlayer getStrongPlayer() {
        MediaPlayer player = null;
        this.mRDLock.lock();
        if (mState == State.RELEASED || mPlayer == null) {
            player = null;
        } else {
            player = mPlayer;
        }
        this.mRDLock.unlock();

        return player;
    }

    private Asyncer getStrongAsyncer() {
        Asyncer asyncer = null;
        this.mRDLock.lock();
        if (mState == State.RELEASED || mAsuncer == null) {
            asyncer = null;
        } else {
            asyncer = mAsuncer;
        }
        this.mRDLock.unlock();
        return asyncer;
    }

    /**
     * Only the first call gets past the write-locked null check; later calls return at once. The
     * rest runs outside the lock, using the copies taken on entry.
     */
    public void release() {
        Asyncer asyncer = this.mAsuncer;
        MediaPlayer player = this.mPlayer;
        this.mWRLock.lock();
        if (this.mAsuncer == null) {
            this.mWRLock.unlock();
            return;
        }
        this.mAsuncer = null;
        this.mPlayer = null;
        this.mWRLock.unlock();
        asyncer.clearOption(START_OPTION,  -1);
        // Set before posting, so if the handler answers first, condSignal sees CalledStart, resets
        // it to CallNone, and condWait returns without blocking.
        mOptioning = OptionStatue.CalledStart;
        asyncer.postOption(12);
        // Blocks until releasePlayer signals, so the player is released and the worker stopped
        // only after the posted request has run.
        condWait();
        if (player != null) {
            player.release();
            // Keeps the player's log so getLogContent can report it after the player is gone.
            mPlayerLog = player.getLog();
        }
        mWorker.quitSafely();
        mVodSource.release();
        mTrackLog.release();
    }

    public void setResolution(int resolution) {
        mVodSource.setResolution(resolution);
    }

    /**
     * Remembers the source so preparePlayer can prepare without a URL, and posts it so the Message
     * overload below hands it to the player.
     */
    public void setDataSource(MediaDataSource dataSource) {
        Asyncer asyncer = getStrongAsyncer();
        if (dataSource != null && asyncer != null) {
            this.mDataSource = dataSource;
            asyncer.postOption(11, dataSource);
        }
    }

    /**
     * Only the first row of urls is recorded in the vod log; VodSource receives every row together
     * with the start position.
     */
    public void setDataSource(long seekms, String urls[][])
    {
        if (urls != null && urls.length > 0) {
            this.mLog.setUrls(urls[0]);
        }
        mVodSource.setDataSource(seekms, urls);
    }

    public void setDataSource(long seekms, String url) {
        String urls[][] = new String[1][1];
        urls[0][0] = url;
        setDataSource(seekms, urls);
    }

    /**
     * Wraps the array as the single row of a two-dimensional array and delegates; a null array is
     * logged and ignored.
     */
    public void setDataSource(int type, String urls[]) {
        if (urls == null) {
            Logger.i("we have to return because of in setdatasource urls is null");
            return;
        }
        String urlv[][] = new String[1][];
        urlv[0] = urls;
        setDataSource(type, urlv);
    }

    public void setDataSource(Message msg) {
        if(msg.obj == null) {
            return;
        }
        MediaDataSource dataSource = (MediaDataSource)msg.obj;
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.setDataSource(dataSource);
        }
    }

    public void setUrlRefresh(UrlRefresh refresh) {
        mVodSource.setRefresh(refresh);
    }

    /**
     * A null parser is ignored and leaves the current HTTP parser in place.
     */
    public void setHttpDomainParser(DomainParser parser) {
        if (parser != null) {
            mHttpDomain = new HttpDomainParser(parser);
            mParser.setHttpParser(mHttpDomain);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (holder == null) {
            return;
        }
        Asyncer asyncer = getStrongAsyncer();
        if (asyncer == null) {
            return;
        }
        asyncer.postOption(9, holder);
    }

    public void setSurface(Surface surface) {
        Asyncer asyncer = getStrongAsyncer();
        if (asyncer == null) {
            return;
        }
        asyncer.postOption(8, surface);
    }

    public void setHeader(String header) {
        mHttpHeader = header;
    }

    /**
     * prepare and prepareAsync both post request 2 and return without waiting; the actual prepare
     * happens in preparePlayer.
     */
    public void prepare() {
        Asyncer asyncer = getStrongAsyncer();
        if (asyncer == null) {
            return;
        }
        asyncer.postOption(2);
    }

    public void prepareAsync() {
        Asyncer asyncer = getStrongAsyncer();
        if (asyncer == null) {
            return;
        }
        asyncer.postOption(2);
    }

    public void start() {
        Asyncer asyncer = getStrongAsyncer();
        if (asyncer == null) {
            return;
        }
        asyncer.postOption(3);
    }

    public void pause() {
        Asyncer asyncer = getStrongAsyncer();
        if (asyncer == null) {
            return;
        }
        asyncer.postOption(4);
    }

    public void resume() {
        Asyncer asyncer = getStrongAsyncer();
        if (asyncer == null) {
            return;
        }
        asyncer.postOption(5);
    }

    /**
     * The only public call besides release that blocks: it posts request 6 and waits in condWait
     * until resetPlayer signals. It does nothing once release has begun.
     */
    public void reset() {
        Asyncer asyncer = getStrongAsyncer();
        if (asyncer == null) {
            return;
        }
        asyncer.clearOption(START_OPTION,  -1);
        mOptioning = OptionStatue.CalledStart;
        asyncer.postOption(6);
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            mPlayerLog = player.getLog();
        }
        condWait();
    }

    public void stop() {
        Asyncer asyncer = getStrongAsyncer();
        if (asyncer == null) {
            return;
        }
        asyncer.postOption(7);
    }

    /**
     * These setters and getters call the player directly on the caller's thread and do nothing
     * before the player exists or after release.
     */
    public void setAudioStreamType(int streamtype)
    {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.setAudioStreamType(streamtype);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn)
    {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.setScreenOnWhilePlaying(screenOn);
        }
    }

    public void seekTo(int msec)
    {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public boolean isPlaying()
    {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * Returns -1 without a player, while the other getters fall back to 0 or false.
     */
    public int getCurrentPosition()
    {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    public int getDuration()
    {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public int getVideoWidth()
    {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    public int getVideoHeight()
    {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    public int getVideoType()
    {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            return  player.getVideoType();
        }
        return  0;
    }

    public void setVolume(float leftVolume, float rightVolume)
    {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
        }
    }

    public void setSpeed(float speed) {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            PlaybackParams params = new PlaybackParams();
            params.setSpeed(speed);
            player.setPlaybackParams(params);
        }
    }

    public void setLooping(boolean looping) {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * Applied at once if a player exists, otherwise queued under option 19 for createPlayer;
     * setStartTime does the same with option 20.
     */
    public void setFastFLV(int fast) {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.setOption(19, fast);
        } else {
            mOptionValues.add(new IntOptionNode(19, fast));
        }
    }

    public void setStartTime(int time) {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            player.setOption(20, time);
        } else {
            mOptionValues.add(new IntOptionNode(20, time));
        }
    }

    public boolean isLooping() {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            return player.isLooping();
        }
        return false;
    }

    public boolean setPreferredDevice(VideoDeviceInfo deviceInfo) {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            return player.setPreferredDevice(deviceInfo);
        } else {
            // Without a player the device id is queued as option 11, and the call still returns
            // false.
            mOptionValues.add(new IntOptionNode(11, deviceInfo.getDevice()));
        }
        return false;
    }

    public boolean setPreferredDevice(AudioDeviceInfo deviceInfo) {
        MediaPlayer player = getStrongPlayer();
        if (player != null) {
            return player.setPreferredDevice(deviceInfo);
        }
        return false;
    }

    //listener for mediaplayer callback
    public void onPrepared(MediaPlayer mp) {
        // Each callback forwards the event unchanged; with no listener registered, the event is
        // dropped.
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    public void onSeekComplete(MediaPlayer mp) {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(mp);
        }
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
    }

    public void onInfo(MediaPlayer mp, int what, int extra) {
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(mp, what, extra);
        }
    }

    public void onCompletion(MediaPlayer mp) {
        if(mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    public void onError(MediaPlayer mp, int what, int extra) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mp, what, extra);
        }
    }

    /**
     * Listeners are stored without locking and read by the callback methods above.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }
    // log method

    public void getLogContent(StringBuilder sb) {
        // Writes a JSON object with a "vod" entry from the VodSource log and a "player" entry. The
        // player entry is an empty string until reset or release has saved a player log.
        mLog.setSource(mVodSource.getLog());
        sb.append("{\"vod\":");
        mLog.getString(sb);
        sb.append(",\"player\":");
        if (mPlayerLog != null) {
            mPlayerLog.getLogContent(sb);
        } else {
            sb.append("\"\"");
        }
        sb.append('}');
    }

    public void getTrackLogContent(StringBuilder sb) {
        mTrackLog.getLogContent(sb);
    }

    // Private Memeber
    private MediaPlayer mPlayer;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Bit set of deferred steps; only PREPARED_OPTION is set, and each prepare clears it to 0.
     */
    private int mPrepared;
    protected VodSource mVodSource;
    private LocalDomainParser mLocalDemain;
    private HttpDomainParser mHttpDomain = null;
    private HostParser mParser;
    private String mHttpHeader;
    private PlayerLog mPlayerLog = null;
    /**
     * mLock with mCondition serves the reset and release handshake, while the read/write pair
     * guards mPlayer, mAsuncer and the RELEASED check.
     */
    private final Lock mLock = new ReentrantLock();
    private final ReentrantReadWriteLock mRWLock = new ReentrantReadWriteLock();
    private final Condition mCondition = mLock.newCondition();
    private final Lock mWRLock = mRWLock.writeLock();
    private final Lock mRDLock = mRWLock.readLock();
    private VodLog mLog = new VodLog();
    private TrackLog mTrackLog;

    /**
     * Lifecycle set by the handlers: LOADED after createPlayer or reset, PREPARING after
     * prepareAsync, STARTED or PAUSED after start, resume or pause, and RELEASED after release.
     */
    private enum State {
        UNINITIALIZED,
        LOADED,
        PREPARING,
        PAUSED,
        STARTED,
        RELEASED,
    }
    private State mState = State.UNINITIALIZED;
    private MediaDataSource mDataSource = null;

    /**
     * Sends the HTTP header first, as option 1, then picks the data source, prepares
     * asynchronously and moves to PREPARING.
     */
    void prepareWithUrlInfo(UrlInfo info) {
        MediaPlayer player = getStrongPlayer();
        if (player == null) {
            return;
        }

        if (mHttpHeader != null) {
            player.setOption(1, mHttpHeader);
        }

        // A network file, several URLs, or a host name rather than an IP are all read through
        // mVodSource; only a single URL on a raw IP goes to the player directly, with the host
        // name sent as a Host header.
        if (info.isNetFile() || mVodSource.isMore() || !info.isIP()) {
            player.setDataSource(mVodSource);
        } else {
            if (info.getHost() != null) {
                player.setOption(1, "Host: " + info.getHost());
            }
            player.setDataSource(info.getUrl(true, false));
        }
        mPrepared = 0;
        player.prepareAsync();
        mState = State.PREPARING;
    }

    /**
     * Parks the caller only while the state is still CalledStart. Exceptions from await, including
     * interruption, are swallowed, and the lock is always released.
     */
    private void condWait() {
        try{
        mLock.lock();
        if (mOptioning == OptionStatue.CalledStart ) {
            mOptioning = OptionStatue.CallWaiting;
            mCondition.await();
        }
        }catch(Exception e){}
        finally{mLock.unlock();}
    }

    /**
     * Signals only when a caller is parked, and always returns the state to CallNone so a later
     * condWait for this request will not block.
     */
    private void condSignal() {
        mLock.lock();
        if (mOptioning != OptionStatue.CallNone) {
            if (mOptioning == OptionStatue.CallWaiting) {
                mCondition.signal();
            }
            mOptioning = OptionStatue.CallNone;
        }
        mLock.unlock();
    }
}
