/*
 * Wraps a reference-counted RefPlayer, created as an IPPlayer, behind the Android MediaPlayer API.
 * Each forwarding call borrows the current player through refPlayer, which reads it under a read
 * lock. The call then acts on the player and hands it back through unrefPlayer. release() clears
 * the shared field under the write lock, so later calls become no-ops, while the player itself is
 * freed only when the last borrower lets go. Player events enter through onPlayInfo, which posts
 * them to a Handler, and onEvent turns each message into a call on the matching registered
 * listener. Wake-lock and keep-screen-on state follow start, pause, resume, stop, reset, release
 * and error events.
 */
package com.ixtavan.dov.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.net.HttpCookie;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class DovMediaPlayer extends MediaPlayer implements HandlerMsg.OnTransferListener, OnPlayInfoListener {
  private Context mContext;
  private final Handler mHandler;
  /**
   * Shared player. Only release() replaces it, setting it to null under mWLock, and refPlayer
   * reads it only under mRLock.
   */
  private RefPlayer mPlayer;
  /**
   * Fair ordering: a release() waiting for the write lock is served before reader calls that
   * arrive after it.
   */
  private final ReadWriteLock mRWLock;
  private final Lock mRLock;
  private final Lock mWLock;
  private SurfaceStateCallback mSurfaceCallback;
  private SurfaceHolder mSurfaceHolder;
  private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
  private MediaPlayer.OnCompletionListener mOnCompletionListener;
  private MediaPlayer.OnErrorListener mOnErrorListener;
  private MediaPlayer.OnInfoListener mOnInfoListener;
  private MediaPlayer.OnPreparedListener mOnPreparedListener;
  private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
  private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
  /**
   * Set by setScreenOnWhilePlaying; the surface keeps the screen on only while this and mStayAwake
   * are both true.
   */
  private boolean mScreenOnWhilePlaying;
  private boolean mStayAwake;
  private String mUri;
  /**
   * Null until setWakeMode is called; while null, stayAwake only updates the flag and the surface.
   */
  private PowerManager.WakeLock mWakeLock;
  private PlayerLog mPlayLogs;
  private TrackLog mTrackLog;

  protected DovMediaPlayer(Context ctx, Uri uri, int resid, SurfaceHolder surfaceHolder,
      AudioAttributes audioAttributes, int sessionId, String tlogName) {
    this.mRWLock = new ReentrantReadWriteLock(true);
    this.mRLock = mRWLock.readLock();
    this.mWLock = mRWLock.writeLock();
    this.mScreenOnWhilePlaying = false;
    this.mUri = null;
    this.mWakeLock = null;
    this.mPlayLogs = PlayerLogFactory.createPlayerLog();
    this.mTrackLog = null;

    // The shared cache path is taken from the app's files directory only when none is set yet, so
    // the first player constructed fixes it.
    Caches caches = Caches.getCaches();
    if (caches.getAppFileDirPath() == null) {
      caches.setAppPath(ctx.getFilesDir().getAbsolutePath());
    }

    this.mTrackLog = PlayerLogFactory.createTrackLog(tlogName);
    // The player and its reference must exist before the setDataSource, setDisplay and
    // setAudioSessionId calls below, because those go through refPlayer and silently do nothing
    // while mPlayer is null.
    this.mPlayer = new IPPlayer(ctx, this);
    this.mPlayer.createRef();
    this.mContext = ctx;
    this.mHandler = HandlerMsg.create(this);
    // A uri wins over a raw resource id, and the id is used only when it is positive.
    if (uri != null) {
      setDataSource(ctx, uri);
    } else if (resid > 0) {
      setDataSource(ctx.getResources().openRawResourceFd(resid));
    }

    if (surfaceHolder != null) {
      setDisplay(surfaceHolder);
    }

    // The session id is pushed when it is non-zero, and also whenever a surface holder was given,
    // in which case a 0 is passed on as is.
    if (surfaceHolder != null || sessionId != 0) {
      setAudioSessionId(sessionId);
    }

    this.mPlayLogs.addLog(101);
  }

  /**
   * The player is used after the read lock is dropped. Each caller in this class that gets a
   * non-null result calls unrefPlayer when it is done, so a player detached by release() stays
   * alive until that call returns.
   */
  private RefPlayer refPlayer() {
    mRLock.lock();
    RefPlayer p = mPlayer;
    // a reference count below this bound marks a player that is being destroyed
    RefPlayer player = p != null && p.ref() < 8388608 ? null : p;
    mRLock.unlock();

    return player;
  }

  /**
   * Whichever of this method or release() brings the count to 0 frees the player, so it is
   * released exactly where its last user finishes.
   */
  private void unrefPlayer(RefPlayer player) {
    if (player.unRef() == 0) {
      player.release();
    }
  }

  public void addOnRoutingChangedListener(
      AudioRouting.OnRoutingChangedListener listener, Handler handler) {
  }

  public void addTimedTextSource(Context context, Uri uri, String mimeType) {
  }

  public void addTimedTextSource(FileDescriptor fd, long offset, long length, String mimeType) {
  }

  public void addTimedTextSource(FileDescriptor fd, String mimeType) {
  }

  public void addTimedTextSource(String path, String mimeType) {
  }

  public void attachAuxEffect(int effectId) {
  }

  public void deselectTrack(int index) {
  }

  public DrmInfo getDrmInfo() {
    return null;
  }

  public String getDrmPropertyString(String propertyName) {
    return null;
  }

  public MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
      Map<String, String> optionalParameters) {
    return null;
  }

  public PersistableBundle getMetrics() {
    return null;
  }

  public PlaybackParams getPlaybackParams() {
    return null;
  }

  public AudioDeviceInfo getPreferredDevice() {
    return null;
  }

  public AudioDeviceInfo getRoutedDevice() {
    return null;
  }

  public SyncParams getSyncParams() {
    return null;
  }

  public MediaTimestamp getTimestamp() {
    return null;
  }

  public TrackInfo[] getTrackInfo() {
    return new TrackInfo[0];
  }

  public void prepare() {
    // The log entry is added even when the player has already been released and the prepare itself
    // is skipped.
    this.mPlayLogs.addLog(102);
    RefPlayer player = refPlayer();
    if (player != null) {
      player.prepare();
      unrefPlayer(player);
    }
  }

  public void prepareAsync() {
    this.mPlayLogs.addLog(102);
    RefPlayer player = refPlayer();
    if (player != null) {
      player.prepareAsync();
      unrefPlayer(player);
    }
  }

  public void prepareDrm(UUID uuid) {
  }

  public byte[] provideKeyResponse(byte[] scope, byte[] response) {
    return new byte[0];
  }

  public void releaseDrm() {
  }

  public void removeOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener listener) {
  }

  public void restoreKeys(byte[] keySetId) {
  }

  public void seekTo(int msec) {
    // SEEK_PREVIOUS_SYNC moves to the nearest sync frame at or before msec.
    seekTo(msec, SEEK_PREVIOUS_SYNC);
  }

  public void seekTo(long msec, int mode) {
    RefPlayer player = refPlayer();
    if (player != null) {
      player.seekTo(msec, mode);
      unrefPlayer(player);
    }
  }

  public void setAudioAttributes(AudioAttributes attributes) {
  }

  public void setDrmPropertyString(String propertyName, String value) {
  }

  public void setNextMediaPlayer(MediaPlayer next) {
  }

  public void setOnDrmConfigHelper(MediaPlayer.OnDrmConfigHelper listener) {
  }

  public void setOnDrmInfoListener(MediaPlayer.OnDrmInfoListener listener) {
  }

  public void setOnDrmInfoListener(MediaPlayer.OnDrmInfoListener listener, Handler handler) {
  }

  public void setOnDrmPreparedListener(MediaPlayer.OnDrmPreparedListener listener) {
  }

  public void setOnDrmPreparedListener(MediaPlayer.OnDrmPreparedListener listener,
      Handler handler) {
  }

  public void setOnMediaTimeDiscontinuityListener(
      MediaPlayer.OnMediaTimeDiscontinuityListener listener) {
  }

  public void setOnMediaTimeDiscontinuityListener(
      MediaPlayer.OnMediaTimeDiscontinuityListener listener, Handler handler) {
  }

  public void setOnSubtitleDataListener(MediaPlayer.OnSubtitleDataListener listener) {
  }

  public void setOnSubtitleDataListener(MediaPlayer.OnSubtitleDataListener listener,
      Handler handler) {
  }

  public void setOnTimedMetaDataAvailableListener(
      MediaPlayer.OnTimedMetaDataAvailableListener listener) {
  }

  public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener) {
  }

  public boolean setPreferredDevice(AudioDeviceInfo deviceInfo) {
    return false;
  }

  public void setSyncParams(SyncParams params) {
  }

  public void setVideoScalingMode(int mode) {
  }

  public void setVolume(float leftVolume, float rightVolume) {
  }

  public void start() {
    this.mPlayLogs.addLog(103);
    RefPlayer player = refPlayer();
    if (player != null) {
      // The wake lock and screen-on flag are raised before the player starts, and pause, stop and
      // reset lower them before their own player call.
      stayAwake(true);
      player.start();
      unrefPlayer(player);
    }
  }

  public void pause() {
    RefPlayer player = refPlayer();
    if (player != null) {
      stayAwake(false);
      player.pause();
      unrefPlayer(player);
    }
  }

  public void resume() {
    RefPlayer player = refPlayer();
    if (player != null) {
      stayAwake(true);
      player.resume();
      unrefPlayer(player);
    }
  }

  public void stop() {
    this.mPlayLogs.addLog(104);
    RefPlayer player = refPlayer();
    if (player != null) {
      stayAwake(false);
      player.stop();
      unrefPlayer(player);
    }
  }

  public void release() {
    this.mPlayLogs.addLog(107);
    // Detaching under the write lock makes every later refPlayer return null, so calls after
    // release do nothing.
    this.mWLock.lock();
    RefPlayer player = this.mPlayer;
    this.mPlayer = null;
    this.mWLock.unlock();
    if (player != null) {
      stayAwake(false);
      // Suspend and destroyRef run outside the lock. If another call still holds a reference,
      // destroyRef does not reach 0 and that call's unrefPlayer frees the player instead.
      player.suspend();
      if (player.destroyRef() == 0) {
        player.release();
      }
    }
  }

  public void reset() {
    RefPlayer player = refPlayer();
    if (player != null) {
      stayAwake(false);
      player.reset();
      unrefPlayer(player);
    }
  }

  private void setDataSource(MediaInput mediaInput) {
    RefPlayer player = refPlayer();
    if (player != null) {
      player.setDataSource(mediaInput);
      unrefPlayer(player);
    }
  }

  public void setDataSource(AssetFileDescriptor afd) {
    MediaInput mediaInput = MediaInput.create(afd);
    setDataSource(mediaInput);
  }

  public void setDataSource(FileDescriptor fd) {
    // A whole descriptor is passed as offset 0 with length -1.
    MediaInput mediaInput = MediaInput.create(fd, 0L, -1L);
    setDataSource(mediaInput);
  }

  public void setDataSource(FileDescriptor fd, long offset, long length) {
    MediaInput mediaInput = MediaInput.create(fd, offset, length);
    setDataSource(mediaInput);
  }

  public void setDataSource(MediaDataSource dataSource) {
    MediaInput mediaInput = MediaInput.create(dataSource);
    setDataSource(mediaInput);
  }

  public void setDataSource(String path) {
    String dataSourcePath = path;
    int index = dataSourcePath.toLowerCase(Locale.ENGLISH).indexOf("://");
    if (index <= 0) {
      dataSourcePath = "file://" + dataSourcePath;
    }

    this.mUri = dataSourcePath;
    RefPlayer player = refPlayer();
    if (player != null) {
      player.setDataSource(this.mUri);
      unrefPlayer(player);
    }
  }

  public void setDataSource(URLSource urlSource) {
    RefPlayer player = refPlayer();
    if (player != null) {
      player.setDataSource(urlSource);
      unrefPlayer(player);
    }
  }

  /**
   * Headers and cookies are each sent as one option string of "name:value\r\n" lines. Both options
   * are set before the source so they apply to its opening.
   */
  private void setDataSource(String source, Map<String, String> headers, List<HttpCookie> cookies) {
    RefPlayer player = refPlayer();
    if (player == null) {
      return;
    }

    StringBuilder sb = new StringBuilder();

    // A non-null but empty header map still sets the header option, to an empty string.
    if (headers != null) {
      for (String key : headers.keySet()) {
        sb.append(key).append(":").append(headers.get(key)).append("\r\n");
      }

      player.setOption(PlayerConstValue.HTTP_HEADERS_OPTION, sb.toString());
    }

    // The cookie option is set only for a non-empty list.
    if (cookies != null && cookies.size() > 0) {
      for (HttpCookie cookie : cookies) {
        sb.append(cookie.getName()).append(":").append(cookie.getValue())
            .append("\r\n");
      }

      player.setOption(PlayerConstValue.HTTP_COOKIES_OPTION, sb.toString());
    }

    player.setDataSource(source);
    unrefPlayer(player);
  }

  public void setDataSource(Context context, Uri uri, Map<String, String> headers,
      List<HttpCookie> cookies) {
    // The Uri is first turned into a path string through URIParser.
    String source = URIParser.getPath(context, uri);
    setDataSource(source, headers, cookies);
  }

  public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
    setDataSource(context, uri, headers, null);
  }

  public void setDataSource(Context context, Uri uri) {
    setDataSource(context, uri, null, null);
  }

  public void setDisplay(SurfaceHolder sh) {
    this.mSurfaceHolder = sh;
    if (sh != null) {
      // One callback object is created lazily and reused for every holder passed in later.
      if (this.mSurfaceCallback == null) {
        this.mSurfaceCallback = new SurfaceStateCallback(this);
      }
      this.mSurfaceHolder.addCallback(this.mSurfaceCallback);
      // If the holder already has a surface it is handed to the player now; otherwise that is left
      // to mSurfaceCallback.
      if (this.mSurfaceHolder.getSurface() != null) {
        setSurface(this.mSurfaceHolder.getSurface());
      }
    }
  }

  public void setLooping(boolean loop) {
    int lp = 0;
    if (loop) {
      lp = 1;
    }

    // Looping travels as the int option 1 or 0, and isLooping reads it back the same way.
    setOption(PlayerConstValue.LOOPING_OPTION, lp);
  }

  public void setPlaybackParams(PlaybackParams params) {
    RefPlayer player = refPlayer();
    if (player == null) {
      return;
    }

    // Speed and pitch are sent as tenths, truncated: a speed of 1.25f becomes 12, and 0.5f becomes
    // 5.
    player.setOption(PlayerConstValue.PLAYRATE_OPTION, (int) (params.getSpeed() * 10.0F));
    player.setOption(PlayerConstValue.AUDIO_PITCH_OPTION, (int) (params.getPitch() * 10.0F));
    player.setOption(PlayerConstValue.AUDIO_FAILBACK_OPTION, params.getAudioFallbackMode());
    unrefPlayer(player);
  }

  public void setScreenOnWhilePlaying(boolean screenOn) {
    // Only a change does anything; turning it on without a holder logs an error but the flag is
    // still stored.
    if (this.mScreenOnWhilePlaying != screenOn) {
      if (screenOn && this.mSurfaceHolder == null) {
        Logger.error("not setting surfaceholder");
      }
      this.mScreenOnWhilePlaying = screenOn;
      updateSurfaceScreenOn();
    }
  }

  /**
   * Acquires or releases only when the lock's held state differs from the request, then recomputes
   * keep-screen-on.
   */
  private void stayAwake(boolean awake) {
    if (this.mWakeLock != null) {
      if ((awake) && (!this.mWakeLock.isHeld())) {
        this.mWakeLock.acquire();
      } else if ((!awake) && (this.mWakeLock.isHeld())) {
        this.mWakeLock.release();
      }
    }
    this.mStayAwake = awake;
    updateSurfaceScreenOn();
  }

  private void updateSurfaceScreenOn() {
    if (this.mSurfaceHolder != null) {
      this.mSurfaceHolder.setKeepScreenOn((this.mScreenOnWhilePlaying) && (this.mStayAwake));
    }
  }

  /**
   * A held lock is released and replaced, and the new one is acquired again so the held state
   * carries over to the new mode.
   */
  public void setWakeMode(Context context, int mode) {
    boolean washeld = false;
    if (this.mWakeLock != null) {
      if (this.mWakeLock.isHeld()) {
        washeld = true;
        this.mWakeLock.release();
      }
      this.mWakeLock = null;
    }

    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // ON_AFTER_RELEASE is OR-ed into the caller's mode. Because the lock is not reference-counted,
    // one release undoes any number of acquires.
    this.mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, MediaPlayer.class.getName());
    this.mWakeLock.setReferenceCounted(false);
    if (washeld) {
      this.mWakeLock.acquire();
    }
  }

  public void setSurface(Surface surface) {
    RefPlayer player = refPlayer();
    if (player != null) {
      player.setSurface(surface);
      // Keep-screen-on is reapplied after the player gets the new surface.
      updateSurfaceScreenOn();
      unrefPlayer(player);
    }
  }

  public void selectTrack(int index) {
    setOption(PlayerConstValue.SELECTED_TRACK_OPTION, index);
  }

  public boolean setPreferredDevice(VideoDeviceInfo deviceInfo) {
    RefPlayer player = refPlayer();
    boolean ret = false;
    if (player != null) {
      // True only when a player is available and the option call returns 0.
      ret = player.setOption(PlayerConstValue.DEFAULT_RENDER_OPTION, deviceInfo.getDevice()) == 0;
      unrefPlayer(player);
    }

    return ret;
  }

  public void setAudioSessionId(int sessionId) {
    setOption(PlayerConstValue.AUDIO_SESSION_ID_OPTION, sessionId);
  }

  public void setAudioStreamType(int streamtype) {
    setOption(PlayerConstValue.AUDIO_STREAM_TYPE_OPTION, streamtype);
  }

  public int getAudioSessionId() {
    return getOption(PlayerConstValue.AUDIO_SESSION_ID_OPTION, -1);
  }

  public int getCurrentPosition() {
    return getOption(PlayerConstValue.CURRENT_POSITION_OPTION, 0);
  }

  public int getDuration() {
    return getOption(PlayerConstValue.MEDIA_DURATION_OPTION, -1);
  }

  public int getSelectedTrack(int trackType) {
    return getOption(PlayerConstValue.SELECTED_TRACK_OPTION, -1);
  }

  public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
    this.mOnBufferingUpdateListener = listener;
  }

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    this.mOnCompletionListener = listener;
  }

  public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    this.mOnErrorListener = listener;
  }

  public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
    this.mOnInfoListener = listener;
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    this.mOnPreparedListener = listener;
  }

  public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
    this.mOnSeekCompleteListener = listener;
  }

  public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
    this.mOnVideoSizeChangedListener = listener;
  }

  public int getVideoHeight() {
    return getOption(PlayerConstValue.VIDEO_HEIGHT_OPTION, -1);
  }

  public int getVideoWidth() {
    return getOption(PlayerConstValue.VIDEO_WIDTH_OPTION, -1);
  }

  public int getVideoType() {
    return getOption(PlayerConstValue.VIDEO_TYPE_OPTION, -1);
  }

  public boolean isLooping() {
    int loop = getOption(PlayerConstValue.LOOPING_OPTION, 0);
    return loop == 1;
  }

  public boolean isPlaying() {
    int play = getOption(PlayerConstValue.IS_PLAYING_OPTION, 0);
    return play == 1;
  }

  /**
   * The default is passed on to the player. Without a player the result is -1 whatever the
   * default, so after release isPlaying and isLooping report false and getCurrentPosition returns
   * -1.
   */
  public int getOption(int option, int defaultValue) {
    int ret = -1;
    RefPlayer player = refPlayer();
    if (player != null) {
      ret = player.getOption(option, defaultValue);
      unrefPlayer(player);
    }

    return ret;
  }

  public long getOption(int option, long defaultValue) {
    long ret = -1L;
    RefPlayer player = refPlayer();
    if (player != null) {
      ret = player.getOption(option, defaultValue);
      unrefPlayer(player);
    }

    return ret;
  }

  /**
   * Returns null when no player is available.
   */
  public String getOption(int option) {
    String ret = null;
    RefPlayer player = refPlayer();
    if (player != null) {
      ret = player.getOption(option);
      unrefPlayer(player);
    }

    return ret;
  }

  /**
   * Returns the player's own status, or -1 when no player is available.
   */
  public int setOption(int option, int value) {
    int ret = -1;
    RefPlayer player = refPlayer();
    if (player != null) {
      ret = player.setOption(option, value);
      unrefPlayer(player);
    }

    return ret;
  }

  public int setOption(int option, long value) {
    int ret = -1;
    RefPlayer player = refPlayer();
    if (player != null) {
      ret = player.setOption(option, value);
      unrefPlayer(player);
    }

    return ret;
  }

  public int setOption(int option, String value) {
    int ret = -1;
    RefPlayer player = refPlayer();
    if (player != null) {
      ret = player.setOption(option, value);
      unrefPlayer(player);
    }

    return ret;
  }

  public PlayerLog getLog() {
    return this.mPlayLogs;
  }

  public void getLogContent(StringBuilder sb) {
    if (this.mPlayLogs != null) {
      this.mPlayLogs.getLogContent(sb);
    }
  }

  /**
   * The cases deliberately fall through. Codes 0 and 1 add logs 108, 109 and 110; 3 to 19 in the
   * list add 109 and 110; 21 to 24 add 110; and 6 adds none. All of them end in onInfo.
   */
  public void onEvent(Message msg) {
    switch (msg.what) {
      case 0:
      case 1:
        this.mPlayLogs.addLog(108);
      case 3:
      case 4:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 16:
      case 17:
      case 18:
      case 19:
        this.mPlayLogs.addLog(109);
      case 21:
      case 22:
      case 23:
      case 24:
        this.mPlayLogs.addLog(110);
      case 6:
        if (this.mOnInfoListener != null) {
          // The internal event code is translated through WHAT_MAP before it reaches the listener,
          // while arg1 is passed unchanged.
          this.mOnInfoListener.onInfo(this, PlayerConstValue.WHAT_MAP[msg.what], msg.arg1);
        }
        return;
      case 2:
        if (this.mOnVideoSizeChangedListener != null) {
          // arg1 packs width in the low 16 bits and height above it: 0x02D00500 gives width 0x500
          // = 1280 and height 0x2D0 = 720.
          this.mOnVideoSizeChangedListener
              .onVideoSizeChanged(this, msg.arg1 & 0xFFFF, msg.arg1 >> 16);
        }
        return;
      case 5:
        if (this.mOnPreparedListener != null) {
          this.mOnPreparedListener.onPrepared(this);
        }
        return;
      case 13:
        if (this.mOnSeekCompleteListener != null) {
          this.mOnSeekCompleteListener.onSeekComplete(this);
        }
        return;
      case 14:
        // An error lowers the wake lock and keep-screen-on before the listener runs.
        stayAwake(false);
        this.mPlayLogs.addLog(106);
        if (this.mOnErrorListener != null) {
          this.mOnErrorListener.onError(this, msg.arg1, msg.arg2);
        }
        return;
      case 15:
        this.mPlayLogs.addLog(105);
        if (this.mOnCompletionListener != null) {
          this.mOnCompletionListener.onCompletion(this);
        }
        return;
      case 20:
        if (this.mOnBufferingUpdateListener != null) {
          // The listener is always given 0 percent; msg.arg1 is not used here.
          this.mOnBufferingUpdateListener.onBufferingUpdate(this, 0);
        }
        return;
      default:
        return;
    }
  }

  public void onPlayInfo(int type, int info, long pts, String detail) {
    // Type 25 carries log data only and is handled at once on the calling thread. Info 58 goes to
    // the track log, and any other info code is stored in the player log under that code.
    if (type == 25) {
      if (info == 58) {
        mTrackLog.writeLog(detail);
      } else {
        this.mPlayLogs.addLog(info, detail);
      }
      return;
    }
    // Other types are posted with what = type, arg1 = info and arg2 = pts cut to int, so onEvent
    // later sees the timestamp in arg2.
    Message msg = this.mHandler.obtainMessage(type, info, (int) pts, detail);
    this.mHandler.sendMessage(msg);
  }
}
