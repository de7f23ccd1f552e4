/*
 * Helpers shared by the live SDK tests. launch calls LiveSDK.enterRoom as student u1 and waits
 * until Launch holds the room or the error; enter turns a failed launch into an AssertionError.
 * errorCodes installs a proxy room listener, and showsTheTeacher looks for views bound to stream
 * "9". Robolectric's main looper runs posted callbacks only when idled, so waitUntil idles it
 * between polls.
 */
package com.zenberix.livecore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.context.OnLiveRoomListener;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.impl.xstream.LPXStreamVideoViews;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Enters a room of the stand-in live platform with LiveSDK.enterRoom, as student "u1", and waits on the main looper. */
public final class LiveRooms {

    private LiveRooms() {
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Default wait of 15 s.
        waitUntil(done, 15000);
    }

    public static void waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms and returns normally on timeout, leaving the check to the caller. The
        // idle after the loop runs any work posted by the final poll.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the video area holds a player view to which the player bound the teacher's (user 9) stream. */
    public static boolean showsTheTeacher(ViewGroup area) {
        for (int i = 0; i < area.getChildCount(); i++) {
            // Only a LPPlayerView whose holder view is LPXStreamVideoViews with a snap view for
            // stream id "9" counts.
            if (area.getChildAt(i) instanceof LPPlayerView && ((LPPlayerView) area.getChildAt(i)).getHolderView() instanceof LPXStreamVideoViews
                    && ((LPXStreamVideoViews) ((LPPlayerView) area.getChildAt(i)).getHolderView()).getSnapViewByStreamId("9") != null) {
                return true;
            }
        }
        return false;
    }

    public static class Launch implements LPLaunchListener {
        /**
         * Volatile because the SDK's callback sets these while waitUntil reads them from the test
         * thread.
         */
        public volatile LiveRoom room;
        public volatile LPError error;

        @Override public void onItemStart(String msg) { }
        @Override public void onItemFinish(String msg) { }
        @Override public void onReconnectTimes(String msg, int times) { }
        @Override public void onLaunchSteps(int completeSteps, int totalSteps, String msg) { }
        @Override public void onLaunchError(LPError error, String msg) { this.error = error; }
        @Override public void onLaunchSuccess(LiveRoom liveRoom, String msg) { this.room = liveRoom; }
    }

    /** Returns once the launch succeeded or failed. */
    public static Launch launch(long roomId, String sign, String teamworkId, String groupId) throws InterruptedException {
        Launch launch = new Launch();
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), roomId, "u1", "student", "", LPConstants.LPUserType.Student,
                "", sign, "", teamworkId, groupId, launch);
        // Ends on either outcome. If neither comes within 15 s, both fields stay null.
        waitUntil(() -> launch.room != null || launch.error != null);
        return launch;
    }

    /** The launched room, or an AssertionError with the launch's error. */
    public static LiveRoom enter(long roomId, String teamworkId, String groupId) throws InterruptedException {
        Launch launch = launch(roomId, "sign", teamworkId, groupId);
        // On timeout the message reads "launch failed: null".
        if (launch.room == null) throw new AssertionError("launch failed: " + launch.error);
        return launch.room;
    }

    /** Sets a room listener that records the codes of onError (and, like the live UI, asks 6 s between chat messages). */
    public static List<Long> errorCodes(LiveRoom liveRoom) {
        List<Long> codes = new CopyOnWriteArrayList<>();
        liveRoom.setOnLiveRoomListener((OnLiveRoomListener) Proxy.newProxyInstance(LiveRooms.class.getClassLoader(),
                new Class<?>[]{OnLiveRoomListener.class}, (proxy, method, args) -> {
                    // Records the code, then falls through to the default return value.
                    if (method.getName().equals("onError")) codes.add(((LPError) args[0]).getCode());
                    if (method.getName().equals("getSendForbidTime")) return 6;
                    Class<?> type = method.getReturnType();
                    // Defaults by return type: false and 0 keep primitive returns from unboxing
                    // null; String and String[] get empty values instead of null.
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0
                            : type == String.class ? "" : type == String[].class ? new String[0] : null;
                }));
        return codes;
    }
}
