/*
 * Binds one knowledge-point row: the title, the start time formatted as hours, minutes and
 * seconds, and the selection state. Selection is shown by marking both text views selected and by
 * showing an animated indicator. Because holders are reused, each bind sets both the selected and
 * unselected appearance explicitly.
 */
package com.zenberix.playback.flow.knowledge

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valravia.android.zenberix_basesdk.base.BaseViewHolder
import com.valravia.android.zenberix_basesdk.util.DateTimeUtils
import com.zenberix.playback.ui.R

/***
 *  课程讲解 viewHolder
 */
class KnowLedgeViewHolder(v: View) : BaseViewHolder<PointInfoDTO>(v) {

    private val mTvTitle: TextView = v.findViewById(R.id.item_knowledge_tv_title)
    private val mTvTime: TextView = v.findViewById(R.id.item_knowledge_tv_time)
    private val mIvState: ImageView = v.findViewById(R.id.item_knowledge_iv_state)

    /**
     * A null item leaves the views as the previous binding set them.
     */
    override fun bind(item: PointInfoDTO?, position: Int) {
        super.bind(item, position)
        item?.let {
            mTvTitle.text = it.name
            mTvTitle.isSelected = it.isSelect
            mTvTime.isSelected = it.isSelect
            // startTime is widened to Long before it is passed to DateTimeUtils.formatHMS.
            mTvTime.text = DateTimeUtils.formatHMS(it.startTime.toLong())

            if (it.isSelect) {
                // The animation resource is set again on each bind so the drawable that is started
                // belongs to this row.
                mIvState.setImageResource(R.drawable.anim_list_flow_knowledge)
                mIvState.visibility = View.VISIBLE
                (mIvState.drawable as? AnimationDrawable)?.start()
            } else {
                // GONE also removes the indicator's space from the row layout.
                mIvState.visibility = View.GONE
                mIvState.setImageDrawable(null)
                (mIvState.drawable as? AnimationDrawable)?.stop()
            }
        }
    }
}
