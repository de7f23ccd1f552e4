/*
 * Supplies the rows for a list of PlaySpeed values. Binding and clicks are left to the base
 * adapter and PlaySpeedViewHolder.
 */
package com.zenberix.playback.flow.speed

import android.view.LayoutInflater
import android.view.ViewGroup
import com.valravia.android.zenberix_basesdk.base.BaseRecyclerViewAdapter
import com.valravia.android.zenberix_basesdk.base.BaseViewHolder
import com.zenberix.playback.ui.R

/**
 * One row per play speed, the selected one marked.
 */
class PlaySpeedAdapter : BaseRecyclerViewAdapter<PlaySpeed>() {
    /**
     * Each row is inflated without attaching it to the parent, because the RecyclerView attaches
     * rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PlaySpeed> {
        return PlaySpeedViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.wzzb_item_flow_play_speed, parent, false))
    }
}
