/*
 * Attaches the content view of a BaseBusinessView to a ViewGroup container in an activity, and
 * records the view in a static map under its tag so findViewByTag can return it later. The load
 * and delete methods both look the container up by id. Each does its work only for a non-zero id
 * that names a ViewGroup, and returns false only when an exception is caught. Because the map is
 * static, entries outlive the activity until deleteViewToContent or clearAllViews removes them.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valravia.android.zenberix_basesdk.base.BaseBusinessView;

import java.util.HashMap;

public class LVTCUtil {

    /**
     * One entry per tag: a later view with the same tag replaces the earlier one.
     */
    private static HashMap<String, BaseBusinessView> viewMap = new HashMap<>();

    /**
     * 将布局加载到指定容器中，并按tag记录
     *
     * @param activity    容器所在的activity
     * @param view        被加载的布局
     * @param contentView 容器的id
     * @return
     */
    public static boolean loadViewToContent(Activity activity, BaseBusinessView view, int contentView) {
        // Stays true when the container is missing or is not a ViewGroup, even though nothing was
        // attached.
        boolean loadSuccess = true;
        try {
            View content = activity.findViewById(contentView);
            if (contentView != 0 && content != null) {
                if (content instanceof ViewGroup) {
                    // Removing the view first when it is already a child of this container lets
                    // the same view be loaded again, since addView rejects a child that still has
                    // a parent.
                    if (((ViewGroup) content).indexOfChild(view.getContentView()) != -1) {
                        ((ViewGroup) content).removeView(view.getContentView());
                    }
                    // Drops any earlier view stored under this tag before the new one is
                    // registered.
                    if (null != viewMap && null != viewMap.get(view.getViewTag())) {
                        viewMap.remove(view.getViewTag());
                    }
                    ((ViewGroup) content).addView(view.getContentView());
                    if (null != viewMap) {
                        viewMap.put(view.getViewTag(), view);
                    }
                    // layout() runs only after the view is attached and registered.
                    view.layout();
                }
            }
        } catch (Exception e) {
            loadSuccess = false;
            e.printStackTrace();
        }
        return loadSuccess;
    }

    public static boolean deleteViewToContent(Activity activity, BaseBusinessView view, int contentView) {
        boolean deleteSuccess = true;
        try {
            View content = activity.findViewById(contentView);
            if (contentView != 0 && content != null) {
                if (content instanceof ViewGroup) {
                    if (((ViewGroup) content).indexOfChild(view.getContentView()) != -1) {
                        // onDestroy is called only when the view is really in this container, and
                        // before it is removed.
                        view.onDestroy();
                        ((ViewGroup) content).removeView(view.getContentView());
                    }
                    // The tag entry is removed even when the view was not in the container.
                    if (null != viewMap && null != viewMap.get(view.getViewTag())) {
                        viewMap.remove(view.getViewTag());
                    }
                }
            }
        } catch (Exception e) {
            deleteSuccess = false;
            e.printStackTrace();
        }
        return deleteSuccess;
    }


    public static BaseBusinessView findViewByTag(String viewTag) {
        if (null != viewMap) {
            // Returns null for a tag that was never loaded or has been deleted.
            return viewMap.get(viewTag);
        }
        return null;
    }

    /**
     * 清理所有已记录的view
     */
    public static void clearAllViews() {
        if (null != viewMap) {
            // Only forgets the views. They stay attached, and onDestroy is not called on them.
            viewMap.clear();
        }
    }
}
