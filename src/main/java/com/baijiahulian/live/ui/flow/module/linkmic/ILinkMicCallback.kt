/*
 * Declares the callbacks for media stream events (new, closed, changed, initial list) and microll
 * events (apply, order update, pick notice, success, down, audio/video change), plus volume
 * updates, microll requests and completed video rendering.
 */
package com.baijiahulian.live.ui.flow.module.linkmic

import com.zenberix.livecore.models.imodels.IMediaModel
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel

interface ILinkMicCallback {
    fun mediaNew(mediaModel: IMediaModel)

    fun mediaClose(mediaModel: IMediaModel)

    fun initMediaList(allMediaList: List<IMediaModel>)

    fun mediaChange(mediaModel: IMediaModel)

    fun microllApply(applyModel: LPResRoomMicrollApplyModel)

    fun microllOrderUpdate(orderUpdate: LPResRoomMicrollOrderUpdate)

    fun microllSuccessNotice(pickModel: LPResRoomMicrollPickModel)

    fun microllSuccess(pickModel: LPResRoomMicrollPickModel)

    fun microllDown()

    /**
     * Gives the new audio and video flags as two booleans rather than a media model.
     */
    fun microllChange(isAudioOn: Boolean, isVideoOn: Boolean)

    fun updateVolume(userId: String?, volume: Int?)

    fun requestMicroll()

    fun videoRenderComplete(userId: String?)
}
