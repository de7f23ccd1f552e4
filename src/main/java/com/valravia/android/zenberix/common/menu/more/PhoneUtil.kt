/*
 * Fires an ACTION_DIAL intent; when no app handles it, the exception is printed and the call is
 * otherwise ignored.
 */
package com.valravia.android.zenberix.common.menu.more

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

/**
 * Opens the phone's dialer for a call to customer service.
 */
object PhoneUtil {
    @JvmStatic
    fun callServicePhone(context: Context) {
        // NEW_TASK lets the intent start from any Context, not only from an Activity.
        val intent = Intent(Intent.ACTION_DIAL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
