package com.zenberix.wzzbvideoplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PB-16: the play position of each video is remembered across player instances and resumed; a
 * video watched to its last seconds starts again, and only the newest 100 videos are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class BreakPointMemoryHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void positionIsRememberedAndResumed() {
        new BreakPointMemoryHelper(context).onCounter("video1", 30_000, 100_000);
        assertEquals(30_000, new BreakPointMemoryHelper(context).getPlayedPositionByKey("video1"));
        assertEquals(0, new BreakPointMemoryHelper(context).getPlayedPositionByKey("other"));
    }

    @Test
    public void endedVideoStartsAgainAndOldestIsDropped() {
        BreakPointMemoryHelper helper = new BreakPointMemoryHelper(context);
        helper.onCounter("ended", 98, 100);
        assertEquals(0, helper.getPlayedPositionByKey("ended"));

        helper.onCounter("first", 10, 100);
        for (int i = 0; i < 100; i++) {
            helper.onCounter("v" + i, 20, 100);
        }
        BreakPointMemoryHelper reloaded = new BreakPointMemoryHelper(context);
        assertEquals(0, reloaded.getPlayedPositionByKey("first"));
        assertEquals(20, reloaded.getPlayedPositionByKey("v0"));
    }
}
