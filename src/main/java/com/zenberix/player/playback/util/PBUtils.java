/*
 * Static helpers that turn a definition name into a numeric level, build a user-agent string from
 * device and package info, and make a random id for logging.
 */
package com.zenberix.player.playback.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class PBUtils {

    private static final String PLAYER_VERSION = "1.0.1";

    /**
     * Maps a definition name to its level: low 0, high 1, superHD 2, 720p 3, 1080p 4. The String
     * switch is case-sensitive, so "720P" falls through to the default of 1, as do null, empty and
     * any unknown name.
     */
    public static int getVideoDefinitionFromString(String definition) {
        int videoDefinition = 1;
        if (!TextUtils.isEmpty(definition)) {
            switch (definition) {
                case "low":
                    videoDefinition = 0;
                    break;
                case "high":
                    videoDefinition = 1;
                    break;
                case "superHD":
                    videoDefinition = 2;
                    break;
                case "720p":
                    videoDefinition = 3;
                    break;
                case "1080p":
                    videoDefinition = 4;
                    break;
            }
        }
        return videoDefinition;
    }

    /**
     * Builds two halves joined by '|': brand, model and OS release first, then package name,
     * version name and the player tag, with brand and model, and name and version, written without
     * a separator. If the package lookup throws NameNotFoundException, only the device half and
     * the '|' already appended are returned.
     */
    public static String getUAString(Context ctx){
        StringBuffer sb = new StringBuffer();
        PackageInfo packageInfo = null;
        try {
            sb.append(Build.BRAND);
            sb.append(Build.MODEL);
            /**
             * eg: Samsung-GT-S7582L-android-5.0
             */
            sb.append("-android-");
            sb.append(Build.VERSION.RELEASE);

            sb.append("|");
            PackageManager manager = ctx.getPackageManager();
            packageInfo = manager.getPackageInfo(ctx.getPackageName(), 0);
            sb.append(packageInfo.packageName);
            sb.append(packageInfo.versionName);
            /**
             * eg: test|5.1.0|BJVideoPlayBack1.0.1
             */
            sb.append("|BJVideoPlayBack");
            sb.append(PLAYER_VERSION);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns a random UUID with the current epoch time in whole seconds appended directly after
     * it, with no separator between the two parts.
     */
    public static String getLoggerId(){
        return UUID.randomUUID().toString()+ String.valueOf(System.currentTimeMillis()/1000);
    }


}
