package com.callaria.superclass.gtpicker.internal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PathUtils {

    /**
     * Folder for cropped pictures in the app's external pictures folder (the cache folder when
     * there is no external storage).
     */
    public static String getImageCachePath(Context context) {
        File dir = context.getExternalFilesDir("picker");
        if (dir == null) {
            dir = new File(context.getCacheDir(), "picker");
        }
        return dir.getAbsolutePath();
    }

    /**
     * Writes the bitmap as a JPEG file into dirPath; the file's path, or null when it can't be
     * written.
     */
    public static String savePhoto(Bitmap bitmap, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file path of a file:// or content:// image uri; null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
