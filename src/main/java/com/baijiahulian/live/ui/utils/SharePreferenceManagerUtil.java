/*
 * Stores and reads one string per room through the common shared-preference helper, with the room
 * id used directly as the key.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;

public class SharePreferenceManagerUtil {
    private static final String SP_KEY_LAST_LOOKED_ANNOUNCEMENT = "last_announcement";

    public static void saveLastAnnouncement(Context context, String roomId, String
            lastLooked) {
        // An empty or null room id saves nothing, so a blank key is never written.
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        final SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(context);
        sharePreferenceUtil.putString(roomId, lastLooked);
    }

    public static String loadLastAnnouncement(Context context, String roomId) {
        final SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(context);
        // Returns an empty string when nothing was saved for this room.
        return sharePreferenceUtil.getStringValue(roomId, "");
    }
}
