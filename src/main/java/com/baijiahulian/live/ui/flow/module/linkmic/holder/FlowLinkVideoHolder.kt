/*
 * Holder variant that binds a player view under the record holder's id, so each needs a layout
 * with the matching class.
 */
package com.baijiahulian.live.ui.flow.module.linkmic.holder

import android.view.View

import com.baijiahulian.live.ui.R
import com.zenberix.livecore.wrapper.impl.LPPlayerView

class FlowLinkVideoHolder(itemView: View) : FlowLinkBaseHolder(itemView) {
    val linkPlayerView: LPPlayerView = itemView.findViewById(R.id.link_adapter_video_record)
}
