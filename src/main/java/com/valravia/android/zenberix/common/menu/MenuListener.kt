/*
 * Host hooks for two menu actions, each given the context to show it from.
 */
package com.valravia.android.zenberix.common.menu

import android.content.Context

interface MenuListener {
    fun showAirPlay(context:Context)
    fun showShare(context:Context)
}
