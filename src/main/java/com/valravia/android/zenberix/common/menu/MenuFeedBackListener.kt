/*
 * Host hook that shows a feedback screen from a given context.
 */
package com.valravia.android.zenberix.common.menu

import android.content.Context

interface MenuFeedBackListener {
    fun showFeedback(context: Context)
}
