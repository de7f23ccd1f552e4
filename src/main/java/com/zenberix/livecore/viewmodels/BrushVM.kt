package com.zenberix.livecore.viewmodels

import com.zenberix.livecore.models.LPGraffitiShapeModel
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo
import io.reactivex.Observable

/**
 * 负责画笔的数据操作类
 */
interface BrushVM {

    /**
     * 请求画笔信息
     */
    fun requestBrushAuthInfo(roomId: String, userId: String)

    /**
     * 请求增加新的画笔
     */
    fun requestBrushAuthAdd(roomId: String, userId: String, model: LPGraffitiShapeModel)

    /**
     * 请求删除画笔
     */
    fun requestBrushAuthDelete(roomId: String, userId: String, deleteIds: Array<String>)

    /**
     * 画板信息
     */
    val observableOfDrawBoard: Observable<LPResRoomBrushAuthInfo>

    /**
     * 小黑板权限
     */
    val observableOfBrushAuthInfo: Observable<LPResRoomBrushAuthInfo>
}
