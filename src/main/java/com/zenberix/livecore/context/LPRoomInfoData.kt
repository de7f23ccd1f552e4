package com.zenberix.livecore.context

import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel

/**
 * Read-only room state. The shown implementation returns defaults instead of null: -1 for IDs,
 * empty strings, false, or a default room type.
 */
interface LPRoomInfoData {

    /**
     * 获取直播间标题
     *
     * @return
     */
    fun getRoomTitle(): String

    /**
     * 获取当前直播间的ID
     *
     * @return
     */
    fun getCurRoomId(): Long

    /**
     * 获取父房间ID
     *
     * @return
     */
    fun getBigRoomId(): Long

    /**
     * 获取子房间ID
     *
     * @return
     */
    fun getSubRoomId(): Long

    /**
     * 房间类型
     *
     * @return
     */
    fun getRoomType(): LPConstants.LPRoomType

    /**
     * 上课状态
     *
     * @return
     */
    fun isClassStarted(): Boolean

    /**
     * 获取直播间默认的服务器异常提示信息
     *
     * @return
     */
    fun getCustomerSupportDefaultExceptionMessage(): String

    /**
     * 默认是否打开摄像头
     *
     * @return
     */
    fun getAutoOpenCameraStatus(): Boolean

    /**
     * 房间登录信息
     *
     * @return
     */
    fun getJSInfoRS(): LPResRoomLoginModel

    /**
     * 获取session
     *
     * @return
     */
    fun getSession(): String

    /**
     * 是否有其它session
     *
     * @return
     */
    fun hasRestSession(): Boolean
}
