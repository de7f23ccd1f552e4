/*
 * Saves a bitmap to a timestamped file under the DCIM camera folder and makes it visible to the
 * gallery. A written file is announced to the media scanner; if writing failed, the bitmap is
 * inserted through MediaStore instead. Nothing is returned, so callers cannot tell which path ran.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 把生成的文件插入到系统图库
     */
    public static void saveImage(Activity context, String dirName, Bitmap bitmap, Bitmap.CompressFormat format) {
        File appDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM + File.separator
                + "Camera" + File.separator, dirName);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + (format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp");
        File file = new File(appDir, fileName);
        // Kept because the fallback insert uses it as the image title.
        String path = file.getAbsolutePath();

        FileOutputStream fos = null;
        // Set only after compress, flush and close all succeed; it picks which of the two gallery
        // paths runs below.
        boolean saved = false;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(format, 100, fos);
            fos.flush();
            fos.close();
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 文件没写成时才把图片插入到系统图库,否则图库里会有两份
        if (!saved) {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, path, null);
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        // insertImage above stores its own copy through MediaStore, so it runs only when the file
        // could not be written. This broadcast asks the scanner to index the written file.
        if (saved) {
            context.sendBroadcast(intent);
        }
    }
}
