/*
 * Base for the package's dialogs: a subclass names its layout and wires its views, and during
 * onCreate the base inflates the layout, clears the window background and runs initView, in that
 * order. When the dialog leaves the window, onDestroy gives the subclass a hook to drop its
 * references.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

abstract class BaseDialog extends Dialog {

    protected View contentView;

     BaseDialog(Context context) {
        this(context, 0);
    }

    private BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because the views looked up there exist only after the layout
        // is set.
        setContentView(getLayoutId());
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    protected View fvbId(int id) {
        return findViewById(id);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }

    interface BaseDialogListener {
        void ok();

        void cancel();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void onDestroy();
}
