/*
 * Static helpers for the microphone panels. They provide slide-in and slide-out animations that
 * show or hide a view at the right moment, shorten names for display, and index sub-class records
 * by their number.
 */
package com.baijiahulian.live.ui.microphone;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * des 麦克风工具类
 */
public class MicHelper {
    /**
     * 从左侧入场动画
     */
    public static void leftEnterAnim(Context context, final View view) {
        // Clearing first stops any animation still running on the view before the new one starts.
        if (context == null || view == null) return;
        view.clearAnimation();
        Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.live_dialog_left_enter);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set as the animation starts, so a hidden view shows while it
                // slides in, and VdsAgent is told of the same change.
                view.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(view, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(enterAnim);
    }

    /**
     * 向左侧出场动画
     */
    public static void leftExitAnim(Context context, final View view) {
        if (context == null || view == null) return;
        view.clearAnimation();
        final Animation exitAnim = AnimationUtils.loadAnimation(context, R.anim.live_dialog_left_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only once the slide-out ends, so the exit motion stays
                // visible until then.
                view.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(view, View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(exitAnim);
    }

    /**
     * 名字超过4个字时截取前3个字并加省略号
     */
    public static String dealWithLengthName(String name) {
        String newName = name;
        // For example, "abcde" becomes "abc...", while "abcd", an empty name and null are returned
        // unchanged.
        if (!TextUtils.isEmpty(name) && name.length() > 4) {
            newName = name.substring(0, 3) + "...";
        }
        return newName;
    }


    /**
     * dealWithSubClassData:(处理小班分组信息).
     */
    public static Map<String, LiveSDKWithUI.LPSubClassInfo> dealWithSubClassData(List<LiveSDKWithUI.LPSubClassInfo> listData) {
        Map<String, LiveSDKWithUI.LPSubClassInfo> classInfoMap = new HashMap<>();
        if (listData != null && listData.size() > 0) {
            for (LiveSDKWithUI.LPSubClassInfo lpSubClassInfo : listData) {
                // Keyed by subClassNumber, so a later record with the same number replaces an
                // earlier one. Null or empty input gives an empty map.
                classInfoMap.put(lpSubClassInfo.subClassNumber, lpSubClassInfo);
            }
        }
        return classInfoMap;
    }
}
