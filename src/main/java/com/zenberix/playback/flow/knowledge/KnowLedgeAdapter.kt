package com.zenberix.playback.flow.knowledge

import android.view.LayoutInflater
import android.view.ViewGroup
import com.valravia.android.zenberix_basesdk.base.BaseRecyclerViewAdapter
import com.valravia.android.zenberix_basesdk.base.BaseViewHolder
import com.zenberix.playback.ui.R

/**
 * One row per knowledge point of the playback.
 */
class KnowLedgeAdapter : BaseRecyclerViewAdapter<PointInfoDTO>() {

    /**
     * The base adapter's click listener as a property (the base has a setter only).
     */
    var onItemClickListener: BaseViewHolder.ItemClickListener<PointInfoDTO>?
        get() = mListener
        @JvmName("setItemClickListener")
        set(value) {
            setOnItemClickListener(value)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PointInfoDTO> {
        return KnowLedgeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.wzzb_item_flow_knowledge, parent, false))
    }
}
