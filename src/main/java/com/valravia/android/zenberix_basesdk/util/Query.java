/*
 * Fluent wrapper over a root view. id selects a descendant with findViewById, and later calls act
 * on that selection, each returning this so calls can be chained. Setters skip their work when
 * nothing is selected or the selection is the wrong widget type, so a missing id does nothing
 * instead of throwing. Each visibility change is also passed to VdsAgent with the same view and
 * value.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class Query {
    private final View contentView;
    /**
     * Protected so QueryPlus can set the selection from its own cache without calling
     * findViewById.
     */
    protected View view;

    Query(View contentView) {
        this.contentView = contentView;
    }

    public View contentView() {
        return contentView;
    }

    public static Query with(View contentView) {
        return new Query(contentView);
    }

    public Query id(int id) {
        // Replaces the previous selection. When the id is not found the selection becomes null and
        // the setters that follow do nothing.
        view = contentView.findViewById(id);
        return this;
    }

    public View view() {
        return view;
    }

    /**
     * The selected view, cast to the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T viewT() {
        // The cast is unchecked here, so a wrong T surfaces as a ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    /**
     * 设置iv
     *
     * @param resId
     * @return
     */
    public Query image(int resId) {
        // instanceof is false for null, so this also covers an empty selection.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return this;
    }

    public Query visible() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        }
        return this;
    }

    public Query gone() {
        if (view != null) {
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
        return this;
    }

    public Query invisible() {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(view, View.INVISIBLE);
        }
        return this;
    }

    public Query clicked(View.OnClickListener clickListener) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
        return this;
    }

    /**
     * 设置tv
     *
     * @param text
     * @return
     */
    public Query text(CharSequence text) {
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public Query textColor(int color) {
        if (view != null && view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        return this;
    }

    /**
     * Takes one of View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public Query visibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(view, visibility);
        }
        return this;
    }

    public Query enable(boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
        }
        return this;
    }
}
