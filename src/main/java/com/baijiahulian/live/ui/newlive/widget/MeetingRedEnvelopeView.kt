/*
 * A red-envelope card that shows a message and a coin count through chained setters, with its root
 * tagged by the companion constant.
 */
package com.baijiahulian.live.ui.newlive.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baijiahulian.live.ui.R

class MeetingRedEnvelopeView(context: Context) : BaseCustomView(context) {
  
  private lateinit var contentView: TextView
  private lateinit var coinsView: TextView
  private lateinit var closeView: ImageView

  
  override fun initViews() {
    contentView = findViewById(R.id.live_room_red_envelope_content_view)
    coinsView = findViewById(R.id.live_room_red_envelope_coins_view)
    closeView = findViewById(R.id.live_room_red_envelope_close_view)
    // GONE hides the whole card and frees its layout space, but the view stays attached and can be
    // shown again by changing its visibility.
    closeView.setOnClickListener { view.visibility = View.GONE }
  }

  override fun getLayoutId(): Int = R.layout.layout_live_room_meeting_red_envelope

  override fun getViewTag(): String = tag

  /**
   * These setters can be called right after construction, because the base init has already run
   * initViews.
   */
  fun setContent(content: String):MeetingRedEnvelopeView {
    contentView.text = content
    return this
  }

  fun setCoins(coins: Int):MeetingRedEnvelopeView {
    coinsView.text = coins.toString()
    return this
  }

  companion object {
    const val tag = "parent_meeting_red_envelope"
  }
}
