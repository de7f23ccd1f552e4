/*
 * Implements BrushVM by forwarding each brush request to the room server held in the SDK context,
 * and by exposing brush broadcasts taken from the context's global view model. The request methods
 * return nothing; results arrive only through the two observables.
 */
package com.zenberix.livecore.viewmodels.impl

import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.models.LPGraffitiShapeModel
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo
import com.zenberix.livecore.viewmodels.BrushVM
import io.reactivex.Observable

/**
 * 这个类帮助处理画笔相关的逻辑
 */
class LPBrushViewModel(
        val lpsdkContext: LPSDKContext
) : LPBaseViewModel(lpsdkContext), BrushVM {

    /**
     * 请求画笔信息
     */
    override fun requestBrushAuthInfo(roomId: String, userId: String) {
        // The safe call means the request is silently dropped while the context has no room
        // server.
        lpsdkContext.roomServer?.requestBrushAuthInfo(roomId, userId)
    }

    /**
     * 添加画笔操作
     */
    override fun requestBrushAuthAdd(roomId: String, userId: String, model: LPGraffitiShapeModel) {
        lpsdkContext.roomServer?.requestBrushAuthAdd(roomId, userId, model)
    }

    /**
     * 删除画笔操作
     */
    override fun requestBrushAuthDelete(roomId: String, userId: String, deleteIds: Array<String>) {
        lpsdkContext.roomServer?.requestBrushAuthDelete(roomId, userId, deleteIds)
    }

    /**
     * 画笔操作相应广播返回的结果
     *
     * @see com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo
     */
    override val observableOfBrushAuthInfo: Observable<LPResRoomBrushAuthInfo>
        get() = lpsdkContext.globalVM.observableOfBrushAuthInfo

    /**
     * This getter has no backing field, so each access reads globalVM again rather than a stored
     * stream.
     */
    override val observableOfDrawBoard: Observable<LPResRoomBrushAuthInfo>
        get() = lpsdkContext.globalVM.observableOfDrawBoard
}
