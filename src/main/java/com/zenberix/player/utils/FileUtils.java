/*
 * Writes byte arrays to files, finds an ijkCache folder under external storage, and pulls
 * extensions out of file names.
 */
package com.zenberix.player.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地文件存储工具类
 */
public class FileUtils {

    public static void writeByteArrayToFile(File cacheFile, byte[] tranform) throws IOException {
        // Parent folders are created only when the file is missing; an existing file is
        // overwritten by the stream below.
        if (!cacheFile.exists()) {
            // 创建父目录，而不是把目标文件本身建成目录
            File parent = cacheFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        FileOutputStream fos = new FileOutputStream(cacheFile);
        // The finally block closes the stream even when write throws.
        try {
            fos.write(tranform);
        } finally {
            fos.close();
        }
    }

    public static void writeStringToFile(File mediaFile, String s) {

    }

    public static File getCacheRootFile(Context mContext) {
        File rootFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "ijkCache");

        if (!rootFile.exists()) {
            rootFile.delete();
            rootFile.mkdir();
        }
        return rootFile;
    }

    public static String getFileSuffix(File file) {
        String type = null;
        // Uses the last dot, so "a.tar.gz" gives "gz", "name." gives an empty string and a name
        // without a dot gives null.
        int dividerIndex = file.getName().lastIndexOf(".");
        if (dividerIndex != -1) {
            type = file.getName().substring(dividerIndex + 1);
        }
        return type;
    }
}
