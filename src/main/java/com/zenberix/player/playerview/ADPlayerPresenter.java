/*
 * Drives a separate video view for ad clips and reports their lifecycle to a listener. The
 * constructor registers this object for every player event on the view. After that, loadVideo sets
 * the auto-play flag, path and start position and stores a content type. Prepare, will-play,
 * completion and error events go through DispatchAsync, so the listener is called from runInMain
 * with that content type. Buffering and position updates are only logged.
 */
package com.zenberix.player.playerview;

import android.content.Context;
import android.util.Log;

import com.zenberix.player.bean.SectionItem;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.mediaplayer.IMediaPlayer;
import com.zenberix.player.utils.DispatchAsync;
import com.zenberix.player.videoview.BJVideoView;

public class ADPlayerPresenter implements
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnWillPlayListener, IMediaPlayer.OnUpdatePlayPositionListener, IMediaPlayer.OnErrorListener {

    private BJVideoView mAdVideoView;
    private VideoItem mVideoItem;
    private ADPlayListener mAdPlayListener;
    /**
     * Set by each loadVideo. The dispatched runnables read this field when they run, not when they
     * are created, so they report whichever type is current at that moment.
     */
    private int mContentType = 0;
    private String TAG = "ADPlayerPresenter";

    /**
     * Chains all six listener setters on the view in one expression, so the view must be non-null
     * and must stay registered with this presenter.
     */
    public ADPlayerPresenter(ADPlayListener piPlayListener,
                             BJVideoView bjAdVideoView){
        mVideoItem = new VideoItem();
        mAdPlayListener = piPlayListener;
        mAdVideoView = bjAdVideoView;
        mAdVideoView.onBufferingUpdate(this)
                .onCompletion(this)
                .onError(this)
                .onWillPlay(this)
                .onUpdatePlayPosition(this)
                .onPrepared(this);
    }
    /**
     * Resets the item to an empty guid and a fresh SectionItem that carries only the given partner
     * id.
     */
    public void initPartner(long partnerId) {
        mVideoItem.guid = "";
        mVideoItem.videoInfo = new SectionItem();
        mVideoItem.videoInfo.partnerId = partnerId;
    }

    public interface ADPlayListener {
        void onAdPlayFinish(int contentType, boolean isError);
        void onAdPrepared(int contentType);
        void onAdWillPlay(int contentType);

    }
    /**
     * The auto-play flag is set before the path and the play call so that it applies to this load.
     * The content type is stored only after play is called.
     */
    public void loadVideo(String url, boolean playOnPrepared, Context ctx, int contentType, int startPosition) {
        Log.d(TAG, "loadVideo - contentType="+contentType +", startPos="+startPosition );
        mAdVideoView.setAutoPlay(playOnPrepared);
        mAdVideoView.setVideoPath(url);
        mAdVideoView.play(startPosition);
        mContentType = contentType;
    }

    public int getCurrentPlayPosition() {
        return mAdVideoView.getCurrentPosition();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        Log.d(TAG, " ad onBufferingUpdate " + percent + " type:"+mContentType);
    }

    /**
     * A normal end of the clip: the listener receives onAdPlayFinish with isError false.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if(!isValidMsg(mp))
            Log.d(TAG, "ad onCompletion() found invalid msg");
        else {
            Log.d(TAG, "ad onCompletion type:"+mContentType);
            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    mAdPlayListener.onAdPlayFinish(mContentType, false);
                }
            });
        }
    }
    /**
     * Ends the clip the same way as completion, but with isError true. It returns true after
     * queuing the report and returns false only when isValidMsg rejects the player.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if(!isValidMsg(mp) ) {
            Log.d(TAG, "ad onError() found invalid msg");
            return false;
        }
        else{
            Log.d(TAG, "ad onError type:"+mContentType+", what:"+what+", extra:"+extra);
            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    mAdPlayListener.onAdPlayFinish(mContentType, true);
                }
            });
            return true;
        }
    }

    private boolean isValidMsg(IMediaPlayer mp) {
        return true;
    }

    /**
     * Forwards preparation to onAdPrepared from runInMain, tagged with the current content type.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.d(TAG, "ad onPrepared type:"+mContentType);
        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
            @Override
            public void runInMain() {
                mAdPlayListener.onAdPrepared(mContentType);
            }
        });
    }

    @Override
    public void onWillPlay(IMediaPlayer mp) {
        Log.d(TAG, "ad onWillPlay type:"+mContentType);
        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
            @Override
            public void runInMain() {
                mAdPlayListener.onAdWillPlay(mContentType);
            }
        });
    }

    /**
     * Position updates are only logged. Callers that need the position read it from the view
     * through getCurrentPlayPosition.
     */
    @Override
    public void onUpdatePlayPosition(IMediaPlayer mp, int pos) {
        Log.d(TAG, "ad onUpdatePlayPosition "+ pos +", type:"+mContentType);
    }

}
