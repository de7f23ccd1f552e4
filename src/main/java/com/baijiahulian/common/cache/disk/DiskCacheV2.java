/*
 * Writes each string as UTF-8 to a file named by the MD5 hex of its key inside a per-version
 * folder, and reads it back whole. Every successful put totals the folder's size and deletes the
 * oldest files by modification time until the total fits maxSize. Reads and writes are
 * synchronized on the instance.
 */
package com.baijiahulian.common.cache.disk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A string cache on disk: one file per key under the cache directory, in a folder of the given
 * version (another version does not see the entries). When the entries pass maxSize bytes, the
 * least recently written go first.
 */
public class DiskCacheV2 {
    private final File directory;
    private final long maxSize;

    private DiskCacheV2(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskCacheV2 create(File directory, int appVersion, long maxSize) throws IOException {
        // An appVersion of 3 gives a folder "v3"; entries written under another version sit in a
        // sibling folder and are not seen.
        File versionDir = new File(directory, "v" + appVersion);
        if (!versionDir.isDirectory() && !versionDir.mkdirs()) {
            throw new IOException("cannot create cache directory " + versionDir);
        }
        return new DiskCacheV2(versionDir, maxSize);
    }

    /**
     * The cached string, or null when there is none.
     */
    public synchronized String getString(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from the file length; if the stream ends early, the loop stops
            // and only the bytes read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, String value) {
        File file = fileOf(key);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Removes a partly written file, so a failed put leaves no entry rather than a
            // truncated one, and the size check is skipped.
            file.delete();
            return;
        }
        trimToSize();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Stops one short of the end, so the newest file is never deleted, even if it alone
        // exceeds maxSize. For example, with maxSize 100 and files of 60, 30 and 50 bytes from
        // oldest to newest, only the 60-byte file goes, leaving 80.
        for (int i = 0; i < files.length - 1 && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private File fileOf(String key) {
        try {
            // MD5 gives 16 bytes, written as 32 hex characters, so any key, including one with
            // slashes, becomes a plain file name.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(directory, name.toString());
        } catch (NoSuchAlgorithmException e) {
            return new File(directory, String.valueOf(key.hashCode()));
        }
    }
}
