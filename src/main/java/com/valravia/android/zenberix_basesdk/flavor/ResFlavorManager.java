/*
 * Holds process-wide resource overrides for a flavor: set stores a loading animation file name and
 * two drawable ids in static fields, and each getter returns the stored value or falls back to a
 * bundled default when nothing usable was set.
 */
package com.valravia.android.zenberix_basesdk.flavor;

import android.text.TextUtils;

import com.valravia.android.zenberix_basesdk.R;

/**
 * 渠道资源替换
 */

public class ResFlavorManager {

    private static String sResLoadingSVG;
    private static int sResPPTBackground;
    private static int sResTeacherAvatarLogo;

    public static String getLoadingSVGRes(){
        // A null or empty name means no override.
        if(TextUtils.isEmpty(sResLoadingSVG)){
            return "live_fragment_loading.svga";
        }
        return sResLoadingSVG;
    }

    public static int getPPTBackground(){
        // Zero, the field's value before set runs, or any negative id selects the default
        // drawable.
        if(sResPPTBackground <= 0){
            return R.drawable.live_background_left_image;
        }
        return sResPPTBackground;
    }

    public static int getLiveVideoLogo(){
        if(sResTeacherAvatarLogo <= 0){
            return R.drawable.live_video_new_log_top;
        }
        return sResTeacherAvatarLogo;
    }

    /**
     * Each call replaces all three values, so passing null or 0 restores that default.
     */
    public static void set(String resLoadingSVG, int resPPTBackground, int resTeacherAvatarLogo){
        sResLoadingSVG = resLoadingSVG;
        sResPPTBackground = resPPTBackground;
        sResTeacherAvatarLogo = resTeacherAvatarLogo;
    }
}
