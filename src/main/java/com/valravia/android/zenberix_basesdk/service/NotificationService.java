/*
 * Watches the system's notification stream and, while the static switch is on, removes each newly
 * posted notification as soon as it arrives; creation, removal and destruction only defer to the
 * base class. The switch is shared process-wide, so any caller can flip it through
 * setIsAllowNotification.
 */
package com.valravia.android.zenberix_basesdk.service;

import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class NotificationService extends NotificationListenerService {
  /**
   * Static, so it applies to every instance the system binds; false, the default, lets
   * notifications through untouched.
   */
  public static boolean isAllowNotification = false;

  @Override public void onCreate() {
    super.onCreate();
  }

  @Override public void onNotificationPosted(StatusBarNotification sbn) {
    super.onNotificationPosted(sbn);
    if (!isAllowNotification) {
      return; //不屏蔽
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      cancelNotification(sbn.getKey());//从android 5.0开始，需要根据key
    } else {
      cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());//移除另一种cancelNotification()方法已经废弃。使用带String key参数的.
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override public void onNotificationRemoved(StatusBarNotification sbn) {
    super.onNotificationRemoved(sbn);
  }

  public static void setIsAllowNotification(boolean isAllowNotification) {
    NotificationService.isAllowNotification = isAllowNotification;
  }

}
