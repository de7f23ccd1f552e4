package com.zenberix.livecore.utils;

import com.zenberix.livecore.models.LPKVModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcast keys that the room hands on to the UI (value "*" matches any value).
 */
public class LPBroadcastWhiteListUtil {

    public static List<LPKVModel> getList() {
        List<LPKVModel> list = new ArrayList<>();
        list.add(new LPKVModel("gsx_course_recommend", "*"));
        return list;
    }
}
