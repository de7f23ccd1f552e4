/*
 * Supplies the chat quick-send item layout to the quick-send controller, which does all the
 * binding, reuse and click handling.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.baijiahulian.live.ui.R;

public class QuickSendTextChat extends QuickSendController {

    public QuickSendTextChat(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    int getItemLayoutId() {
        return R.layout.item_quick_send_layout;
    }
}
