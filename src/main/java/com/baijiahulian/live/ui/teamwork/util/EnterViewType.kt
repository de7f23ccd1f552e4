/*
 * Maps the integer codes 1 to 4 to enum constants and back; value just returns type.
 */
package com.baijiahulian.live.ui.teamwork.util

enum class EnterViewType(val type: Int) {

    LIVE_ROOM_VIEW(1),

    TEAMWORK_VIEW(2),

    GROUPING_VIEW(3),

    TRANSPORT_VIEW(4);

    val value: Int
        get() = type

    companion object {
        /**
         * Any unknown code, such as 0 or 5, falls back to LIVE_ROOM_VIEW and does not fail.
         */
        fun fromType(type: Int): EnterViewType {
            return when(type) {
                1 -> LIVE_ROOM_VIEW
                2 -> TEAMWORK_VIEW
                3 -> GROUPING_VIEW
                4 -> TRANSPORT_VIEW
                else -> LIVE_ROOM_VIEW
            }
        }
    }

}
