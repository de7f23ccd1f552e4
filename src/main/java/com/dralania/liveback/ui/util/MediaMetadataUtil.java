/*
 * Grabs a single video frame as a Bitmap on a background thread and hands the result to a listener
 * through a Handler. The shared instance keeps one listener field, and each createVideoThumbnail
 * call replaces it, so a result is delivered to whichever listener was set last. The worker
 * signals failure with message code -1000 carrying the exception. Any other code is treated as
 * success with the bitmap.
 */
package com.dralania.liveback.ui.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class MediaMetadataUtil {

    private MediaMetadataRetriever retriever;

    private OnMediaMetadataReceiveListener mediaMetadataReceiveListener;

    private static MediaMetadataUtil mediaMetadataUtil = new MediaMetadataUtil();

    public static MediaMetadataUtil getInstance() {
        if (mediaMetadataUtil == null) {
            mediaMetadataUtil = new MediaMetadataUtil();
        }
        return mediaMetadataUtil;
    }

    /**
     * time is in seconds and is converted to the microseconds that getFrameAtTime expects: 3
     * becomes 3,000,000. OPTION_CLOSEST asks for the frame nearest that time, not only a key
     * frame.
     */
    public void createVideoThumbnail(final String url, final long time, final int type, OnMediaMetadataReceiveListener listener) {
        mediaMetadataReceiveListener = listener;
        new Thread(new Runnable() {
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Passing a header map makes setDataSource treat url as a network address.
                    retriever.setDataSource(url, new HashMap<String,String>());

                    Bitmap bitmap = retriever.getFrameAtTime(time * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST);

                    Message message = Message.obtain();
                    message.obj = bitmap;
                    handler.sendMessage(message);
                } catch(Exception ex) {
                    Message message = Message.obtain();
                    message.obj = ex;
                    message.what = -1000;
                    handler.sendMessage(message);
                } finally {
                    // The retriever is released on every path. An error thrown by release goes
                    // straight to onFailed on the worker thread, not through the handler.
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                        mediaMetadataReceiveListener.onFailed(ex);
                    }
                }
            }
        }).start();
    }

    /**
     * Receives both outcomes posted by the worker thread. A code of -1000 means the payload is an
     * exception. Otherwise the payload is the bitmap, which may be null if no frame was found.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mediaMetadataReceiveListener != null && msg.what == -1000) {
                mediaMetadataReceiveListener.onFailed((Exception) msg.obj);
            } else {
                if (mediaMetadataReceiveListener != null) {
                    mediaMetadataReceiveListener.onSuccess((Bitmap) msg.obj);
                }
            }
        }
    };

    public interface OnMediaMetadataReceiveListener{

        void onSuccess(Bitmap bitmap);

        void onFailed(Exception ex);
    }

}
