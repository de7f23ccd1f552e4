/*
 * Turns a Uri into the string the native player should open: a file path for file: and
 * MediaStore-backed content: Uris, and otherwise the Uri's own text.
 */
package com.ixtavan.dov.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a Uri into the path or url the native player opens.
 */
class URIParser {
    /**
     * file: Uris give their path directly. content: Uris are queried for the MediaStore DATA
     * column. Any other scheme, and any content lookup that fails, gives uri.toString().
     */
    static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                // An empty cursor or a null DATA value falls through to the uri.toString()
                // fallback at the end.
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        return path;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri.toString();
    }
}
