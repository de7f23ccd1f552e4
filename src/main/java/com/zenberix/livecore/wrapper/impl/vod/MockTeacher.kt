/*
 * A single shared active-user record that describes an online teacher with the fixed id "0", audio
 * and video on, and a publish server on port 0 with index 0. Its fields are filled once, when the
 * object is first accessed.
 */
package com.zenberix.livecore.wrapper.impl.vod

import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPIpAddress
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel

object MockTeacher : LPResRoomActiveUserModel() {

    init {
        user.userId = "0"
        user.number = "100"
        user.type = LPConstants.LPUserType.Teacher
        user.status = LPConstants.LPUserState.Online
        user.name = "teacher"
        user.avatar = ""
        user.actualName = "teacher"
        user.endType = LPConstants.LPEndType.PC_Client
        this.videoOn = true
        this.audioOn = true
        this.linkType = LPConstants.LPLinkType.UDP
        this.publishServer = LPIpAddress("127.0.0.1", 0)
        this.publishIndex = 0
    }
}
