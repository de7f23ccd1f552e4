/*
 * Streams one item's URL into its local file on the caller's thread and reports each stage to a
 * single LoadListener. download() checks the url and path, creates the parent folder, then asks
 * for the bytes past the current file length with a Range header. A 206 answer appends, a 200
 * truncates to zero and rewrites, and a 416 with bytes on disk counts as already complete.
 * stopDownload() may come from another thread; the loop checks the flag before each read and then
 * reports onStop instead of onComplete. Errors are reported through onFailed with a
 * DownloadFailedType, and every callback is skipped while no listener is set.
 */
package com.valravia.plugins.download;

import android.text.TextUtils;

import com.valravia.plugins.download.enums.DownloadFailedType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Downloads one file of a task over HTTP, resuming after the bytes already on disk. For an item
 * with confusion set, the first buffer of the file (at least 128 bytes) passes through the task's
 * confusion listener before it is written.
 */
public class FileDownload {
    /**
     * With readFully, the first masked buffer is the full 8192 bytes for any file at least that
     * long; a shorter file is masked whole.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * A stalled read throws SocketTimeoutException after these limits, which is reported as
     * DownloadFailedType.SocketException.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private final String title;
    private final String taskId;
    private final TaskItem taskItem;
    private LoadListener listener;
    /**
     * Volatile so that a stopDownload() call from another thread is seen by the read loop.
     */
    private volatile boolean isStop;

    public FileDownload(String title, String taskId, TaskItem taskItem) {
        this.title = title;
        this.taskId = taskId;
        this.taskItem = taskItem;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Only sets the flag; the loop sees it before its next read, so a blocked read can still last
     * up to the read timeout.
     */
    public void stopDownload() {
        isStop = true;
    }

    /**
     * Runs on the calling thread until the file is complete, stopped or failed.
     */
    public void download() {
        if (taskItem == null || TextUtils.isEmpty(taskItem.url)) {
            failed(DownloadFailedType.InvalidUrl, "无效的Url");
            return;
        }
        if (TextUtils.isEmpty(taskItem.path)) {
            failed(DownloadFailedType.InvalidPath, "无效的路径");
            return;
        }
        File file = new File(taskItem.path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            failed(DownloadFailedType.CreateFileError, "创建文件失败: " + parent.getPath());
            return;
        }
        // The file length is the resume point, e.g. 3000 bytes on disk sends "bytes=3000-".
        long startSize = file.exists() ? file.length() : 0;
        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            connection = (HttpURLConnection) new URL(taskItem.url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            if (startSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + startSize + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && startSize > 0) {
                // Nothing left past what is on disk: the file is already complete.
                if (listener != null) {
                    listener.onStart(taskId, startSize, startSize);
                    listener.onComplete(taskId, 0, startSize);
                }
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                failed(DownloadFailedType.NetworkException, "http code " + code);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // The server ignored the range: start over.
                startSize = 0;
            }
            long contentLength = connection.getContentLength();
            // A 206 with Content-Length 7000 after 3000 bytes gives 10000; with no length (-1) it
            // falls back to the item's size when isSetSize is set, else -1.
            long fileSize = contentLength >= 0 ? startSize + contentLength : (taskItem.isSetSize ? taskItem.size : -1);
            out = new RandomAccessFile(file, "rw");
            // Cuts anything past startSize, so after a 200 the old bytes are dropped and the file
            // is rewritten from zero.
            out.setLength(startSize);
            out.seek(startSize);
            if (listener != null) {
                listener.onStart(taskId, startSize, fileSize);
            }
            in = connection.getInputStream();
            long position = startSize;
            byte[] buffer = new byte[BUFFER_SIZE];
            boolean first = true;
            while (!isStop) {
                // Only the very first read of a confusion item at position 0 waits for a full
                // buffer, so a resumed download (position > 0) never masks.
                int n = first && taskItem.confusion && position == 0 ? readFully(in, buffer) : in.read(buffer);
                if (n == -1) {
                    break;
                }
                if (first && taskItem.confusion && position == 0 && n > 0) {
                    // source stays the unmasked copy for the listener; chunk is masked in place
                    // and copied back so the masked bytes are what gets written.
                    byte[] source = Arrays.copyOf(buffer, n);
                    byte[] chunk = Arrays.copyOf(buffer, n);
                    ObserverConfusionManager.getInstance().onConfusion(taskId, chunk);
                    System.arraycopy(chunk, 0, buffer, 0, n);
                    if (listener != null) {
                        listener.onConfusion(taskId, source, chunk);
                    }
                }
                first = false;
                out.write(buffer, 0, n);
                position += n;
                if (listener != null) {
                    // progress is the running file position, including any resumed part, and n is
                    // this read alone.
                    listener.onProgress(taskId, position, n);
                }
            }
            if (isStop) {
                if (listener != null) {
                    listener.onStop(taskId);
                }
                return;
            }
            if (listener != null) {
                // A download resumed at 3000 that ends at 10000 reports 7000 received and 10000 in
                // total.
                listener.onComplete(taskId, position - startSize, position);
            }
        } catch (SocketException | SocketTimeoutException | UnknownHostException e) {
            failed(DownloadFailedType.SocketException, e.toString());
        } catch (IOException e) {
            failed(DownloadFailedType.IOException, e.toString());
        } finally {
            // Runs on every path after the connection opens, including the early returns for 416
            // and bad codes.
            close(in);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fills the buffer unless the stream ends first; -1 only when nothing was read.
     */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        // If the stream ends after 500 bytes this returns 500, and the next read in the loop
        // returns -1.
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        return total == 0 ? -1 : total;
    }

    private void failed(DownloadFailedType type, String info) {
        if (listener != null) {
            listener.onFailed(type, taskId, info);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
