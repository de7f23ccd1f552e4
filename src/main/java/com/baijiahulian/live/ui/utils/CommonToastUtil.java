/*
 * Shows a short, centered toast whose custom layout holds one text at 186x59 dp. getInstance
 * builds a single shared instance from the first context it is given. Callers set the text with
 * setText, which returns that instance, and then call showToast, which inflates a fresh view with
 * the stored text on every call.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.live.ui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class CommonToastUtil extends Toast {

    private Context context;

    /**
     * Static, so one text is shared by every caller and kept until setText replaces it.
     */
    private static String strText;

    private static CommonToastUtil toast;


    private CommonToastUtil(Context context) {
        super(context);
        this.context = context;
    }

    public static CommonToastUtil getInstance(Context context) {
        // Later calls return the existing toast and ignore the new context.
        if (toast == null)
            toast = new CommonToastUtil(context);
        return toast;
    }

    private static void initToast(Context context) {
        View view = View.inflate(context, R.layout.big_toast, null);
        TextView text = view.findViewById(R.id.big_toast_text);
        text.setText(strText);
        LinearLayout root = view.findViewById(R.id.big_toast_root);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DisplayUtils.dip2px(context, 186), DisplayUtils.dip2px(context, 59));
        root.setLayoutParams(layoutParams);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
    }


    public void showToast() {
        initToast(context);
        toast.show();
        VdsAgent.showToast(toast);
    }

    public CommonToastUtil setText(String text) {
        strText = text;
        return toast;
    }

}
