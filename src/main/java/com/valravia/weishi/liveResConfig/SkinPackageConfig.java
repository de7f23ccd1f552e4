/*
 * Maps string keys to drawable resource ids, filled once at class load; every caller of the getter
 * receives the same map.
 */
package com.valravia.weishi.liveResConfig;

import com.valravia.weishi.R;

import java.util.HashMap;

public class SkinPackageConfig {

    private static final HashMap<String, Integer> LIVE_RES_MAP = new HashMap<>();

    static{
        LIVE_RES_MAP.put("live_loading_icon", R.mipmap.ic_live_room_loading);
    }

    public static HashMap<String, Integer> getLiveSkinDrawableRes() {
        return LIVE_RES_MAP;
    }
}
