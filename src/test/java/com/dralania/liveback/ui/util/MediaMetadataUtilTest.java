/*
 * Registers two frames and one failing source with Robolectric's metadata retriever shadow, then
 * calls createVideoThumbnail on the shared MediaMetadataUtil instance and waits for the outcome
 * through a small listener. The listener keeps whichever of the bitmap or the exception arrived in
 * one volatile field. The test polls that field while draining the main looper, so callbacks
 * posted there can run.
 */
package com.dralania.liveback.ui.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

/**
 * The thumbnail of a mark point (its time in seconds) is read from the video and handed to
 * the listener on the main thread; a source that cannot be read ends in onFailed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaMetadataUtilTest {

    /**
     * Records the outcome of one thumbnail request; value stays null until either callback runs,
     * which is the condition await polls on.
     */
    private static class Result implements MediaMetadataUtil.OnMediaMetadataReceiveListener {
        volatile Object value;

        @Override
        public void onSuccess(Bitmap bitmap) {
            value = bitmap;
        }

        @Override
        public void onFailed(Exception ex) {
            value = ex;
        }

        /**
         * Polls up to 200 times with 10 ms sleeps, about two seconds at most, idling the paused
         * main looper each round so a callback posted there gets delivered; returns null if
         * nothing arrived in time.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 200 && value == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return value;
        }
    }

    @Test
    public void frameAtTheMarkPointIsHandedOnOrTheFailure() throws Exception {
        String video = "/sdcard/download/u7/42/42u7.mp4";
        DataSource source = DataSource.toDataSource(video, new HashMap<>());
        Bitmap early = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap atFiveSeconds = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Frames are keyed by time in microseconds: 5 is a few microseconds in and 5_000_000 is
        // five seconds, so a width of 8 below shows the seconds argument was scaled to
        // microseconds.
        ShadowMediaMetadataRetriever.addFrame(source, 5, early);
        ShadowMediaMetadataRetriever.addFrame(source, 5_000_000L, atFiveSeconds);
        Result result = new Result();

        MediaMetadataUtil.getInstance().createVideoThumbnail(video, 5, 0, result);

        // the retriever hands out a copy: the frame at 5 s is the 8-pixel one
        assertEquals(8, ((Bitmap) result.await()).getWidth());

        String broken = "/sdcard/missing.mp4";
        // The registered exception is thrown when the retriever is given that path, and the test
        // expects it back through onFailed with the same message.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken, new HashMap<>()),
                new IllegalArgumentException("no such file"));
        Result failed = new Result();
        MediaMetadataUtil.getInstance().createVideoThumbnail(broken, 5, 0, failed);
        assertEquals("no such file", ((Exception) failed.await()).getMessage());
    }
}
