/*
 * Puts a window into sticky immersive full-screen mode by adding flags to the decor view's current
 * system UI visibility.
 */
package com.baijiahulian.live.ui.flow.utils.ext

import android.view.View
import android.view.Window

/**
 * 隐藏虚拟按键
 * @receiver Window
 */
fun Window.adjustSystemUiVisibility() {
    var newUiOptions = this.decorView.systemUiVisibility
    val immersiveOption = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    // OR-ing keeps any flags that are already set. The LAYOUT flags lay content out as if the bars
    // were hidden, so the content does not shift when the bars reappear.
    newUiOptions = newUiOptions or (
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or immersiveOption
            )
    decorView.systemUiVisibility = newUiOptions
}
