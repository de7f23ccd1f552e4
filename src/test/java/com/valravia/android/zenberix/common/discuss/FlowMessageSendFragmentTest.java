/*
 * Drives the send sheet inside a Robolectric AppCompat activity. type() shows a fresh fragment
 * under the tag "send" and fills in its edit box, and each click on send_fl is followed by idling
 * the main looper so that posted work runs before the checks. The listener only records what
 * reaches sendMessage in the shared sent list, so every assertion about sending reads that list.
 * ShadowSystemClock is moved forward by SendControlManager.SPACE_TIME so that the last click comes
 * after the interval.
 */
package com.valravia.android.zenberix.common.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valravia.android.zenberix.common.discuss.listener.FlowMessageListener;
import com.valravia.android.zenberix.common.discuss.utils.SendControlManager;
import com.valravia.android.zenberix_basesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The flow send sheet hands the trimmed text to the room and closes; a second message
 * within the send interval is refused and keeps its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowMessageSendFragmentTest {
    /**
     * Every message the fragment passes to sendMessage, in order. JUnit builds a new test instance
     * for each test, so the list starts empty.
     */
    private final List<String> sent = new ArrayList<>();

    /**
     * The other callbacks are stubs that return no quick replies and no emoji fragment, so only
     * sendMessage leaves a trace.
     */
    private final FlowMessageListener listener = new FlowMessageListener() {
        @Override
        public List<String> getQuickReplyList() {
            return Collections.emptyList();
        }

        @Override
        public Fragment getFlowEmojiFragment() {
            return null;
        }

        @Override
        public void setOnEmojiSelected(Fragment fragment, kotlin.jvm.functions.Function0<kotlin.Unit> dismiss) {
        }

        @Override
        public void sendMessage(String message) {
            sent.add(message);
        }

        @Override
        public void hideControlPanel() {
        }
    };

    /** The send interval is kept for the whole process: a send of an earlier test of this JVM is forgotten. */
    @Before
    public void setUp() {
        // The test depends on this reset, because its first click is expected to send.
        SendControlManager.Companion.getInstance().setLastSendTime(-1L);
    }

    @Test
    public void sendsTrimmedTextOnceEveryInterval() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() because the activity is created during setup, and
        // AppCompat views need an AppCompat theme.
        controller.get().setTheme(R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().get();

        FlowMessageSendFragment first = type(activity, "  hello \n");
        first.requireView().findViewById(R.id.send_fl).performClick();
        // Idling runs what the click posted, such as the sheet's dismissal, before the assertions
        // read the state.
        shadowOf(Looper.getMainLooper()).idle();
        // The text "  hello \n" reaches the listener as "hello", with leading and trailing
        // whitespace dropped.
        assertEquals(Collections.singletonList("hello"), sent);
        // No fragment is left under the tag, so the sheet closed itself after sending.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("send"));

        // The second sheet is shown right after the first send and the clock has not moved, so
        // this click falls inside the interval.
        FlowMessageSendFragment second = type(activity, "again");
        second.requireView().findViewById(R.id.send_fl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A refused send adds nothing to sent, leaves the sheet open and keeps its text for a
        // retry.
        assertEquals(1, sent.size());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("send"));
        assertEquals("again", ((EditText) second.requireView().findViewById(R.id.edit_et)).getText().toString());

        // Moves the fake clock forward by one send interval so that the next click on the same
        // sheet is accepted.
        ShadowSystemClock.advanceBy(Duration.ofMillis(SendControlManager.SPACE_TIME));
        second.requireView().findViewById(R.id.send_fl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.size());
        // The retry sends the text that was kept.
        assertEquals("again", sent.get(1));
    }

    /**
     * Shows a new sheet with the hint "hint" and an empty second argument, then idles so its view
     * exists before the text is set. requireView() would throw if the view had not been built yet.
     */
    private FlowMessageSendFragment type(AppCompatActivity activity, String text) {
        FlowMessageSendFragment fragment = FlowMessageSendFragment.Companion.newInstance("hint", "", listener);
        fragment.show(activity.getSupportFragmentManager(), "send");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) fragment.requireView().findViewById(R.id.edit_et)).setText(text);
        return fragment;
    }
}
