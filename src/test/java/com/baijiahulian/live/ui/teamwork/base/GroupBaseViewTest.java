package com.baijiahulian.live.ui.teamwork.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.SoundPool;

import com.baijiahulian.live.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The teamwork views' sounds (check-in, grouping) play in the view's SoundPool under their keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = GroupBaseViewTest.StreamsSoundPool.class)
public class GroupBaseViewTest {

    /** SoundPool as a device runs it: each play starts a stream with an id of its own (100, 101, ...); stops are kept. */
    @Implements(SoundPool.class)
    public static class StreamsSoundPool extends ShadowSoundPool {
        final List<Integer> stopped = new ArrayList<>();
        private int streams = 100;

        @Implementation
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
            super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
            return streams++;
        }

        @Implementation
        protected void stop(int streamID) {
            stopped.add(streamID);
        }
    }

    /** Playing a key again stops the stream it played before, and stopping the key stops the looping stream it plays. */
    @Test
    public void soundsStopByTheStreamTheyPlayIn() {
        GroupBaseView view = new GroupBaseView(RuntimeEnvironment.getApplication()) {
            @Override protected int getLayoutId() { return R.layout.layout_avatar_live_room_chat; }
            @Override protected void initViews() { }
            @Override protected void preLoadMusicResource() { addSoundItem("seat", R.raw.live_teamwork_group_seat, false, -1); }
        };
        shadowOf(view.mSoundPool).notifyResourceLoaded(R.raw.live_teamwork_group_seat, true);
        view.playSoundWithKey("seat");
        view.playSoundWithKey("seat");
        view.stopSoundWithKey("seat");
        assertEquals(Arrays.asList(0, 100, 101), ((StreamsSoundPool) Shadow.extract(view.mSoundPool)).stopped);
    }
}
