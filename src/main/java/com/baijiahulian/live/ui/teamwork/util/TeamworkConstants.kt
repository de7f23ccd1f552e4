/*
 * Holds the string key ENTER_VIEW_TYPE as a companion constant.
 */
package com.baijiahulian.live.ui.teamwork.util

class TeamworkConstants {
    companion object {
        const val ENTER_VIEW_TYPE = "enter_view_type"
    }
}
