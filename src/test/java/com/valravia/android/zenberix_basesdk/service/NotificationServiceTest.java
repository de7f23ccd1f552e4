/*
 * Drives NotificationService as a Robolectric service. post() adds a notification to the shadow's
 * active list and hands the matching StatusBarNotification to onNotificationPosted, as the system
 * would. The flag set by the static setIsAllowNotification outlives a single test, so tearDown
 * sets it back to false.
 */
package com.valravia.android.zenberix_basesdk.service;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

/**
 * While do-not-disturb is on, every posted notification is cancelled; while it is off,
 * notifications stay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationServiceTest {

    @After
    public void tearDown() {
        NotificationService.setIsAllowNotification(false);
    }

    /**
     * Builds a notification on channel "chat" for another package, finds it again among the active
     * ones by the key the shadow returned, and posts it. It throws if that key never shows up.
     */
    private StatusBarNotification post(NotificationService service, ShadowNotificationListenerService shadow, int id) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle("message " + id).build();
        String key = shadow.addActiveNotification("com.other.app", id, notification);
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                service.onNotificationPosted(sbn);
                return sbn;
            }
        }
        throw new AssertionError("notification not active");
    }

    @Test
    public void postedNotificationsAreCancelledOnlyWhileDisturbIsOn() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        ShadowNotificationListenerService shadow = Shadow.extract(service);

        NotificationService.setIsAllowNotification(false);
        post(service, shadow, 1);
        // With the flag false, the posted notification stays active.
        assertEquals(1, service.getActiveNotifications().length);

        NotificationService.setIsAllowNotification(true);
        post(service, shadow, 2);
        // With the flag true, id 2 is cancelled while id 1, posted earlier, stays, so only newly
        // posted notifications are removed.
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals(1, service.getActiveNotifications()[0].getId());
    }
}
