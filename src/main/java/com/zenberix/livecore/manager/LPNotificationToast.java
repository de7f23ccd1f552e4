package com.zenberix.livecore.manager;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a room notification as a toast; duration -1 keeps it up (long toast) until hide.
 */
public class LPNotificationToast {
    private final Context context;
    private Toast toast;

    public LPNotificationToast(Context context) {
        this.context = context;
    }

    public void show(String content, int duration) {
        hide();
        toast = Toast.makeText(context, content, duration == -1 || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public void hide() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
