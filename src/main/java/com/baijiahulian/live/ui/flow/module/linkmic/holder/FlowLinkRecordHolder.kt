/*
 * Holder variant that also binds a recorder view, looked up under the same id that the player
 * holder uses.
 */
package com.baijiahulian.live.ui.flow.module.linkmic.holder

import android.view.View

import com.baijiahulian.live.ui.R
import com.zenberix.livecore.wrapper.impl.LPRecorderView

class FlowLinkRecordHolder(itemView: View) : FlowLinkBaseHolder(itemView) {
    val linkRecordView: LPRecorderView = itemView.findViewById(R.id.link_adapter_video_record)
}
