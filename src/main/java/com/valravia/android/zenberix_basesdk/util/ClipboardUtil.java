/*
 * Copies plain text to the system clipboard; a null context or empty text does nothing, and so
 * does a platform below Honeycomb, where no clipboard manager is fetched.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * @name 粘贴板
 * @purpose 复制文本到粘贴板
 */
public class ClipboardUtil {
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String text) {
		if(context == null||TextUtils.isEmpty(text)){
			return;
		}
		ClipboardManager clipboard = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		// setText is the older plain-text call, which is why the deprecation warning is
		// suppressed.
		if (clipboard != null)
			clipboard.setText(text);
	}
}
