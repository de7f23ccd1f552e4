/*
 * Holds file and string helpers: an MD5 of a file's bytes, deletion after an existence check,
 * first-line reads, and gzip compression wrapped in Base64 text. getClickId reads an id from a
 * fixed file on external storage. After the first non-empty read it caches the id in a static
 * field, so later calls skip the disk. Failures become null or an empty string instead of
 * exceptions, and all except firstLine's are also reported to Bugly.
 */
package com.valravia.hubble.sdk.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";
    /**
     * Cache for getClickId. An empty value means nothing has been read yet, so a missing file is
     * checked again on every call.
     */
    private static String clickId = "";
    public static String getMd5(String aFilePath){
        return getMd5(new File(aFilePath));
    }

    /**
     * Memory-maps the whole file read-only and digests it in a single update. Returns null on any
     * failure, such as a missing file.
     */
    public static String getMd5(File aFile){
        String mViewTag = null;
        try ( FileInputStream fis = new FileInputStream(aFile) ) {
             FileChannel filecha = fis.getChannel();
            MappedByteBuffer byteBuffer = filecha.map(FileChannel.MapMode.READ_ONLY, 0, aFile.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Hex form of the digest read as a positive number. Leading zero digits are not
            // padded, so the text can be shorter than 32 characters.
            mViewTag = new BigInteger(1, md5.digest()).toString(16);
        }catch (Exception ex){
            ex.printStackTrace();
            CrashReport.postCatchedException(ex);
        }
        return mViewTag ;
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getClickId() {
        if (!TextUtils.isEmpty(clickId)) {
            return clickId;
        }
        // Fixed location: storm/clickid.txt under the external storage root.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/storm/clickid.txt";
        File clickidFile = new File(path);
        if (!clickidFile.exists()) {
            return "";
        }
        try (FileReader fileReader = new FileReader(clickidFile);
             BufferedReader in = new BufferedReader(fileReader)) {
            String line = in.readLine();
            // Only the first line is used, trimmed. A blank first line leaves the cache empty and
            // returns "".
            if (!TextUtils.isEmpty(line)) {
                return clickId = line.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        return "";
    }

    public static String firstLine(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }

        BufferedReader reader = null;
        try {
            // Decodes with the platform default charset through an 8192-character buffer.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)), 8192);
            String ret = reader.readLine();
            // An empty file or an empty first line gives "", the same result as a missing file.
            if (ret != null && ret.length() > 0) {
                return ret.trim();
            }
        } catch (Throwable ignored) {
            // unreadable file yields an empty result
        } finally {
            IOUtil.close(reader);
        }
        return "";
    }

    /**
     * Returns null for null or empty input. Otherwise it gzips the default-charset bytes and
     * returns them as Base64 DEFAULT text, which includes line breaks.
     */
    public static String GzipCompress(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            // The gzip stream must be closed before toByteArray so its trailer is written; reading
            // earlier gives incomplete data.
            gzip.close();
            byte[] compressed = out.toByteArray();
            out.flush();
            out.close();
            return Base64.encodeToString(compressed, Base64.DEFAULT);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        return null;
    }

    /**
     * Reverses GzipCompress: it Base64-decodes the text, inflates it in 1024-byte chunks and
     * decodes the result with the default charset. Returns null on empty input or on any decode or
     * inflate error.
     */
    public static String Gzipdecompress(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            byte[] compressed  =  Base64.decode(str, Base64.DEFAULT);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(compressed);
            GZIPInputStream ungzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int n;
            // The loop ends when read reports end of data.
            while ((n = ungzip.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, n);
            }
            ungzip.close();
            in.close();
            out.close();
            return out.toString();
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        }
        return null;
    }

}
