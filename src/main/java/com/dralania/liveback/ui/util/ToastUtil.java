/*
 * Shows the given text as a short-duration Android toast in the supplied context.
 */
package com.dralania.liveback.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void makeShortToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

}
