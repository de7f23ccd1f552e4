/*
 * Loads the SDK's native libraries and then runs native initialisation. If a library directory is
 * given and holds the file, the library is copied into the app's private "libs" directory through
 * a temporary file and loaded from there by absolute path. Otherwise it is loaded by short name
 * from the app's bundled native libraries. A static flag limits the loading pass to one run per
 * loaded class, while native Init runs on every call. DeletLibrarys removes the copied files and
 * any leftover temporary files.
 */
package com.norsaro.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Android 系统工具模块
 * <p/>
 * 提供SDK初始化
 */
public class SystemUtil {
    final static String TAG = "NorsaroSDK";
    /**
     * Maps each file name in librarys_key to the short name that System.loadLibrary expects, e.g.
     * "libNorsaroRoom.so" to "NorsaroRoom".
     */
    static Map<String, String> librarysMapNames = new HashMap<String, String>();
    /**
     * Libraries are loaded in this array order, with c++_shared first.
     */
    static String[] librarys_key = {"libc++_shared.so", "libNorsaroRoom.so", "libNorsaroPlayer.so"};

    static {
        librarysMapNames.put("libc++_shared.so", "c++_shared");
        librarysMapNames.put("libNorsaroRoom.so", "NorsaroRoom");
        librarysMapNames.put("libNorsaroPlayer.so", "NorsaroPlayer");
    }

    final static String temp_suffix = ".temp";
    /**
     * Set only after the loop over every library returns, so later Init calls skip loading even if
     * a default load failed and was only logged.
     */
    static boolean dynamicload_success = false;

    public static void Init(Context context, String library_path, int app_id, String key, String secret) {
        if (!dynamicload_success) {
            for (String library_key_tmp : SystemUtil.librarys_key) {
                LoadLibrary(context, library_path, library_key_tmp);
            }
            dynamicload_success = true;
        } else {
            Log.v(TAG, "Library has been loaded before, so not need to load them.");
        }

        // Runs on every call, including calls where loading was skipped.
        Init(context, app_id, context.getPackageName(), key, secret);
    }


    public static void DeletLibrarys(Context context) {
        for (String library_key_tmp : SystemUtil.librarys_key) {
            DeletLibrary(context, library_key_tmp);
        }
    }

    public static native void Init(Context context, int app_id, String app_package, String key, String secret);

    public static native void UnInit();

    public static native void setWhiteboardPixelWidth(int whiteboardPixelWidth, int shareDocOrWhiteboard);


    private static void LoadLibrary(Context context, String path, String library_name) {
        // A null path falls through to the default load below.
        if ((null != path) && ("" != path)) {
            Log.i(TAG, "Dynamic load library from:" + path + "/" + library_name);
            File file_path = new File(path);
            File file_library = new File(file_path, library_name);

            if (!file_path.exists() || !file_library.exists()) {
                Log.i(TAG, file_path.getAbsolutePath() + " is not found!");
            } else {
                // getDir creates the directory if needed; mode 0 is Context.MODE_PRIVATE.
                File file_dir_to = context.getDir("libs", 0);
                File file_to = new File(file_dir_to, library_name);
                File file_temp_to = new File(file_dir_to, library_name + SystemUtil.temp_suffix);
                // The result is only logged; System.load runs on whatever file is at file_to.
                boolean bcopy = CopyFile(file_library, file_to, file_temp_to);
                if (!bcopy) {
                    Log.v(TAG, "Copy library file failed");
                }
                Log.v(TAG, "System.load start" + file_to.getAbsolutePath());
                System.load(file_to.getAbsolutePath());
                Log.v(TAG, "System.load End");
                // Returning here skips the default load by short name.
                return;
            }
        }

        Log.i(TAG, "Load default library ");
        try {
            Log.i(TAG, "Start load default library:" + library_name);
            // An UnsatisfiedLinkError or exception is caught and logged, so Init still goes on to
            // the native Init call.
            System.loadLibrary(librarysMapNames.get(library_name));
            Log.i(TAG, "Load default library: " + library_name + "  load successed.");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Load default library: " + library_name + "  load failed");
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
            Log.e(TAG, "Load default library: " + library_name + "  load failed");
        }
    }


    /**
     * Removes both the copied library and its ".temp" sibling, so the next Init with a path copies
     * fresh.
     */
    private static void DeletLibrary(Context context, String library_name) {
        File file_dir_to = context.getDir("libs", 0);
        File file_to = new File(file_dir_to, library_name);
        File file_temp_to = new File(file_dir_to, library_name + SystemUtil.temp_suffix);

        if (file_to.exists() && file_to.isFile()) {
            file_to.delete();
            Log.i(TAG, "del library :" + library_name + " success");
        } else {
            Log.i(TAG, "library :" + library_name + " no exist");
        }

        if (file_temp_to.exists() && file_temp_to.isFile()) {
            file_temp_to.delete();
        }
    }


    /**
     * Returns false for any null argument, or if opening, transferring or closing fails. Returns
     * true when the copy is made, or when the target already exists.
     */
    private static boolean CopyFile(File from, File to, File temp_to) {
        if ((null == from) || (null == to) || (null == temp_to)) {
            return false;
        }

        //如果库已经存在，则直接使用
        if (to.exists()) {
            Log.i(TAG, "library :" + to.getAbsolutePath() + " exist");
            return true;
        }

        //如果存在临时文件，则删除临时文件
        if (temp_to.exists() && temp_to.isFile()) {
            temp_to.delete();
        }

        long time_start = System.currentTimeMillis();
        //如果库不存在，则先复制成临时文件（可能会失败，所以需要复制成临时文件），最后在把临时文件重命名为库名
        FileChannel from_channel;
        FileChannel temp_to_channel;
        try {
            from_channel = new FileInputStream(from).getChannel();
            temp_to_channel = new FileOutputStream(temp_to).getChannel();
            // Copies the whole source, from offset 0 through its current size.
            from_channel.transferTo(0, from_channel.size(), temp_to_channel);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            from_channel.close();
            temp_to_channel.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // The rename puts the finished file under the library name, so an interrupted copy never
        // leaves a partial file at that name.
        temp_to.renameTo(to);

        long time_end = System.currentTimeMillis();
        Log.v(TAG, "copy library file:" + from.getAbsolutePath() + "to " + to.getAbsolutePath() + " spend time: " + (time_end - time_start));

        return true;
    }

}
