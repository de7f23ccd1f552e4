/*
 * Collects jockey event names in one static list shared by the whole process. registerJockeyEvents
 * appends each given name, keeping duplicates and ignoring null or empty arrays. getJockeyEvents
 * returns a new array in insertion order.
 */
package com.baijiahulian.android.base.jockeys;

import java.util.ArrayList;
import java.util.List;

public class JockeyConfig {
    //jockey api packages list
    private static List<String> Jockey_Actions_Packages = new ArrayList<>();

    public static void registerJockeyEvents(String[] jockeyEvents){
        if (jockeyEvents == null || jockeyEvents.length == 0) return;
        for (int i = 0; i < jockeyEvents.length; i++) {
            Jockey_Actions_Packages.add(jockeyEvents[i]);
        }
    }

    //获取待扫描handler的jockey events
    public static String[] getJockeyEvents(){
        String[] dst = new String[Jockey_Actions_Packages.size()];
        Jockey_Actions_Packages.toArray(dst);
        return dst;
    }

}
