/*
 * Front end that playback code drives. prepare builds a MockServer over a SignalFile and starts
 * it. Later calls forward seeks, speed changes, position updates and shape or message queries to
 * that server, and each of them is ignored before prepare or after destroy. Signals come back on
 * the server's worker thread through innerListener, which passes them to the registered listener
 * with this engine as the source.
 */
package com.zenberix.sae;

import com.zenberix.sae.file.SignalFile;
import com.zenberix.sae.signal.Signal;
import com.zenberix.wzzbvideoplayer.bean.PBPlayType;

import java.io.File;
import java.util.List;

public class SAEngine {

    private MockServer mMockServer;
    
    private OnSignalListener mSignalListener;

    /**
     * Only updatePosition checks this flag.
     */
    private boolean mPaused;

    public interface OnSignalListener {
        void onSignalRecv(SAEngine engine, List<? extends Signal> signals);
        void onSignalMsgRecv(SAEngine engine, List<? extends Signal> signals);
    }
    
    /**
     * Replaces the null engine argument the server passes with SAEngine.this, and drops signals
     * while no listener is registered.
     */
    private OnSignalListener innerListener = new OnSignalListener() {
        @Override
        public void onSignalRecv(SAEngine engine, List<? extends Signal> signals) {
            if (mSignalListener != null) {
                SAELogger.log("------------------will response size:(" + signals.size() + ")----------------------");
                mSignalListener.onSignalRecv(SAEngine.this, signals);
            }
        }
    
        @Override
        public void onSignalMsgRecv(SAEngine engine, List<? extends Signal> signals) {
            if (mSignalListener != null) {
                mSignalListener.onSignalMsgRecv(SAEngine.this, signals);
            }
        }
    };

    public void clear() {
        destroy();
    }
    
    public void prepare(File file, int percentage, String identifier, PBPlayType playType) {
        // Releases any earlier server before building and starting the new one.
        destroy();
        mMockServer = new MockServer(new SignalFile(file, percentage, identifier, playType));
        mMockServer.setOnSignalListener(innerListener);
        mMockServer.start();
    }
    
    public void prepare(File file, int percentage, String identifier) {
        // Uses PLAYBACK as the default play type.
        prepare(file, percentage, identifier, PBPlayType.PLAYBACK);
    }

    public void destroy() {
        if (mMockServer != null) {
            mMockServer.release();
        }
        // The field is cleared, so every later request returns early until prepare is called
        // again.
        mMockServer = null;
    }

    public void seekTo(int offset) {
        if (mMockServer == null) {
            return;
        }
        mMockServer.requestSeekTo(offset);
    }
    
    public void setTaOnly(boolean isTaOnly) {
        if (mMockServer == null) {
            return;
        }
        mMockServer.setTaOnly(isTaOnly);
    }

    public void speedUp(float speedUp) {
        if (mMockServer == null) {
            return;
        }
        mMockServer.requestSpeedUp(speedUp);
    }

    /**
     * The player plays again: position updates replay signals again.
     */
    public void start() {
        mPaused = false;
    }

    /**
     * The player stopped: position updates replay nothing until start() (seeks still move the
     * replay).
     */
    public void pause() {
        mPaused = true;
    }

    public void updatePosition(int offset) {
        if (mMockServer == null || mPaused) {
            return;
        }
        mMockServer.requestUpdatePosition(offset);
    }

    public void queryShapes(String docId, int page) {
        if (mMockServer == null) {
            return;
        }
        mMockServer.requestDocShapes(docId, page);
    }

    public void queryCurrentMessages() {
        if (mMockServer == null) {
            return;
        }
        mMockServer.requestAllMessages();
    }

    /**
     * The listener can be set before or after prepare, because innerListener reads this field on
     * each delivery.
     */
    public void setOnSignalListener(OnSignalListener signalListener) {
        mSignalListener = signalListener;
    }
}
