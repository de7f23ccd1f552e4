/*
 * Holds a pair of RelativeLayout params, one left, one right.
 */
package com.zenberix.livecore.wrapper.model;

import android.widget.RelativeLayout;

public class LayoutParamsModel {
    public RelativeLayout.LayoutParams layoutParamsLeft;
    public RelativeLayout.LayoutParams layoutParamsRight;
}
