/*
 * Shows a toast through LPToast and reads the message back from the toast_text label inside the
 * view of the toast that Robolectric's ShadowToast recorded last.
 */
package com.baijiahulian.live.ui.viewsupport;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The live classroom's toast shows its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LPToastTest {

    @Test
    public void toastShowsItsMessage() {
        LPToast.showText(RuntimeEnvironment.getApplication(), "已签到", true);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("已签到", text.getText().toString());
    }
}
