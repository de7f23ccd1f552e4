/*
 * Drives the phone login screen through its own widgets against the backend from StandIn.start(),
 * checking the toasts, the saved cookie, the user id and the next screen. logIn types the number
 * and code, clicks the button, waits until the backend records one more appMobileLogin request,
 * and then drains the main looper a few times so the answer's callbacks have run before the test
 * asserts anything.
 */
package com.valravia.weishi.mobilelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.livelist.LiveListActivity;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.weishi.utils.CookieUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Phone login on the Test host (the stand-in backend): a wrong code is refused, the right one signs the user in. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginActivityTest {

    private static void logIn(MobileLoginActivity screen, String mobile, String code, StandInBackend backend) throws Exception {
        // The count taken before the click lets the wait below notice a new request even when
        // earlier logins already hit the same backend.
        int before = backend.requests("appMobileLogin").size();
        ((TextView) screen.findViewById(R.id.activity_mobile_login_input_phonenumber_tv)).setText(mobile);
        ((TextView) screen.findViewById(R.id.activity_mobile_login_input_password_tv)).setText(code);
        screen.findViewById(R.id.activity_mobile_login_bt).performClick();
        // Polls for at most 250 × 20 ms = 5 s and stops as soon as the count grows; on timeout it
        // falls through quietly, and the assertions then fail.
        for (int i = 0; i < 250 && backend.requests("appMobileLogin").size() == before; i++) {
            Thread.sleep(20);
        }
        // A recorded request does not mean its answer was handled, so ten rounds of sleeping and
        // idling give the network thread time to post its result to the main thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rightCodeSignsTheUserInAndAWrongOneIsRefused() throws Exception {
        StandInBackend backend = StandIn.start();
        MobileLoginActivity screen = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();

        logIn(screen, "13800000007", "0000", backend);
        // The refusal reaches the user as one toast joining the server's code and message as
        // "code=…msg=…".
        assertEquals("code=1002msg=验证码错误", ShadowToast.getTextOfLatestToast());

        logIn(screen, "13800000007", "1234", backend);
        // The stored cookie is the backend's cookie with "; Path=/" appended.
        assertEquals(backend.app.cookie() + "; Path=/", CookieUtil.getCookie(screen));
        assertEquals("u7", AppConstants.userId);
        assertEquals(LiveListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unreadableLoginAnswerIsReportedFailed() throws Exception {
        StandInBackend backend = StandIn.start();
        // This answer has no code field, which the screen must report as code -1.
        backend.answer("appMobileLogin", 200, "{\"msg\":\"busy\"}"); // no code
        MobileLoginActivity screen = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();

        logIn(screen, "13800000007", "1234", backend);
        // String.valueOf turns a missing toast into the text "null", so the check fails as an
        // assertion instead of a NullPointerException.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("code=-1msg="));
        // A failed login leaves the login screen open.
        assertTrue(!screen.isFinishing());
    }
}
