/*
 * Binds one PlaySpeed to a bold text row, copying its label and mirroring its selection flag onto
 * the view's selected state. A null item leaves the row unchanged.
 */
package com.zenberix.playback.flow.speed

import android.view.View
import android.widget.TextView
import com.valravia.android.zenberix_basesdk.base.BaseViewHolder
import com.zenberix.playback.ui.R

class PlaySpeedViewHolder(view: View) : BaseViewHolder<PlaySpeed>(view) {

    private val tvPlaySpeed: TextView = view.findViewById<TextView>(R.id.flow_play_speed_item).apply {
        paint.isFakeBoldText = true
    }

    override fun bind(data: PlaySpeed?, position: Int) {
        super.bind(data, position)
        data?.let {
            tvPlaySpeed.text = data.description
            tvPlaySpeed.isSelected = data.isSelected
        }
    }
}
