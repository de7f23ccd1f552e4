/*
 * Mutable state for one link-mic entry: the adapter type is fixed at creation, media flags default
 * to on, and identity fields start null.
 */
package com.baijiahulian.live.ui.flow.module.linkmic.model

import com.baijiahulian.live.ui.flow.module.linkmic.LinkAdapterType
import com.zenberix.livecore.models.imodels.IUserModel

class FlowLinkMicModel(val videoType: LinkAdapterType) {
    var isOut : Boolean = false
    var videoOn: Boolean = true
    var audioOn: Boolean = true
    var userName: String? = null
    var user: IUserModel? = null
    var avatar: String? = null
    var userId: String? = null

}
