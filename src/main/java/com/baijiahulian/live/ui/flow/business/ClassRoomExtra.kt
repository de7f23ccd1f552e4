/*
 * Reads the live-room launch extras from an Intent into instance fields. It also copies the user
 * number and horseRaceMsg into companion fields that LiveWaterMarkView reads when it is
 * constructed. If the room id, user or room param is missing, it logs and runs the caller's
 * callback.
 */
package com.baijiahulian.live.ui.flow.business

import android.content.Intent

import com.baijiahulian.live.ui.LiveSDKWithUI
import com.valravia.android.zenberix.common.support.tracker.LiveLog

class ClassRoomExtra {
    var mExtraName: String? = null
    var mExtraSign: String? = null
    var mExtraRoomId: Long? = null
    var mExtraPartnerId: String? = null
    var mExtraUser: LiveSDKWithUI.LiveRoomUserModel? = null
    var mExtraRoomParam: LiveSDKWithUI.LPRoomParam? = null
    var mExtraType: Int = TYPE_FLOW
    companion object {
        const val TYPE_FLOW = 1
        /**
         * These companion values are shared by every instance, so each parse overwrites them, and
         * they start as empty strings.
         */
        var userNumber: String? = ""
        var horseRaceMsg: String? = ""
    }


    fun parse(intent: Intent?,callback : ()->Unit) = apply {
        intent?.run {
            // -1 is the default when "roomId" is absent, and the check below treats -1 as missing.
            mExtraRoomId = getLongExtra("roomId", -1)
            mExtraSign = getStringExtra("sign")
            mExtraName = getStringExtra("name")
            mExtraUser = getSerializableExtra("user") as LiveSDKWithUI.LiveRoomUserModel?
            mExtraRoomParam = getSerializableExtra("room_param") as LiveSDKWithUI.LPRoomParam?
            mExtraPartnerId = mExtraRoomParam?.partnerId
            userNumber  = mExtraUser?.number
            horseRaceMsg = mExtraRoomParam?.horseRaceMsg
        }
        // This also fires for a null Intent, because the room id and user stay null.
        if (mExtraRoomId == -1L || mExtraUser == null || mExtraRoomParam == null) {
            LiveLog.record("ClassRoomExtra", "进入直播间-参数异常")
            callback.invoke()
        }
    }
}
