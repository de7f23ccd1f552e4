/*
 * Applies fonts from the app's assets to TextViews by looking up a key in a shared static map from
 * key to asset path, where the key is the view's tag or an explicit string. initFontPackage fills
 * that map first, and a lookup that finds no path leaves the view unchanged. The static and
 * instance setters all read the same map, and the instance ones return this so calls can be
 * chained.
 */
package com.valravia.android.zenberix.common.discuss.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 按tag为TextView设置字体。
 */

public class FontAnalysisEngine {

    /**
     * Held by reference: initFontPackage stores the caller's own map, so clear() also empties that
     * map and later changes by the caller are seen here.
     */
    private static HashMap<String,String> fontPackage = new HashMap<>();

    public static void initFontPackage(HashMap<String,String> map) {
        fontPackage = map;
    }

    /**
     * 根据tag将TextView的Typeface重新赋值
     */
    public static void setChatFontWithView(Context context, TextView textView) {
        if(context == null || textView == null) return;
        try{
            // The tag must be a String or null, and a null tag simply finds no entry; in this
            // static variant a non-String tag or a failed font load is caught and printed instead
            // of thrown.
            String tag = (String) textView.getTag();
            AssetManager assets = context.getAssets();
            if (assets == null) return;
            String fontPath = null;
            if (fontPackage != null) {
                fontPath = fontPackage.get(tag);
            }
            if (TextUtils.isEmpty(fontPath)) return;
            Typeface typeFace = Typeface.createFromAsset(assets, fontPath);
            if(typeFace != null) {
                textView.setTypeface(typeFace);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FontAnalysisEngine setQuickStatsFontWithView(Context context, TextView textView) {
        if(context == null || textView == null) return this;
        // There is no try/catch here, so a non-String tag or an exception from
        // Typeface.createFromAsset reaches the caller.
        String tag = (String) textView.getTag();
        AssetManager assets = context.getAssets();
        if (assets == null) return this;
        String fontPath = null;
        if (fontPackage != null) {
            fontPath = fontPackage.get(tag);
        }
        if (TextUtils.isEmpty(fontPath)) return this;
        Typeface typeFace = Typeface.createFromAsset(assets, fontPath);
        if(typeFace != null) {
            textView.setTypeface(typeFace);
        }
        return this;
    }

    /**
     * Same lookup, but keyed by the given tag; the view's own tag is ignored.
     */
    public FontAnalysisEngine setQuickStatsFontWithViewByTag(Context context, String tag, TextView textView) {
        if(context == null || textView == null) return this;
        AssetManager assets = context.getAssets();
        if (assets == null) return this;
        String fontPath = null;
        if (fontPackage != null) {
            fontPath = fontPackage.get(tag);
        }
        if (TextUtils.isEmpty(fontPath)) return this;
        Typeface typeFace = Typeface.createFromAsset(assets, fontPath);
        if(typeFace != null) {
            textView.setTypeface(typeFace);
        }
        return this;
    }

    public static void clear() {
        if (fontPackage != null) {
            fontPackage.clear();
        }
    }

}
