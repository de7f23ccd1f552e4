/*
 * Swaps drawables, backgrounds and text colors on views by looking up each view's String tag in a
 * map from names to resource ids. One shared instance holds that map. Lookups only take effect
 * after setSkinPackage has been called; until then the methods either leave the view unchanged or
 * use the resource id the caller passes. Every setter returns the instance, so calls can be
 * chained.
 */
package com.zenberix.playback.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class SkinAnalysisEngine {

    private static SkinAnalysisEngine skinAnalysisEngine;

    /**
     * Maps a tag name to a resource id; only ids greater than zero are used, so a zero or negative
     * entry counts as missing.
     */
    private HashMap<String, Integer> skinPackage;

    private SkinAnalysisEngine() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static SkinAnalysisEngine getInstance() {
        if (skinAnalysisEngine == null) {
            synchronized (SkinAnalysisEngine.class) {
                skinAnalysisEngine = new SkinAnalysisEngine();
            }
        }
        return skinAnalysisEngine;
    }

    public void setSkinPackage(HashMap<String, Integer> skinPackage) {
        this.skinPackage = skinPackage;
    }

    /**
     * Returns the mapped id for objTag, or localResourceId when no map is set or the entry is
     * missing or not positive. A tag that is not a String causes a ClassCastException, which is
     * caught and printed before the fallback is returned. For example, the map {"bg": 0} with
     * objTag "bg" gives localResourceId.
     */
    public int getResourceId(Object objTag, int localResourceId) {
        try {
            if (skinPackage != null) {
                Integer integer = skinPackage.get((String) objTag);
                if (integer != null && integer > 0) {
                    return integer;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localResourceId;
    }

    //设置图片皮肤
    public SkinAnalysisEngine setImageViewSkin(ImageView imageView) {
        // The tag must be a String or null; a null tag simply finds no entry.
        String name = (String) imageView.getTag();
        if (skinPackage != null) {
            Integer integer = skinPackage.get(name);
            if (integer != null && integer > 0) {
                imageView.setImageResource(integer);
            }
        }
        return this;
    }

    /**
     * Unlike the one-argument form, this always sets an image: the mapped id when it is positive,
     * otherwise skinResId.
     */
    public SkinAnalysisEngine setImageViewSkin(ImageView imageView, int skinResId) {
        String name = (String) imageView.getTag();
        if (skinPackage != null) {
            Integer integer = skinPackage.get(name);
            if (integer != null && integer > 0) {
                imageView.setImageResource(integer);
            } else {
                imageView.setImageResource(skinResId);
            }
        } else {
            imageView.setImageResource(skinResId);
        }
        return this;
    }

    //设置View皮肤
    public SkinAnalysisEngine setViewSkin(View view) {
        String name = (String) view.getTag();
        if (skinPackage != null) {
            Integer integer = skinPackage.get(name);
            if (integer != null && integer > 0) {
                view.setBackgroundResource(integer);
            }
        }
        return this;
    }

    /**
     * Performs the same lookup and background change as setViewSkin(View).
     */
    public SkinAnalysisEngine setViewFount(View view) {
        String name = (String) view.getTag();
        if (skinPackage != null) {
            Integer integer = skinPackage.get(name);
            if (integer != null && integer > 0) {
                view.setBackgroundResource(integer);
            }
        }
        return this;
    }

    /**
     * Always sets a background: the mapped id when it is positive, otherwise skinResId.
     */
    public SkinAnalysisEngine setViewSkin(View view, int skinResId) {
        String name = (String) view.getTag();
        if (skinPackage != null) {
            Integer integer = skinPackage.get(name);
            if (integer != null && integer > 0) {
                view.setBackgroundResource(integer);
            } else {
                view.setBackgroundResource(skinResId);
            }
        } else {
            view.setBackgroundResource(skinResId);
        }
        return this;
    }
    
    //设置字体颜色皮肤
    public SkinAnalysisEngine setTextColor(TextView textView, int colorId) {
        // The tag must be non-null. The lookup key is the tag plus "_color", so the tag "title"
        // looks up "title_color". The stored value is a color resource id, resolved against the
        // view's context. When no map is set, the text color is left unchanged.
        if (!TextUtils.isEmpty(textView.getTag().toString())) {
            String name = (String) textView.getTag() + "_color";

            if (skinPackage != null) {
                Integer integer = skinPackage.get(name);
                if (integer != null && integer > 0) {
                    textView.setTextColor(ContextCompat.getColor(textView
                                    .getContext(), integer));
                } else {
                    textView.setTextColor(ContextCompat.getColor
                            (textView.getContext(), colorId));
                }
            }
        }
        return this;
    }


}
