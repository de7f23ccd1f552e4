/*
 * Collects small helpers for the eye-care overlay and the menu: screen width from the window
 * manager, the overlay tint from BlueFilterUtil, and reading and writing the isEyeCare boolean
 * through SharedPreferencesUtil, which both LiveEyeCareView and MenuMoreDialog use.
 */
package com.valravia.android.zenberix.common.menu.eye

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

import com.valravia.android.zenberix_basesdk.util.BlueFilterUtil
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil

object FlowHelper {

    fun getScreenWidth(context: Context): Int {
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE)
        // Returns -1 when the service is not a WindowManager; a null default display leaves the
        // metrics unfilled.
        if (windowManager is WindowManager) {
            windowManager.defaultDisplay?.getMetrics(dm)
            return dm.widthPixels
        }
        return -1
    }

    fun getEyeCareColor(): Int {
        return BlueFilterUtil.getColor(30)
    }

    fun isEyeCare(context: Context): Boolean {
        return SharedPreferencesUtil.getInstance().getBoolean(context, "isEyeCare", false)
    }

    fun updateEyeCareState(context: Context, isEyeCare: Boolean) {
        SharedPreferencesUtil.getInstance().putData(context, "isEyeCare", isEyeCare)
    }
}
