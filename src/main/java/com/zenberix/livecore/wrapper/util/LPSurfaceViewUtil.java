/*
 * Searches a view tree depth-first for the first SurfaceView. isSurfaceView answers whether one
 * exists anywhere in the subtree, not only whether the view itself is one.
 */
package com.zenberix.livecore.wrapper.util;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * 针对播放SurfaceView的处理
 *
 */

public class LPSurfaceViewUtil {

    public static boolean isSurfaceView(View view) {
        if (getFirstSurfaceView(view) == null) {
            return false;
        } else {
            return true;
        }
    }


    public static SurfaceView getFirstSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order and each is searched fully before the next, so
            // the result is the first SurfaceView in pre-order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView surfaceView = getFirstSurfaceView(((ViewGroup) view).getChildAt(i));
                if (surfaceView != null) {
                    return surfaceView;
                }
            }
        }
        return null;
    }
}
