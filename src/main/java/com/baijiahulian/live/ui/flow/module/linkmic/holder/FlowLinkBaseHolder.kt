/*
 * Base RecyclerView holder for a link-mic list item. It looks up the shared child views once, when
 * it is constructed, so binding code can reach the icon animation, preview image, audio indicator,
 * name, avatar and bottom decorations without searching again. The subclasses add the view that
 * differs by item type.
 */
package com.baijiahulian.live.ui.flow.module.linkmic.holder

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.live.ui.R
import com.valravia.android.zenberix_basesdk.widget.CircleImageView
import com.valravia.android.zenberix_basesdk.widget.roundedimageview.RoundedImageView
import com.opensource.svgaplayer.SVGAImageView

/**
 * Any layout inflated for this holder must contain all seven ids, because findViewById yields null
 * for a missing id and assigning it to a non-null property throws at construction.
 */
open class FlowLinkBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconIV: SVGAImageView = itemView.findViewById(R.id.link_mic_icon_iv)
    val linkMicIV: RoundedImageView = itemView.findViewById(R.id.link_mic_iv)
    val linkMicAudioIV: AppCompatImageView = itemView.findViewById(R.id.link_mic_audio_iv)
    val linkMicNameTV: TextView = itemView.findViewById(R.id.link_mic_name_tv)
    val linkAvatarIV: CircleImageView = itemView.findViewById(R.id.flow_link_avatar_iv)
    val bottomBgView: View = itemView.findViewById(R.id.bottom_bg_view)
    val bottomSpace: View = itemView.findViewById(R.id.bottom_space)
}
