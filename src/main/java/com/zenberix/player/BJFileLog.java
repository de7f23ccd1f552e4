/*
 * Writes log lines to one file through a producer–consumer pipeline. The i, d, w and e methods
 * format a line and offer it to a shared queue; a consumer thread drains the queue, writing and
 * flushing each line. start() must run first: it deletes any existing file, opens an appending
 * UTF-8 writer, creates the queue and thread, then enables writing; stop() tears these down. All
 * fields are static. uploadLogFile posts the file as a multipart form through OkHttp and reports
 * the outcome to a listener.
 */
package com.zenberix.player;

import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BJFileLog {
    private static BJFileLog sInstance = null;
    /**
     * SimpleDateFormat is not thread-safe, so produce() formats under a lock on this object; the S
     * pattern prints milliseconds without padding.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss.S");

    /**
     * True only after start() has opened the writer, queue and thread; produce() and the consumer
     * both drop lines while it is false.
     */
    private static volatile boolean canWrite = false;
    private static File file;
    private static volatile BufferedWriter writer;
    private static volatile LinkedBlockingQueue<String> msgQueue;
    /**
     * Volatile because the consumer compares itself with this field from its own thread on every
     * loop.
     */
    private static volatile ConsumerThread consumerThread;
    private static String filePath;
    private static volatile boolean isRunning = false;

    public static BJFileLog getInstance(){
        return (sInstance == null) ? new BJFileLog() : sInstance;
    }

    private BJFileLog() {

    }

    /**
     * 设置日志文件的存储路径
     * @param logFilePath 日志文件路径
     */
    public static void setLogFilePath(final String logFilePath) {
        filePath = logFilePath;
    }

    /**
     * 得到日志文件的存储路径
     * @return 日志文件路径
     */
    public static String getLogFilePath() {
        return filePath;
    }

    /**
     * 开始打 log
     */
    public static synchronized void start(){
        if (isRunning) return;
        Log.i("BJFileLog", "start");
        isRunning = true;
        try {
            if (TextUtils.isEmpty(filePath)) {
                Log.i("BJFileLog", "filePath is empty string, will use default path");
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "bj_player.log";
            }
            Log.i("BJFileLog", "set filePath=" + filePath);

            // 每次开始记录前删除原文件
            file = new File(filePath);
            // Deleting first gives each session an empty file even though the writer below opens
            // in append mode.
            if (file.exists() && file.isFile()) {
                Log.i("BJFileLog", "delete old file:" + filePath);
                file.delete();
            }

            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF-8"));
            msgQueue = new LinkedBlockingQueue<String>();
            consumerThread = new ConsumerThread();
            consumerThread.start();
            canWrite = true;
        } catch (Exception e) {
            Log.e("BJFileLog", "init error - " + e.toString());
        }
    }

    /**
     * 关闭 log
     */
    public static synchronized void stop() {
        if (!isRunning) return;
        Log.i("BJFileLog", "stop");
        isRunning = false;
        canWrite = false;
        file = null;
        try {
            if (writer != null) writer.close();
        } catch (IOException e) {

        }
        writer = null;
        if (msgQueue != null) {
            msgQueue.clear();
            msgQueue = null;
        }
        if (consumerThread != null) {
            // The thread may stay in its current poll for up to 5 seconds before it sees the
            // signal and exits.
            consumerThread.sendExitSignal();
            consumerThread = null;
        }
    }

    public static boolean isRunning() {
        return isRunning;
    }

	/**
	 * Closes the current writer and opens a new appending one on filePath, which also recreates a
	 * removed file; returns false when stopped or when opening fails. It shares the class lock
	 * with start() and stop(), so they never interleave.
	 */
	private static synchronized boolean resetWriter() {
		if (!isRunning) return false;
		boolean result = true;
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
		}

		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filePath, true), "UTF-8"));
		} catch (Exception e) {
			result = false;
			try {
				if (writer != null) writer.close();
			} catch (IOException e2) {
			}
		}
		return result;
	}

    private static class ConsumerThread extends Thread {
        private boolean exitSignal = false;

        public void sendExitSignal(){
            exitSignal = true;
        }

        @Override
        public void run() {
	        long lastCheckTs = System.currentTimeMillis();

            while (true) {
	            // Exits on stop()'s signal or once consumerThread refers to another thread or to
	            // null, so a consumer left from an earlier session stops.
	            if (exitSignal || (this != consumerThread)) {
		            break;
	            }

                String msg = null;
                try {
	                long nowTs = System.currentTimeMillis();
	                // When more than 10 seconds have passed since the last check, a file removed
	                // from disk gets the writer reopened so later lines land in a new file.
	                if (nowTs - lastCheckTs > 10 * 1000) {
		                lastCheckTs = nowTs;
		                // check log file exists
		                if (file != null && !file.exists()) {
			                Log.i("BJFileLog", "found log file is not exists, will create it");
			                resetWriter();
		                }
	                }
	                try {
		                // The 5 second timeout wakes the loop even without messages so the exit
		                // and file checks still run.
		                if (msgQueue != null) msg = msgQueue.poll(5, TimeUnit.SECONDS);
	                } catch (InterruptedException e) {
	                }

	                if (msg != null) {
	                    if (!canWrite) {
	                    	continue;
	                    }

	                    if (writer == null) {
		                    resetWriter();
		                }
	                    try {
		                    writer.write(msg);
		                    // Flushing after each line keeps the file current if the process dies.
		                    writer.flush();
	                    } catch (Exception e) {
		                    // The line that failed is not retried; only the writer is reopened.
		                    resetWriter();
	                    }
	                }
                } catch (Exception ee) {

                }
            }
            Log.i("BJFileLog", "ConsumerThread exit, exitSignal=" + exitSignal
	                + ", thread is valid=" + (this == consumerThread));
        }
    }

    private static void produce(String level, Class clazz, String tag, String content) {
    	if (!canWrite || msgQueue == null) {
		    return;
	    }
        try {
            String time;
            synchronized (df) {
                time = df.format(new Date());
            }
            // Produces lines such as "<time> 1234-5678/com.zenberix.player I/Tag: text": pid and
            // tid as numbers, only the class's package name, and an empty field for a null class
            // or one without a package.
            String line = String.format(Locale.CHINA, "%s %d-%d/%s %s/%s: %s\n",
                    time,
                    Process.myPid(), Process.myTid(),
                    (clazz == null) ? "" : ((clazz.getPackage() == null) ? "" : clazz.getPackage().getName()),
                    level, tag, content);
            // The queue is unbounded, so offer never blocks the caller and lines pile up if the
            // consumer falls behind.
            msgQueue.offer(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of i, d, w and e forwards with its one-letter level; calls before start() or after
     * stop() do nothing.
     */
    public static void i(Class clazz, String tag, String content) {
    	produce("I", clazz, tag, content);
    }

    public static void d(Class clazz, String tag, String content) {
    	produce("D", clazz, tag, content);
    }

    public static void w(Class clazz, String tag, String content) {
    	produce("W", clazz, tag, content);
    }

    public static void e(Class clazz, String tag, String content) {
    	produce("E", clazz, tag, content);
    }

    public interface OnLogFileUploadListener {
	    /**
	     * 上传成功
	     */
        void onLogFileUploadSuccess();
	    /**
	     * 上传失败
	     * @param failMsg    失败原因
	     */
        void onLogFileUploadFailed(String failMsg);
    }

    /**
     * 多媒体上传接口
     * @param listener 相应的回调，提供上传成功与失败的接口
     */
    public void uploadLogFile(final String pid, final String uid, final OnLogFileUploadListener listener) {
        String url = "http://log-upload.example/upload.php";
	    // Falls back to the same default path start() uses, so a log written without
	    // setLogFilePath is still found.
	    File file = new File(TextUtils.isEmpty(filePath)
			    ? Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bj_player.log"
			    : filePath);
        uploadLogFile(pid, uid, url, file, listener);
    }

    /**
     * 上传log日志文件
     *
     * @param pid 视频 id
     * @param uid 用户userNumber或者用户ID
     * @param logFile log日志文件
     */
    private void uploadLogFile(final String pid,
                               final String uid,
                               final String requestUrl,
                               final File logFile,
                               final OnLogFileUploadListener listener) {

	    if (logFile == null) {
		    Log.e("BJFileLog", "log file not found");
		    return;
	    }

	    String ts = String.valueOf(System.currentTimeMillis());
	    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), logFile);
	    // Form fields: ts, token as the MD5 hex of a fixed prefix joined to ts by a hyphen, and
	    // the file under a name built from pid, uid and the same ts.
	    RequestBody requestBody = new MultipartBody.Builder()
			    .setType(MultipartBody.FORM)
			    .addFormDataPart("ts", ts)
			    .addFormDataPart("token", getMD5("YOUR_LOG_UPLOAD_SALT-" + ts))
			    .addFormDataPart("file", "bj-videoplayer-log-android-" + pid + "-" + uid + "-" + ts + ".log", fileBody)
			    .build();
	    Request request = new Request.Builder()
			    .url(requestUrl)
			    .post(requestBody)
			    .build();

	    OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
	    OkHttpClient okHttpClient = httpBuilder
			    .connectTimeout(10, TimeUnit.SECONDS)
			    .writeTimeout(15, TimeUnit.SECONDS)
			    .build();

	    okHttpClient.newCall(request).enqueue(new Callback() {
		    @Override
		    public void onFailure(Call call, IOException e) {
			    if (listener != null) listener.onLogFileUploadFailed(e.getMessage());
		    }

		    @Override
		    public void onResponse(Call call, Response response) throws IOException {
			    try {
				    if (listener != null) {
					    if (response.isSuccessful()) listener.onLogFileUploadSuccess();
					    else listener.onLogFileUploadFailed("HTTP " + response.code());
				    }
			    } finally {
				    // Closed in finally so the connection is released even if the listener throws.
				    response.body().close();
			    }
		    }
	    });
    }

	/**
	 * 计算一个字符串的 md5 值
	 * @param origin 原始字符串
	 * @return md5 字符串
	 */
	private String getMD5(final String origin) {
		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(origin.getBytes());
			BigInteger big = new BigInteger(1, md.digest());
			// BigInteger drops leading zero bytes, so a digest starting with 0x00 would print
			// fewer than 32 digits; %032x pads it back to 32.
			return String.format("%032x", big);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

}
