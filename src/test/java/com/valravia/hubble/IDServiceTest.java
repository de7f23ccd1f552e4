/*
 * Binds the id service in-process, sends one GET_ID message that carries a reply Messenger, then
 * checks the reply bundle and the stored preference. The reply is handled by a Handler on the main
 * looper, so that looper must be idled after sending and before the bundle is read. The expected
 * did is the android id set here behind the prefix bjhl. The OAID is empty and the support flag
 * false.
 */
package com.valravia.hubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import com.valravia.hubble.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Asked over its Messenger, the id service answers with the device id (no OAID on a device
 * the OAID SDK does not support, so the did comes from the android id) and keeps it in the app's
 * preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IDServiceTest {

    @Test
    public void getIdIsAnsweredWithADidFromTheAndroidId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The did is derived from this value: the assertions below expect "a1b2c3" to come back
        // inside the did.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        IDService service = Robolectric.buildService(IDService.class).create().get();
        // onBind(null) hands out the service's binder, and wrapping it lets the test send messages
        // as any client would.
        Messenger server = new Messenger(service.onBind(null));

        final AtomicReference<Bundle> reply = new AtomicReference<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only replies tagged REPLY_ID are kept. Any other message leaves the reference
                // null, and assertNotNull then fails.
                if (msg.arg1 == Constant.REPLY_ID) {
                    reply.set(msg.getData());
                }
            }
        });
        Message ask = Message.obtain();
        ask.arg1 = Constant.GET_ID;
        ask.replyTo = client;
        server.send(ask);
        // Runs the messages queued on the main looper, where the client handler receives the
        // reply. Without this, reply stays null.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle data = reply.get();
        assertNotNull(data);
        assertEquals("bjhla1b2c3", data.getString(Constant.KEY_DID));
        assertEquals("", data.getString(Constant.KEY_OAID));
        assertFalse(data.getBoolean(Constant.KEY_IS_Support));
        // The did is also persisted, so a later read from preferences gives the same value as the
        // reply.
        assertEquals("bjhla1b2c3", DeviceIDUtils.getDidFromSP(app));
    }
}
