/*
 * Builds BJNetCall objects for GET, POST and download requests on the shared OkHttp client, and
 * keeps a list that pairs each tagged OkHttp call with its tag. BJNetCall asks newOkCall for a
 * fresh call at every execution and reports it back through onCallDone when it finishes, so the
 * list holds only calls still running. cancelCalls walks the same list under its lock, cancelling
 * and removing the matches.
 */
package com.baijiahulian.common.networkv2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;

/**
 * Makes the calls of one BJNetworkClient and keeps them by tag, so that cancelCalls(tag) stops
 * every call started with that tag.
 */
public class BJNetRequestManager {

    public enum HttpMethod {
        GET, POST
    }

    protected final BJNetworkClient networkClient;
    /**
     * Guarded by its own monitor; calls made with a null tag are never added.
     */
    private final List<TaggedCall> taggedCalls = new ArrayList<>();

    public BJNetRequestManager(BJNetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    public BJNetCall newGetCall(String url) {
        return newGetCall(url, null, 0);
    }

    public BJNetCall newGetCall(String url, Map<String, String> headers) {
        return newGetCall(url, headers, 0);
    }

    /**
     * cacheTimeSeconds above 0 lets a cached answer of at most that age serve the call.
     */
    public BJNetCall newGetCall(String url, Map<String, String> headers, int cacheTimeSeconds) {
        Request.Builder builder = new Request.Builder().url(url).get();
        addHeaders(builder, headers);
        // Zero or a negative value leaves the request's cache control alone. With 60, the request
        // accepts a stored answer no older than 60 seconds; the client stores answers only when it
        // was built with a cache directory.
        if (cacheTimeSeconds > 0) {
            builder.cacheControl(new CacheControl.Builder().maxAge(cacheTimeSeconds, TimeUnit.SECONDS).build());
        }
        return new BJNetCall(this, builder.build(), null);
    }

    public BJNetCall newPostCall(String url, BJRequestBody body) {
        return newPostCall(url, body, null);
    }

    public BJNetCall newPostCall(String url, BJRequestBody body, Map<String, String> headers) {
        // body must not be null; its OkHttp body is used as is.
        Request.Builder builder = new Request.Builder().url(url).post(body.getRequestBody());
        addHeaders(builder, headers);
        return new BJNetCall(this, builder.build(), null);
    }

    /**
     * dirOrFile is the target file, or a directory that takes the last path segment of the url
     * as the file name.
     */
    public BJNetCall newDownloadCall(String url, File dirOrFile) {
        return new BJNetCall(this, new Request.Builder().url(url).get().build(), dirOrFile);
    }

    public void cancelCalls(Object tag) {
        synchronized (taggedCalls) {
            Iterator<TaggedCall> iterator = taggedCalls.iterator();
            while (iterator.hasNext()) {
                TaggedCall taggedCall = iterator.next();
                // Matches by identity or equals; because stored tags are never null,
                // cancelCalls(null) cancels nothing.
                if (taggedCall.tag == tag || (tag != null && tag.equals(taggedCall.tag))) {
                    taggedCall.call.cancel();
                    iterator.remove();
                }
            }
        }
    }

    Call newOkCall(Request request, Object tag) {
        Call call = networkClient.getOkHttpClient().newCall(request);
        if (tag != null) {
            synchronized (taggedCalls) {
                taggedCalls.add(new TaggedCall(tag, call));
            }
        }
        return call;
    }

    /**
     * Removes every entry holding this exact call object, compared by identity.
     */
    void onCallDone(Call call) {
        synchronized (taggedCalls) {
            Iterator<TaggedCall> iterator = taggedCalls.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().call == call) {
                    iterator.remove();
                }
            }
        }
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) return;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Entries with a null key or value are skipped; header replaces an earlier value of
            // the same name, so keys that differ only in case overwrite each other and the later
            // one in iteration order wins.
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }

    private static class TaggedCall {
        final Object tag;
        final Call call;

        TaggedCall(Object tag, Call call) {
            this.tag = tag;
            this.call = call;
        }
    }
}
