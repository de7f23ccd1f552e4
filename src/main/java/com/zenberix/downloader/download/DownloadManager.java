/*
 * Runs keyed download tasks on a three-thread pool. addVideoTask builds a Task, stores it in the
 * map and hands it to DownloadDBManager.replace before queueing it. The worker then opens an HTTP
 * connection with the request's headers and asks only for the missing tail when a partial file
 * exists. It writes the body and reports progress, finish or error to the listener on the worker
 * thread, handing the task to replace again at each state change. Tasks stay in the map
 * afterwards, so getTask shows their last state and sizes.
 */
package com.zenberix.downloader.download;

import com.zenberix.downloader.DownloadClient;
import com.zenberix.downloader.download.db.DownloadDBManager;
import com.zenberix.downloader.download.db.DownloadRequest;
import com.zenberix.downloader.request.BaseRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads video files one task per key, a few at a time. Each task fetches its request's url
 * into a file under the app's "bj_video_download" folder, resuming a partial file with a range
 * request, and keeps its state and sizes in the user's download database.
 */
public class DownloadManager {
    /**
     * Task states in the order of a normal run; only STATE_ERROR lets addVideoTask queue the same
     * key again.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_ERROR = 3;

    /**
     * Told how a task goes; called on the download thread.
     */
    public interface OnDownloadListener {
        void onProgress(String key, long currentSize, long totalSize);

        void onFinish(String key, File file);

        void onError(String key, String message);
    }

    /**
     * Map entry for one key, also passed to the database manager; request and listener are
     * transient, so any serialized form of the task leaves them out.
     */
    public static class Task {
        public String key;
        public String fileName;
        public String url;
        public String filePath;
        public long videoId;
        public int definition;
        public int encryptType;
        public String token;
        public String extraInfo;
        public int state;
        public long totalSize;
        public long currentSize;
        transient DownloadRequest request;
        transient OnDownloadListener listener;
    }

    /**
     * At most three tasks transfer at once; later ones wait in the pool's queue with state
     * STATE_WAITING.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    /**
     * Queues the download of request's url under key. A key already queued or finished is not
     * queued again.
     */
    public void addVideoTask(String fileName, String key, BaseRequest request, OnDownloadListener listener,
                             long videoId, int definition, int encryptType, String token, String extraInfo) {
        // A key that is waiting, downloading or finished returns here without touching the
        // listener. After an error, a new Task replaces the old one, and with the same file name
        // the transfer resumes from what the file already holds.
        Task known = tasks.get(key);
        if (known != null && known.state != STATE_ERROR) {
            return;
        }
        Task task = new Task();
        task.key = key;
        task.fileName = fileName;
        task.url = request.getBaseUrl();
        task.videoId = videoId;
        task.definition = definition;
        task.encryptType = encryptType;
        task.token = token;
        task.extraInfo = extraInfo;
        task.state = STATE_WAITING;
        task.listener = listener;
        task.request = new DownloadRequest();
        task.request.url = task.url;
        task.request.method = DownloadRequest.getMethod(request);
        task.request.headers = request.getHeaders();
        // DownloadClient.init must have run first, since the folder comes from its stored context;
        // the file name alone picks the file inside it.
        File dir = new File(DownloadClient.getContext().getFilesDir(), "bj_video_download");
        task.filePath = new File(dir, fileName).getAbsolutePath();
        tasks.put(key, task);
        // Handed to the database manager in the waiting state before the worker can start, while
        // the task is still queued.
        DownloadDBManager.getInstance().replace(task);
        executor.execute(() -> download(task));
    }

    public Task getTask(String key) {
        return tasks.get(key);
    }

    private void download(Task task) {
        // Set before any network or file work, so an IOException from here on moves the task from
        // downloading to error.
        task.state = STATE_DOWNLOADING;
        DownloadDBManager.getInstance().replace(task);
        File file = new File(task.filePath);
        HttpURLConnection connection = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The existing file length is the resume point: with 4000 bytes on disk, the request
            // asks for bytes=4000-.
            long done = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (task.request.headers != null) {
                for (Map.Entry<String, String> header : task.request.headers.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (done > 0) {
                // Set after the request's own headers, so this Range replaces any Range those
                // carried.
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // Only 200 and 206 continue; any other status becomes an IOException whose message
            // reads like "http 404".
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http " + code);
            }
            // A 200 means the server sent the whole file rather than the range, so writing
            // restarts at byte 0.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            long length = connection.getContentLengthLong();
            // The total adds the bytes on disk to what is still coming: 4000 on disk and a
            // Content-Length of 6000 give 10000. An unknown length gives -1, which progress
            // reports carry until the transfer ends.
            task.totalSize = length < 0 ? -1 : done + length;
            task.currentSize = done;
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Truncating to done drops any bytes past the resume point, or the whole file
                // after a 200, before writing starts there.
                out.setLength(done);
                out.seek(done);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    task.currentSize += read;
                    if (task.listener != null) {
                        // Called once per read of up to 8192 bytes, on the pool thread.
                        task.listener.onProgress(task.key, task.currentSize, task.totalSize);
                    }
                }
            }
            // The final total is the byte count now on disk, which also replaces -1 when no length
            // was known.
            task.totalSize = task.currentSize;
            task.state = STATE_FINISHED;
            DownloadDBManager.getInstance().replace(task);
            if (task.listener != null) {
                task.listener.onFinish(task.key, file);
            }
        } catch (IOException e) {
            task.state = STATE_ERROR;
            DownloadDBManager.getInstance().replace(task);
            if (task.listener != null) {
                task.listener.onError(task.key, e.getMessage());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
