package com.baijiahulian.android.base.utils;

import android.support.v4.app.Fragment;

/**
 * 管理Fragment的默认进入出去的动画
 */
public class FragmentDefaultAnimUtil {
    /**
     * @param fragment fragment实例
     * @return 默认的FragmentTransaction的进入动画
     */
    public int getInAnim(Fragment fragment) {
        return android.R.anim.slide_in_left;
    }

    /**
     * @param fragment fragment实例
     * @return 默认的FragmentTransaction的退出动画
     */
    public int getOutAnim(Fragment fragment) {
        return android.R.anim.slide_out_right;
    }
}
