/*
 * Shows a bitmap in an ImageView, shrinks it to 35% and then shrinks and fades it toward the lower
 * left. When the animation ends it hides the view and restores every transform so the next call
 * starts from full size.
 */
package com.baijiahulian.live.ui.flow.utils.ext

import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.ImageView

/**
 * 快速截屏
 * 快速截屏的特效 即 预览框收缩至左下角,使用google 原生动画实现
 * @receiver ImageView
 * @param bitmap Bitmap
 */
fun ImageView.runScreenshotAnimation(bitmap: Bitmap) {

    visibility = View.VISIBLE

    setImageBitmap(bitmap)
    // Below API 16 withEndAction is unavailable, so the bitmap is only shown and the view stays
    // visible without animating.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)) {
        return
    }
    animate().scaleX(0.35f) //x轴缩小到35%
            .scaleY(0.35f)  //y轴缩小到35%
            .setDuration(200)
            .withEndAction {
                // The offsets are 65% of the view's centre in parent coordinates; a centre x of
                // 500 gives 325. Moving left by x and down by y sends the shrunken image toward
                // the lower left.
                val x = ((left + right) / 2) * 0.65f
                val y = ((top + bottom) / 2) * 0.65f
                animate().scaleX(0.2f).scaleY(0.2f).alpha(0f).translationX(-x).translationY(y).setDuration(400).withEndAction {
                    visibility = View.GONE
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 1f
                    translationX = 0f
                    translationY = 0f
                }.start()
            }.start()
}
