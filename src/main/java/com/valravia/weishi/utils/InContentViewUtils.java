/*
 * Attaches a view's layout to the activity's root content frame, either filling it or placed in
 * the live area measured by LiveScreenUtils, and removes it again. The three public load methods
 * only pick a content id. loadToContent records that id on the view through setParentType and uses
 * it to choose the layout params. Loading and removing both return quietly when the view has no
 * layout, and throw when the context is not an Activity.
 */
package com.valravia.weishi.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valravia.weishi.base.BaseInContentViewView;

public final class InContentViewUtils {

    private InContentViewUtils() {}

    public static void loadToAndroidContent(
            Context context, BaseInContentViewView baseView) {
        loadToContent(context, baseView, 0);
    }

    public static void loadToLiveContent(
            Context context, BaseInContentViewView baseView) {
        loadToContent(context, baseView, 1);
    }

    public static void loadToPlaybackContent(
            Context context, BaseInContentViewView baseView) {
        loadToContent(context, baseView, 2);
    }

    // contentId: 0 = android content, 1 = live room, 2 = playback
    private static void loadToContent(Context context,
                                      BaseInContentViewView baseView, int contentId) {
        // This check runs before the Activity check, so a missing layout returns even when the
        // context is not an Activity.
        View view = baseView.getLayoutView();
        if (view == null) {
            return;
        }

        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context must be activity");
        }
        Activity activity = (Activity) context;
        baseView.setParentType(contentId);
        ViewGroup.MarginLayoutParams viewLp = null;
        // Id 0 fills the parent; ids 1 and 2 get the live area's size and margins. The public
        // callers only ever pass 0, 1 or 2.
        switch (contentId) {
            case 0:
                viewLp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                break;

            case 1:
            case 2:
                viewLp = new ViewGroup.MarginLayoutParams(
                        LiveScreenUtils.getLiveAreaWidth(activity),
                        LiveScreenUtils.getLiveAreaHeight(activity));
                viewLp.leftMargin = LiveScreenUtils.getLiveAreaMarginStart(activity);
                viewLp.rightMargin = LiveScreenUtils.getLiveAreaMarginEnd(activity);
                viewLp.topMargin = LiveScreenUtils.getLiveAreaMarginTop(activity);
                viewLp.bottomMargin = LiveScreenUtils.getLiveAreaMarginBottom(activity);
                break;
            default:
                break;
        }

        View contentView = activity.findViewById(android.R.id.content);
        if (contentView instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) contentView;
            // A view that already has a parent cannot be added again, so a repeated load first
            // detaches it and then re-adds it with the new params.
            if (content.indexOfChild(view) != -1) {
                content.removeView(view);
            }
            content.addView(view, viewLp);
            // Layout runs only after the view is attached; nothing happens when the content view
            // is not a ViewGroup.
            baseView.performLayout();
        }
    }

    public static void removeFromContent(Context context,
                                         BaseInContentViewView baseView) {
        View view = baseView.getLayoutView();
        if (view == null) {
            return;
        }

        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context must be activity");
        }
        Activity activity = (Activity) context;

        View contentView = activity.findViewById(android.R.id.content);
        if (contentView instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) contentView;
            // removeView does nothing for a view that is not a child, so no index check is needed
            // here.
            content.removeView(view);
        }
    }
}
