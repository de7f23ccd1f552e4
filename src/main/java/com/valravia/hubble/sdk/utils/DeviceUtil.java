/*
 * Decides whether the device is rooted by looking for an su binary. It first checks a fixed set of
 * system directories for a file named su. If none is found, it runs "which su" and treats any
 * output line as a hit. isRoot runs the two checks in that order and stops at the first hit, so
 * the child process is spawned only when the file check fails. Errors are reported to Bugly and
 * count as not rooted.
 */
package com.valravia.hubble.sdk.utils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();

    //check if device rooted

    private static boolean checkRootPathSU(){
        // Each path ends with '/', so appending "su" forms, for example, "/system/xbin/su". The
        // directories are probed in array order and the first hit wins.
        String path[] = { "/system/bin/" , "/system/xbin/" , "/system/sbin/" , "/sbin/" , "/vendor/bin/" };
        try {
            for ( int i=0 ; i < path.length ; i++ ) {
                File f = new File( path[i] + "su" );
                // Existence alone counts; the file is not checked to be executable.
                if ( f != null && f.exists() ) {
                    Logger.i(TAG, "find su in : " + path[i]);
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            return false;
        }
        return false;
    }

    private static boolean checkRootWhichSU(){
        String[] args = { "/system/xbin/which", "su" };
        ArrayList<String> execResult = executeCommand(args);
        // Null means the process could not be started, and an empty list means which printed
        // nothing on stdout. Both cases count as not rooted.
        if (execResult != null && !execResult.isEmpty()) {
            Logger.i(TAG, "execResult=" + execResult.toString());
            return true ;
        } else {
            Logger.i(TAG, "execResult=null");
            return false;
        }
    }

    /**
     * Runs the command directly rather than through a shell and reads stdout line by line to end
     * of stream. It then closes every stream and destroys the process. Returns null only when exec
     * fails; a read error keeps the lines already read.
     */
    private static ArrayList<String> executeCommand(String[] shellCmd){
        String line = null;
        ArrayList<String> fullResponse = new ArrayList<String>();
        Process localProcess = null;
        try {
            Logger.i(TAG, "to shell exec which for find su :");
            localProcess = Runtime.getRuntime().exec(shellCmd);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            return null;
        }
        // Nothing is written to the child's stdin; the writer is only closed in finally along with
        // the other streams.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(localProcess.getOutputStream()));
        BufferedReader in = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
        try {
            while ((line = in.readLine()) != null) {
                Logger.i(TAG, "–> Line received: " + line);
                fullResponse.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
            try {
                in.close();
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
            try {
                localProcess.getErrorStream().close();
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
            // Runs even after a read error, so the child process does not outlive the call.
            localProcess.destroy();
        }
        Logger.i(TAG,"–> Full response was: " + fullResponse);
        return fullResponse;
    }

    public static boolean isRoot(){
        if(checkRootPathSU()){
            return true;
        }
        if(checkRootWhichSU()){
            return true;
        }
        return false;
    }

}
