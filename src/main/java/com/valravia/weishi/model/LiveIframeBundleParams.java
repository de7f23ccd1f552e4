/*
 * Builds an Android Bundle that describes a floating iframe window: size, gravity, offset and
 * animation style, plus a LiveFlavourHolder whose iframe URL is rebuilt first. Callers chain
 * setters on IframeBundleParamsBuilder and then call build, which rejects a missing holder and
 * picks either the playback or the live set of keys. Both paths run reSetIframeUrl. It builds the
 * URL from a base and a mapped path, or from the holder's own URL, then adds public or default
 * user and room parameters, each top-level entry of the holder's JSON data and the access token,
 * and writes the result back into the holder.
 */
package com.valravia.weishi.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.iframeOption.LiveFlavourHolder;
import com.zenberix.player.utils.StringUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LiveIframeBundleParams {
    private static final String TAG = "LiveIframeBundleParams";

    /**
     * Maps a holder key to a relative path that is appended to the iframe base URL; a key missing
     * from this map uses the holder's own URL instead.
     */
    private static final Map<String, String> IFRAME_PATHS;

    static {
        IFRAME_PATHS = new HashMap<>();
        IFRAME_PATHS.put("iframe_operation_selectionCard", "liveInteractive/#/studentAnswer?");
        IFRAME_PATHS.put("iframe_operation_recommendCourse", "mweb/rcmdCourse?");
    }

    /**
     * Live variant: adds the six window keys and the web view width and height, which stay 0
     * unless their setters were called.
     */
    private static Bundle createLiveIframeParamsBundle(IframeBundleParamsBuilder builder) {
        Bundle bundle = new Bundle();
        bundle.putInt("WINDOW_PARAMS_WIDTH", builder.mWidth);
        bundle.putInt("WINDOW_PARAMS_HEIGHT", builder.mHeight);
        bundle.putInt("WINDOW_PARAMS_GRAVITY", builder.mGravity);
        bundle.putInt("WINDOW_PARAMS_X", builder.mOffsetX);
        bundle.putInt("WINDOW_PARAMS_Y", builder.mOffsetY);
        bundle.putInt("WINDOW_PARAMS_ANIMATIONS", builder.mStyle);

        bundle.putInt("WEB_VIEW_HEIGHT", builder.webViewHeight);
        bundle.putInt("WEB_VIEW_WIDTH", builder.webViewWidth);

        // Runs before the holder is put in the bundle, so the stored holder already carries the
        // rebuilt URL.
        reSetIframeUrl(builder);
        bundle.putSerializable("IFRAME_OPERATION_MODEL", builder.mHolder);
        return bundle;
    }

    /**
     * Returns the URL it also stores on the holder; a null holder gives an empty string and
     * changes nothing.
     */
    private static String reSetIframeUrl(IframeBundleParamsBuilder builder) {
        LiveFlavourHolder mHolder = builder.mHolder;
        if (mHolder == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();

        // A base URL set on the builder wins; a null or empty one falls back to the app-wide base
        // from AppConstants.
        String iframeBaseUrl = TextUtils.isEmpty(builder.mBaseIframeUrl) ? AppConstants.getIframeBaseUrl() : builder.mBaseIframeUrl;
        // For the key iframe_operation_recommendCourse and base B, the URL so far is B followed by
        // mweb/rcmdCourse?.
        String path = IFRAME_PATHS.get(mHolder.getKey());
        if (TextUtils.isEmpty(path)) {
            buffer.append(mHolder.getIFrameUrl());
        } else {
            buffer.append(iframeBaseUrl);
            buffer.append(path);
        }
        // Joins the query string: a URL without ? gets one, and a URL that has a query but does
        // not end in ? or & gets &. So page?a=1 becomes page?a=1&, while B plus mweb/rcmdCourse?
        // is left unchanged.
        if (!buffer.toString().contains("?")) {
            buffer.append("?");
        } else {
            if(!buffer.toString().trim().endsWith("?") &&! buffer.toString().trim().endsWith("&")) {
                buffer.append("&");
            }
        }
        String publicParams = mHolder.getPublicParams();


        // With no public parameters, the user number, room, sub-room, role, client and type are
        // added; otherwise the holder's public parameter string is appended as it is.
        if (StringUtil.isEmpty(publicParams)) {
            buffer.append("&userNumber=").append(AppConstants.userId);
            buffer.append("&roomNumber=").append(mHolder.getRoomNum());
            buffer.append("&subRoomNumber=").append(mHolder.getSubRoomNum());
            buffer.append("&role=student&client=android&type=live");
        } else {
            buffer.append(publicParams);
        }

        // getData must parse to a JSON object, because Gson's getAsJsonObject throws for any other
        // kind of element.
        JsonParser parse = new JsonParser();
        JsonObject jsonObject = parse.parse(mHolder.getData()).getAsJsonObject();
        Iterator<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, JsonElement> next = entries.next();
            buffer.append("&");
            buffer.append(next.getKey());
            buffer.append("=");
            // Each top-level entry is added as &key=value with every double quote removed from the
            // value's JSON text, so {"lesson":"12","n":3} adds &lesson=12&n=3.
            buffer.append(next.getValue().toString().replace("\"", ""));
        }

        // The access token is always the last parameter.
        buffer.append("&").append("accessToken=" + AppConstants.accessToken);
        String iframeUrl = buffer.toString();
        mHolder.setIframeUrl(iframeUrl);
        return iframeUrl;
    }

    /**
     * Playback variant: the same six window keys, but no web view size keys.
     */
    private static Bundle createPlaybackIframeParamsBundle(IframeBundleParamsBuilder builder) {
        Bundle bundle = new Bundle();
        bundle.putInt("WINDOW_PARAMS_WIDTH", builder.mWidth);
        bundle.putInt("WINDOW_PARAMS_HEIGHT", builder.mHeight);
        bundle.putInt("WINDOW_PARAMS_GRAVITY", builder.mGravity);
        bundle.putInt("WINDOW_PARAMS_ANIMATIONS", builder.mStyle);
        bundle.putInt("WINDOW_PARAMS_X", builder.mOffsetX);
        bundle.putInt("WINDOW_PARAMS_Y", builder.mOffsetY);
        reSetIframeUrl(builder);
        bundle.putSerializable("IFRAME_OPERATION_MODEL", builder.mHolder);
        return bundle;
    }

    /**
     * Mutable builder. Every setter returns this for chaining, and an int that is never set stays
     * 0.
     */
    public static class IframeBundleParamsBuilder {
        private int mWidth;
        private int mHeight;
        private int mGravity;
        private int mOffsetX;
        private int mOffsetY;
        private int mStyle;

        private int webViewWidth;
        private int webViewHeight;

        private LiveFlavourHolder mHolder;

        /**
         * Chooses the playback layout in build; isPlayBack sets it, and nothing here resets it.
         */
        private boolean isPlayback = false;
        private String mBaseIframeUrl;

        public IframeBundleParamsBuilder setWebViewWidth(int webViewWidth) {
            this.webViewWidth = webViewWidth;
            return this;
        }

        public IframeBundleParamsBuilder setWebViewHeight(int webViewHeight) {
            this.webViewHeight = webViewHeight;
            return this;
        }

        public IframeBundleParamsBuilder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public IframeBundleParamsBuilder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public IframeBundleParamsBuilder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public IframeBundleParamsBuilder setOffsetX(int x) {
            mOffsetX = x;
            return this;
        }

        public IframeBundleParamsBuilder setOffsetY(int y) {
            mOffsetY = y;
            return this;
        }

        public IframeBundleParamsBuilder setStyle(int resId) {
            mStyle = resId;
            return this;
        }

        public IframeBundleParamsBuilder setLiveFlavourHolder(LiveFlavourHolder holder) {
            mHolder = holder;
            return this;
        }

        public IframeBundleParamsBuilder isPlayBack() {
            isPlayback = true;
            return this;
        }

        public IframeBundleParamsBuilder setBaseIframeUrl(String baseIframeUrl) {
            mBaseIframeUrl = baseIframeUrl;
            return this;
        }

        /**
         * Throws NullPointerException when no holder was set, before any bundle is created.
         */
        public Bundle build() {
            if (mHolder == null) {
                throw new NullPointerException("LiveFlavourHolder must be not null");
            }
            if (isPlayback) {
                return createPlaybackIframeParamsBundle(this);
            } else {
                return createLiveIframeParamsBundle(this);
            }
        }
    }
}
