/*
 * Supplies the bottom quick-reply layout to the quick-send controller, which does all the binding,
 * reuse and click handling.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.baijiahulian.live.ui.R;

public class QuickSendTextBottom extends QuickSendController {

    public QuickSendTextBottom(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    int getItemLayoutId() {
        return R.layout.quick_reply_bottom;
    }
}
