/*
 * Tests AudioSpeakerAdapter on its own: a Presenter built over a fixed list of AudioSpeakerItem
 * rows replaces the panel presenter. That Presenter also supplies a per-user volume Flowable. Each
 * test creates view holders through onCreateViewHolder, binds them to positions with
 * onBindViewHolder and reads the row's views. Binding subscribes a row to its speaker's volume
 * stream. At the end of each test, every disposableOfVolumeChange still held by an item is
 * disposed. The second test uses a PublishProcessor to check that rebinding a row drops its
 * earlier subscription.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

/**
 * The mentoring room's speaker list: a talking speaker shows the volume meter instead of the
 * muted-mic icon, and a speaker on stage shows the stage mark instead of the whole audio part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioSpeakerAdapterTest {

    /**
     * userId is set to the name, so the volume function in
     * reusedRowLeavesThePreviousSpeakersVolume can pick a stream by the speaker's name.
     */
    private static AudioSpeakerItem speaker(String name, boolean audioOn, boolean stageOn) {
        AudioSpeakerItem item = new AudioSpeakerItem();
        item.name = name;
        item.avatar = "";
        item.userId = name;
        item.isAudioOn = audioOn;
        item.isStageOn = stageOn;
        return item;
    }

    /** The panel's presenter over a fixed list, each speaker's volume from {@code volumes}. */
    private static AudioPanelContract.Presenter presenter(List<AudioSpeakerItem> speakers,
                                                          Function<String, Flowable<Integer>> volumes) {
        // Only the count, item and volume methods return data; setSpeakersStage, setRouter and the
        // lifecycle calls do nothing, so any of them the adapter calls leaves the test's state
        // unchanged.
        return new AudioPanelContract.Presenter() {
            public int getAudioSpeakerCount() { return speakers.size(); }
            public AudioSpeakerItem getAudioSpeaker(int position) { return speakers.get(position); }
            // Delegates per user, so a test decides which speaker gets a stream it controls and
            // which get one that never emits.
            public Flowable<Integer> getFlowableOfUserVolumeChange(String userId) { return volumes.apply(userId); }
            public void setSpeakersStage(boolean isStageOn, String userId) { }
            public void setRouter(BaseRouter router) { }
            public void subscribe() { }
            public void unSubscribe() { }
            public void destroy() { }
        };
    }

    @Test
    public void rowsShowMicAndStageStateOfEachSpeaker() {
        // The three rows cover the three cases: audio on and off stage, audio off, and on stage
        // with audio on.
        List<AudioSpeakerItem> speakers = Arrays.asList(speaker("talking", true, false), speaker("muted", false, false), speaker("onStage", true, true));
        // Flowable.never() emits nothing and never completes, so the rows' visibility comes only
        // from the isAudioOn and isStageOn flags.
        AudioPanelContract.Presenter presenter = presenter(speakers, userId -> Flowable.never());
        Application context = RuntimeEnvironment.getApplication();
        // The app does this in App.onCreate; the rows take their name colour from the skin.
        SkinManager.getInstance().init(context);
        AudioSpeakerAdapter adapter = new AudioSpeakerAdapter(context, presenter);
        assertEquals(3, adapter.getItemCount());
        // The detached FrameLayout only serves as a parent for inflating rows; the holders are
        // never attached to a RecyclerView.
        FrameLayout parent = new FrameLayout(context);

        AudioSpeakerAdapter.SpeakersViewHolder talking = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(talking, 0);
        assertEquals("talking", talking.speakersText.getText().toString());
        assertEquals(View.VISIBLE, talking.getSpeakersValue.getVisibility());
        assertEquals(View.GONE, talking.speakersMicStatus.getVisibility());
        // An audio-on speaker off stage shows the meter and hides both the muted-mic icon and the
        // stage mark.
        assertEquals(View.GONE, talking.speakersStage.getVisibility());

        AudioSpeakerAdapter.SpeakersViewHolder muted = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(muted, 1);
        assertEquals(View.GONE, muted.getSpeakersValue.getVisibility());
        // With audio off the two swap: the meter is gone and the muted-mic icon shows.
        assertEquals(View.VISIBLE, muted.speakersMicStatus.getVisibility());

        AudioSpeakerAdapter.SpeakersViewHolder onStage = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(onStage, 2);
        assertEquals(View.VISIBLE, onStage.speakersStage.getVisibility());
        // On stage the whole audio container is hidden while the stage mark shows, even though
        // this speaker's audio is on.
        assertEquals(View.GONE, onStage.audioContainer.getVisibility());
        // Disposes any volume subscriptions the binds left on the items, so no stream stays
        // subscribed after the test.
        speakers.forEach(s -> { if (s.disposableOfVolumeChange != null) s.disposableOfVolumeChange.dispose(); });
    }

    /** A row reused for another speaker no longer takes the volume of the speaker it showed before. */
    @Test
    public void reusedRowLeavesThePreviousSpeakersVolume() {
        // A PublishProcessor reports through hasSubscribers() whether anyone is subscribed, which
        // is how the test sees the adapter's subscription to the first speaker.
        PublishProcessor<Integer> firstVolume = PublishProcessor.create();
        List<AudioSpeakerItem> speakers = Arrays.asList(speaker("first", true, false), speaker("second", true, false));
        AudioPanelContract.Presenter presenter = presenter(speakers,
                userId -> "first".equals(userId) ? firstVolume : Flowable.<Integer>never());
        Application context = RuntimeEnvironment.getApplication();
        SkinManager.getInstance().init(context);
        AudioSpeakerAdapter adapter = new AudioSpeakerAdapter(context, presenter);
        AudioSpeakerAdapter.SpeakersViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        // Binding position 0 subscribed the row to the first speaker's volume.
        assertTrue(firstVolume.hasSubscribers());

        // Rebinding the same holder to position 1 acts like a RecyclerView reusing the row for
        // another speaker.
        adapter.onBindViewHolder(row, 1);
        assertEquals("second", row.speakersText.getText().toString());
        // No subscriber is left, so binding the second speaker ended the first one's subscription
        // instead of adding a second one.
        assertFalse(firstVolume.hasSubscribers());
        speakers.forEach(s -> { if (s.disposableOfVolumeChange != null) s.disposableOfVolumeChange.dispose(); });
    }
}
