/*
 * Answers room queries by reading through the given SDK context, which may be null. Every getter
 * walks its chain with safe calls and falls back to a default when any link is null: an empty
 * string for text, -1 for ids, the Multi room type, false, a new empty login model, or "0" for the
 * session.
 */
package com.zenberix.livecore.context

import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel

/**
 * 房间相关数据
 */
class LPRoomInfoDataImpl(val sdkContext: LPSDKContext?) : LPRoomInfoData {

    override fun getRoomTitle(): String {
        return sdkContext?.roomInfo?.title ?: ""
    }

    override fun getCurRoomId(): Long {
        return sdkContext?.roomInfo?.roomId ?: -1
    }

    override fun getBigRoomId(): Long {
        // The parent room id is read two parentRoomInfo levels deep in the enter-room config.
        return sdkContext?.enterRoomConfig?.parentRoomInfo?.parentRoomInfo?.roomId ?: -1
    }

    override fun getSubRoomId(): Long {
        return sdkContext?.nativeInfo?.roomInfo?.roomId ?: -1
    }

    override fun getRoomType(): LPConstants.LPRoomType {
        return sdkContext?.roomInfo?.roomType ?: LPConstants.LPRoomType.Multi
    }

    override fun isClassStarted(): Boolean {
        return sdkContext?.globalVM?.isClassStarted() ?: false
    }

    override fun getCustomerSupportDefaultExceptionMessage(): String {
        return sdkContext?.partnerConfig?.customerDefaultExceptionMessage ?: ""
    }

    override fun getAutoOpenCameraStatus(): Boolean {
        // True only when speakCameraTurnOn is exactly 1; 0, any other value or a null chain gives
        // false.
        return if (sdkContext?.roomInfo?.speakCameraTurnOn == 1) true else false
    }

    override fun getJSInfoRS(): LPResRoomLoginModel {
        return sdkContext?.roomLoginModel ?: LPResRoomLoginModel()
    }

    override fun getSession(): String {
        return sdkContext?.session ?: "0"
    }

    override fun hasRestSession(): Boolean {
        return sdkContext?.hasRestSession() ?: false
    }

}
