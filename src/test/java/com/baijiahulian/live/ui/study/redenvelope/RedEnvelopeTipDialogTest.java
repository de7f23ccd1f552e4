/*
 * Shows RedEnvelopeTipDialog over a plain Activity, its texts set through chained setters and a
 * listener that sets a flag. After show(), the test reads both TextViews, clicks the positive
 * button, and checks the flag and whether the dialog still shows.
 */
package com.baijiahulian.live.ui.study.redenvelope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The study room's red envelope tip: the dialog shows the texts set before show(), and its
 * button runs the listener and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedEnvelopeTipDialogTest {

    @Test
    public void showsTextsAndButtonRunsListenerThenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the lambda can only capture an effectively final local but
        // may change the array's contents.
        boolean[] ok = {false};
        // setTitle and setContent return the dialog, so the calls chain.
        RedEnvelopeTipDialog dialog = new RedEnvelopeTipDialog(activity)
                .setTitle("红包提醒")
                .setContent("认真学习30分钟，获得50学币");
        dialog.setActionListener(() -> ok[0] = true);
        dialog.show();

        assertEquals("红包提醒", ((TextView) dialog.findViewById(R.id.red_envelope_tip_title)).getText().toString());
        assertEquals("认真学习30分钟，获得50学币", ((TextView) dialog.findViewById(R.id.red_envelope_tip_content)).getText().toString());
        assertTrue(dialog.isShowing());

        // performClick runs the click handler at once, so the checks below need no wait.
        dialog.findViewById(R.id.red_envelope_tip_positive_button).performClick();
        assertTrue(ok[0]);
        assertFalse(dialog.isShowing());
    }
}
