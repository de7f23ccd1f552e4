/*
 * Robolectric tests of SignTool against the local backend. setUp picks the Test deploy type and
 * sets the cookie, the static user id and the token that the request checks compare against. Each
 * test shows a SignTool for a room number and polls the main looper until a dialog or a request
 * appears. It then fills in the name and phone and checks the recorded bodies, the dialog's state,
 * a toast or the activity finishing. tearDown puts the deploy type back to Product.
 */
package com.valravia.weishi.room.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.DeployUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Attendance sign-in: ask the Test host whether to sign, show the dialog, post the form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignToolTest {

    /**
     * JUnit builds a new test instance for each test, so StandIn.start runs once per test and
     * resets the recorded requests.
     */
    private final StandInBackend backend = StandIn.start();
    private Activity room;

    @Before
    public void setUp() throws Exception {
        // A plain activity is the room that SignTool shows its dialog on and that quit-room
        // finishes.
        room = Robolectric.buildActivity(Activity.class).setup().get();
        DeployUtil.setDeployType(room, AppConstants.DeployType.Test);
        // The cookie checked verbatim in the studentEnter request's Cookie header.
        CookieUtil.setCookie(room, "_const_weishi_id_=s1");
        // Static fields, read back as userId in the sign body and as token in the enter body.
        AppConstants.userId = "u7";
        AppConstants.accessToken = "tok";
    }

    @After
    public void tearDown() {
        DeployUtil.initDeployType(AppConstants.DeployType.Product);
    }

    /**
     * Polls up to 250 rounds of 20 ms and then idles once more; unlike a test assertion it does
     * not fail, so each caller asserts afterwards.
     */
    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void studentWhoMustSignPostsNameAndPhone() throws Exception {
        new SignTool(room, "123", true).show(); // the standard room: 3 have signed
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        // The enter request is recorded before the dialog appears, so its body can be read right
        // away.
        JSONObject enter = new JSONObject(backend.last("/m/api/live/studentEnter").body);
        assertEquals("123", enter.getString("roomNumber"));
        assertEquals("tok", enter.getString("token"));
        assertEquals("_const_weishi_id_=s1", backend.last("/m/api/live/studentEnter").headers.get("Cookie").get(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("已签到3人", ((TextView) dialog.findViewById(R.id.weishi_text_pb_sign_count)).getText().toString());

        ((TextView) dialog.findViewById(R.id.weishi_sign_pb_input_name)).setText("张三");
        ((TextView) dialog.findViewById(R.id.weishi_sign_pb_input_phone)).setText("13800000000");
        dialog.findViewById(R.id.weishi_sign_pb_commit).performClick();
        // The sign request is sent off the main thread, so the test waits for the backend to
        // record it.
        waitUntil(() -> backend.last("/m/api/live/sign") != null);

        JSONObject sign = new JSONObject(backend.last("/m/api/live/sign").body);
        assertEquals("张三", sign.getString("realName"));
        assertEquals("13800000000", sign.getString("mobile"));
        assertEquals("u7", sign.getString("userId"));
        assertEquals("123", sign.getString("roomNumber"));
        // A successful sign-in closes the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void signInThatCannotBeSentIsReportedFailed() throws Exception {
        new SignTool(room, "123", true).show();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((TextView) dialog.findViewById(R.id.weishi_sign_pb_input_name)).setText("张三");
        ((TextView) dialog.findViewById(R.id.weishi_sign_pb_input_phone)).setText("13800000000");
        DeployUtil.initDeployType(AppConstants.DeployType.Product); // a host this machine can't reach
        dialog.findViewById(R.id.weishi_sign_pb_commit).performClick();
        // Waits for the custom toast whose text view is toast_textview.
        waitUntil(() -> ShadowToast.showedCustomToast("签到失败,网络可能存在异常", R.id.toast_textview));

        assertTrue(ShadowToast.showedCustomToast("签到失败,网络可能存在异常", R.id.toast_textview));
    }

    @Test
    public void phoneOfWrongLengthIsNotPosted() throws Exception {
        new SignTool(room, "123", false).show();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((TextView) dialog.findViewById(R.id.weishi_sign_pb_input_name)).setText("张三");
        ((TextView) dialog.findViewById(R.id.weishi_sign_pb_input_phone)).setText("1380000");
        dialog.findViewById(R.id.weishi_sign_pb_commit).performClick();
        // Sleeping and then idling gives any request time to arrive, so that its absence means
        // something.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        // The dialog stays open and no request is recorded under /m/api/live/playback/sign.
        assertNull(backend.last("/m/api/live/playback/sign"));
    }

    /** A sign-in the student must make offers "quit room" instead of close; it leaves the room. */
    @Test
    public void quitRoomOfAMandatorySignInLeavesTheRoom() throws Exception {
        // Replaces the backend's studentEnter reply for this test with count 0 and signStatus 2.
        backend.answer("/m/api/live/studentEnter", 200, "{\"code\":200,\"msg\":\"\",\"data\":{\"count\":0,\"signStatus\":2}}");
        SignTool tool = new SignTool(room, "r42", false);
        // The quit listener finishes the room activity.
        tool.setOnClickQuitRoomListener(room::finish);
        tool.show();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        ShadowDialog.getLatestDialog().findViewById(R.id.weishi_sign_pb_quit_room).performClick();
        // The click both dismisses the dialog and runs the listener.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertTrue(room.isFinishing());
    }

    @Test
    public void noDialogWhenTheTeacherHasNoSignIn() throws Exception {
        new SignTool(room, "124", true).show(); // the small class has no sign-in
        // Waits for the enter request, then sleeps and idles again so that a dialog shown late
        // would still be caught.
        waitUntil(() -> backend.last("/m/api/live/studentEnter") != null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
    }
}
