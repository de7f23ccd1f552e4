/*
 * Extends Query with a per-instance cache of looked-up views keyed by id, plus helpers for URL
 * images, backgrounds and an Rx click stream. id checks the cache before searching, so selecting
 * the same id again on one QueryPlus walks the view tree only once.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import io.reactivex.Observable;

public class QueryPlus extends Query {
    /**
     * Maps view ids to views already found by this instance.
     */
    private SparseArray<View> viewRefCache = new SparseArray<>();

    private QueryPlus(View contentView) {
        super(contentView);
    }

    public static QueryPlus with(View contentView) {
        return new QueryPlus(contentView);
    }

    @Override
    public QueryPlus id(int id) {
        View viewCache = viewRefCache.get(id);
        // A miss is stored as null, and SparseArray.get returns null for it, so ids not found are
        // searched again on each call.
        if (viewCache != null) {
            this.view = viewCache;
        } else {
            super.id(id);
            viewRefCache.put(id, super.view());
        }
        return this;
    }

    public QueryPlus image(Context context, String imageUrl) {
        if (view instanceof ImageView) {
            ImageLoader.loadImage(context, imageUrl, ((ImageView) view));
        }
        return this;
    }

    public Observable<String> clicked() {
        // RxUtils.clicks throws NullPointerException with "view == null" when nothing is selected.
        return RxUtils.clicks(view);
    }

    public QueryPlus background(int color) {
        // Unlike the Query setters there is no null check, so this throws when nothing is
        // selected.
        view.setBackgroundColor(color);
        return this;
    }


    public QueryPlus backgroundDrawable(Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
        return this;
    }

}
