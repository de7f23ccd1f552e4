/*
 * Reports whether any running process has the given suffix after a colon. For example,
 * "com.app:push" matches processName "push".
 */
package com.valravia.hubble.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class JobProcessExist {
    private static String TAG = "IsProcessExist";
    public static boolean isProcessExist(Context context, String processName){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if(manager != null){
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if(process != null && !TextUtils.isEmpty(process.processName)){
                    String[] split = process.processName.split(":");
                    // A name with no colon or with more than one never matches, and the part
                    // before the colon is not compared.
                    if(split.length == 2 && TextUtils.equals(processName,split[1])){
                        Log.d(TAG, "----存在 " + processName + " 进程----");
                        return true;
                    }
                }
            }
        }
        Log.i(TAG, "----不存在 " + processName + " 进程----");
        return false;
    }
}
