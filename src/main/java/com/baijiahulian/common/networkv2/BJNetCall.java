/*
 * Wraps one prepared OkHttp request so it can be run synchronously, or asynchronously with a
 * plain, raw or download callback, and then cancelled. Each execution gets a fresh OkHttp call
 * from the manager, which registers it under the tag, and stores it in call, so cancel and
 * isCanceled act on the most recent run. Every completion path hands the call to
 * manager.onCallDone before the callback runs, which drops it from the tag list. Upload progress
 * comes from wrapping the body in ProgressRequestBody, and download progress from copying the
 * response stream into a file.
 */
package com.baijiahulian.common.networkv2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * One request of a BJNetRequestManager. The OkHttp call is made when the request is executed,
 * under the tag given there.
 */
public class BJNetCall {
    private final BJNetRequestManager manager;
    private final Request request;
    /**
     * Null except for calls made by newDownloadCall; only the download callback reads it.
     */
    private final File downloadTarget;
    /**
     * The OkHttp call of the latest execution, or the untagged one made by getCall; read and
     * written under this object's lock.
     */
    private Call call;

    BJNetCall(BJNetRequestManager manager, Request request, File downloadTarget) {
        this.manager = manager;
        this.request = request;
        this.downloadTarget = downloadTarget;
    }

    /**
     * Returns the latest call, or creates one with no tag if nothing ran yet; the manager does not
     * track such an untagged call.
     */
    public synchronized Call getCall() {
        if (call == null) {
            call = manager.newOkCall(request, null);
        }
        return call;
    }

    /**
     * Replaces any earlier call, so after a second execution of the same BJNetCall, cancel reaches
     * only the newer one.
     */
    private synchronized Call makeCall(Object tag, Request request) {
        call = manager.newOkCall(request, tag);
        return call;
    }

    /**
     * Reads call under the lock but cancels outside it; before any execution or getCall there is
     * no call, and this does nothing.
     */
    public void cancel() {
        Call c;
        synchronized (this) {
            c = call;
        }
        if (c != null) {
            c.cancel();
        }
    }

    public boolean isCanceled() {
        Call c;
        synchronized (this) {
            c = call;
        }
        return c != null && c.isCanceled();
    }

    /**
     * Runs on the calling thread. A failed connection throws the IOException.
     */
    public BJResponse executeSync(Object tag) throws IOException {
        Call c = makeCall(tag, request);
        try {
            return new BJResponse(c.execute());
        } finally {
            // Runs whether execute returned or threw, so the tag list keeps no finished
            // synchronous call.
            manager.onCallDone(c);
        }
    }

    /**
     * Every HTTP response goes to onResponse (the callers check isSuccessful); a failed
     * connection goes to onFailure with code -1.
     */
    public void executeAsync(Object tag, final BJNetCallback callback) {
        Request req = request;
        // Only a BJProgressCallback with a request body gets the counting wrapper; a GET has no
        // body and goes out unchanged.
        if (callback instanceof BJProgressCallback && request.body() != null) {
            req = request.newBuilder()
                    .method(request.method(), new ProgressRequestBody(request.body(), (BJProgressCallback) callback))
                    .build();
        }
        makeCall(tag, req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unregisters before the callback runs, so a cancelCalls made from inside the
                // callback no longer sees this call.
                manager.onCallDone(call);
                callback.onFailure(new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                manager.onCallDone(call);
                callback.onResponse(new BJResponse(response));
            }
        });
    }

    public void executeAsync(Object tag, final BJNetCallbackV2 callback) {
        makeCall(tag, request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                manager.onCallDone(call);
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                manager.onCallDone(call);
                callback.onResponse(call, response);
            }
        });
    }

    public void executeAsync(Object tag, final BJDownloadCallback callback) {
        makeCall(tag, request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                manager.onCallDone(call);
                callback.onFailure(new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                manager.onCallDone(call);
                BJResponse bjResponse = new BJResponse(response);
                // A non-2xx status or a missing body fails with the HTTP code carried in the
                // response, and no file is written.
                if (!response.isSuccessful() || response.body() == null) {
                    callback.onFailure(new HttpException(bjResponse));
                    return;
                }
                File file = downloadTarget;
                // An existing directory takes the last url path segment as the file name: for the
                // path /files/a.zip that is a.zip, while a trailing slash leaves an empty segment,
                // so the file becomes download.
                if (file.isDirectory()) {
                    String name = request.url().pathSegments().get(request.url().pathSize() - 1);
                    file = new File(file, name.isEmpty() ? "download" : name);
                }
                ResponseBody body = response.body();
                // -1 when the length is unknown, and onProgress then gets -1 as total.
                long total = body.contentLength();
                long progress = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int read;
                    // Each read returns at most 8192 bytes, so a 20000-byte body reports progress
                    // at least three times, the last being 20000 of 20000.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        progress += read;
                        callback.onProgress(progress, total);
                    }
                } catch (IOException e) {
                    // A read or write error stops the copy; the partly written file stays on disk
                    // and onDownloadFinish is not called.
                    callback.onFailure(new HttpException(e));
                    return;
                }
                callback.onDownloadFinish(bjResponse, file);
            }
        });
    }

    /**
     * Reports the bytes written of the wrapped body.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final BJProgressCallback callback;

        ProgressRequestBody(RequestBody delegate, BJProgressCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Taken once per write; a -1 from the delegate is passed on as total.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Counts bytes as they pass into the underlying sink, reporting the running
                    // sum after each chunk.
                    written += byteCount;
                    callback.onProgress(written, total);
                }
            };
            BufferedSink bufferedSink = Okio.buffer(counting);
            delegate.writeTo(bufferedSink);
            // Without this flush the last bytes would stay in bufferedSink, never pass through the
            // counting sink, and the final report would fall short of total.
            bufferedSink.flush();
        }
    }
}
