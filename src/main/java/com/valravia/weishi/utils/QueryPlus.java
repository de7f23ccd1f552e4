/*
 * Extends Query with a cache of looked-up views, image loading through Picasso and background
 * setters. The cache belongs to this instance, so it helps only when the same QueryPlus is reused
 * for repeated id() calls.
 */
package com.valravia.weishi.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;

public class QueryPlus extends Query {

    // 缓存resId对应的view，避免多次调用findViewById
    private SparseArray<View> viewRefCache=new SparseArray<>();

    private QueryPlus(View contentView) {
        super(contentView);
    }

    public static QueryPlus with(View contentView){
        return new QueryPlus(contentView);
    }

    @Override
    public QueryPlus id(int id) {

        // A cached null (id not found) reads back as a miss, so such ids are looked up again each
        // time.
        View view = viewRefCache.get(id);
        if(view!=null){
            this.view=view;
        }else{
            super.id(id);
            viewRefCache.put(id,super.view());
        }
        return  this;
    }

    public QueryPlus image(Context context, String url) {
        if(view instanceof ImageView){
            Picasso.with(context).load(url).into((ImageView) view);
        }
        return this;
    }
    public QueryPlus background(int color){
        // Needs a selected view; with none, both background setters throw NullPointerException.
        view.setBackgroundColor(color);
        return this;
    }
    public QueryPlus backgroundDrawable(Drawable drawable){
        ViewCompat.setBackground(view,drawable);
        return this;
    }
}
