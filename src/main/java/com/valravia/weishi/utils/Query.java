/*
 * Fluent helper that selects a view under a fixed content view with id() and then applies setters
 * to that selection. Each setter returns the same Query, so calls chain. The selection lives in
 * the protected view field, which QueryPlus also writes. If nothing is selected or the id is not
 * found, every setter here skips its call. Each visibility change is also passed to the GrowingIO
 * VdsAgent.
 */
package com.valravia.weishi.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class Query {

    protected View view;
    private final View contentView;

    Query(View contentView) {
        this.contentView=contentView;
    }

    public  View contentView(){
        return contentView;
    }


    public static Query with(View contentView){
        return new Query(contentView);
    }

    public Query id(int id){
        // Replaces the selection; an id that is not found leaves view null, which turns later
        // calls into no-ops.
        view=contentView.findViewById(id);

        return this;
    }

    public View view(){
        return view;
    }


    public Query image(int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return this;
    }
    public  Query visible(){
        if(view !=null){
          view.setVisibility(View.VISIBLE);
          // visible, gone, invisible and visibility all report the new value to the GrowingIO
          // agent after applying it.
          VdsAgent.onSetViewVisibility(view,View.VISIBLE);
        }
        return this;
    }
    public Query gone(){
        if(view!=null){
          view.setVisibility(View.GONE);
          VdsAgent.onSetViewVisibility(view,View.GONE);
        }
        return this;
    }
    public Query invisible(){
        if(view!=null){
          view.setVisibility(View.INVISIBLE);
          VdsAgent.onSetViewVisibility(view,View.INVISIBLE);
        }
        return this;
    }

    public Query clicked(View.OnClickListener clickListener) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
        return this;
    }
    public Query text(CharSequence text){
        if(view !=null && view instanceof TextView){
            ((TextView)view).setText(text);
        }
        return this;
    }
    public Query textColor(int color){
        if(view !=null && view instanceof TextView){
            ((TextView)view).setTextColor(color);
        }
        return this;
    }
    public Query visibility(int visibility){
        if(view !=null){
          view.setVisibility(visibility);
          VdsAgent.onSetViewVisibility(view,visibility);
        }
        return this;
    }
    public Query enable(boolean enable){
        if(view !=null){
            view.setEnabled(enable);
        }
        return this;
    }

}
