/*
 * Shows a success or failure tip after a share through TipUtil. It uses copy wording when the
 * platform is COPY and share wording otherwise.
 */
package com.baijiahulian.android.base.share;

import android.content.Context;

import com.baijiahulian.android.base.R;
import com.baijiahulian.android.base.utils.TipUtil;

public class ShareUtil {
    /**
     * 显示结果
     *
     * @param context  上下文
     * @param platform 分享的平台
     * @param errModel 分享的结果
     */
    public static void showResult(Context context, SharePlatform platform, ErrorModel errModel) {
        // Only the success code counts as success, and every other code shows the fail tip. A null
        // errModel throws before any tip is shown.
        if (errModel.code == ShareErrorConst.ERROR_CODE_SUCCESS) {
            TipUtil.showSuccess(platform == SharePlatform.COPY ?
                    context.getString(R.string.tx_copy_success) : context.getString(R.string.tx_share_success));
        } else {
            TipUtil.showError(platform == SharePlatform.COPY ?
                    context.getString(R.string.tx_copy_fail) : context.getString(R.string.tx_share_fail));
        }
    }
}
