/*
 * Shows a closable panel with a message and a coin count, built from a layout through
 * BaseCustomView. setContent and setCoins write to lateinit fields that initViews assigns, so
 * calling them before initViews throws. Both return the view itself, so calls can be chained.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baijiahulian.live.ui.R

class MeetingRedEnvelopeView(context: Context):BaseCustomView(context){

    companion object {
        const val tag = "parent_meeting_red_envelope"
    }

    private lateinit var contentView: TextView
    private lateinit var coinsView: TextView
    private lateinit var closeView: ImageView

    override val layoutId: Int get() = R.layout.layout_live_room_meeting_red_envelope

    override val viewTag: String get() = tag

    override fun initViews() {
        contentView = findViewById(R.id.live_room_red_envelope_content_view)
        coinsView = findViewById(R.id.live_room_red_envelope_coins_view)
        closeView = findViewById(R.id.live_room_red_envelope_close_view)
        // Closing only sets view to GONE and removes nothing, so it can be shown again.
        closeView.setOnClickListener { view.visibility = View.GONE }
    }

    fun setContent(content: String) = this.apply {
        contentView.text = content
    }

    fun setCoins(coins: Int) = this.apply {
        coinsView.text = coins.toString()
    }
}
