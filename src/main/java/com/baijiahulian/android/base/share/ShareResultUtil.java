/*
 * Turns a share result into a TipUtil success or error message. COPY gets wording about copying;
 * every other platform gets the general share wording.
 */
package com.baijiahulian.android.base.share;

import android.content.Context;

import com.baijiahulian.android.base.R;
import com.baijiahulian.android.base.utils.TipUtil;

public class ShareResultUtil {
    public static void showResult(Context context, SharePlatform sharePlatform, ErrorModel error) {
        // Only ERROR_CODE_SUCCESS counts as success; a cancel (ERROR_CODE_CANCEL) falls into the
        // error branch.
        if (error.code == ShareErrorConst.ERROR_CODE_SUCCESS) {
            String message;
            if (sharePlatform == SharePlatform.COPY) {
                message = context.getString(R.string.tx_copy_success);
            } else {
                message = context.getString(R.string.tx_share_success);
            }

            TipUtil.showSuccess(message);
        } else {
            String message;
            if (sharePlatform == SharePlatform.COPY) {
                message = context.getString(R.string.tx_copy_fail);
            } else {
                message = context.getString(R.string.tx_share_fail);
            }

            TipUtil.showError(message);
        }
    }
}
