/*
 * Applies a skin by looking up each view's String tag in a shared static map from tag to resource
 * id. On a positive hit it sets the view's image, background or text color from that id. The map
 * is installed with initSkinPackage and emptied with clear, and isHaveSkin reports whether it
 * holds any entries. When the map is set, a lookup that misses or gives zero or less changes
 * nothing, apart from the methods that take a default. The instance setters return this so calls
 * can be chained.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;

import java.util.HashMap;

/**
 * 替肤解析
 */
public class SkinAnalysisEngine {
    private static HashMap<String, Integer> skinPackage = new HashMap<>();

    /**
     * Stores the caller's map reference without copying it, so later changes to that map show up
     * here, and clear empties the caller's map as well.
     */
    public static void initSkinPackage(HashMap<String, Integer> skin) {
        skinPackage = skin;
    }

    /**
     * A tag that is not a String fails the cast and falls back to defaultResId, the same as a miss
     * or a non-positive id.
     */
    public static int getResourceId(Object tag, int defaultResId) {
        try {
            if (skinPackage != null) {
                Integer outId = skinPackage.get((String) tag);
                if (outId != null && outId > 0) {
                    return outId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultResId;
    }

    public static boolean isHaveSkin() {
        return skinPackage != null && skinPackage.size() != 0;
    }

    public static void setImageViewSkin(ImageView iv) {
        String tag = (String) iv.getTag();
        if (skinPackage != null) {
            Integer resId = skinPackage.get(tag);
            if (resId != null && resId > 0) {
                iv.setImageResource(resId);
            }
        }
    }

    /**
     * Returns false when the skin image was applied and true when nothing was applied.
     */
    public static boolean setImageViewSkinWithReturn(ImageView iv) {
        String tag = (String) iv.getTag();
        if (skinPackage != null) {
            Integer resId = skinPackage.get(tag);
            if (resId != null && resId > 0) {
                iv.setImageResource(resId);
                return false;
            }
        }
        return true;
    }

    public static void setViewSkin(View iv) {
        String tag = (String) iv.getTag();
        if (skinPackage != null) {
            Integer resId = skinPackage.get(tag);
            if (resId != null && resId > 0) {
                iv.setBackgroundResource(resId);
            }
        }
    }

    public static void setViewSkin(View iv, int defaultResId) {
        String tag = (String) iv.getTag();
        if (skinPackage != null) {
            Integer resId = skinPackage.get(tag);
            if (resId != null && resId > 0) {
                // A hit loads the drawable through SkinManager. A miss sets defaultResId, but only
                // when the map is not null.
                iv.setBackgroundDrawable(SkinManager.getInstance().getDrawable(resId));
            } else {
                iv.setBackgroundResource(defaultResId);
            }

        }
    }

    public SkinAnalysisEngine setViewFount(View iv) {
        String tag = (String) iv.getTag();
        if (skinPackage != null) {
            Integer resId = skinPackage.get(tag);
            if (resId != null && resId > 0) {
                iv.setBackgroundResource(resId);
            }
        }
        return this;
    }

    public SkinAnalysisEngine setTextColor(TextView iv, int defaultColor) {
        // The tag must be non-null; a view with an empty tag is skipped.
        if (TextUtils.isEmpty(iv.getTag().toString())) {
            return this;
        }
        // Color entries use the tag plus "_color", so a view tagged "title" reads the entry
        // "title_color".
        String tag = (String) iv.getTag() + "_color";
        if (skinPackage != null) {
            Integer resId = skinPackage.get(tag);
            if (resId != null && resId > 0) {
                iv.setTextColor(iv.getContext().getResources().getColor(resId));
            } else {
                iv.setTextColor(defaultColor);
            }
        }
        return this;
    }

    public SkinAnalysisEngine setTextColor(TextView iv) {
        if (TextUtils.isEmpty(iv.getTag().toString())) {
            return this;
        }
        String tag = (String) iv.getTag();
        if (skinPackage != null) {
            Integer resId = skinPackage.get(tag);
            if (resId != null && resId > 0) {
                iv.setTextColor(iv.getContext().getResources().getColor(resId));
            }
        }
        return this;
    }

    /**
     * Static form of setTextColor that resolves the color through the given context instead of the
     * view's own.
     */
    public static void setTextColor(Context context, TextView iv) {
        if (TextUtils.isEmpty(iv.getTag().toString())) {
            return;
        }
        String tag = (String) iv.getTag();
        if (skinPackage != null) {
            Integer resId = skinPackage.get(tag);
            if (resId != null && resId > 0) {
                iv.setTextColor(context.getResources().getColor(resId));
            }
        }
    }

    public static void clear() {
        if (skinPackage != null) {
            skinPackage.clear();
        }
    }
}
