/*
 * Base for flow-layout chat components that turns most inherited chat hooks into no-ops. Sender
 * tags, hit counts, knowledge models, quick stats, list notifications and view binding do nothing,
 * while the text and color hooks return empty or transparent values.
 */
package com.zenberix.playback.flow.component

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenberix.livecore.context.LPConstants
import com.zenberix.pbvm.models.IPBMsgModel
import com.zenberix.pbvm.models.IPBUserModel
import com.zenberix.pbvm.models.PBChatExtension
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel
import com.zenberix.playback.model.KnowLedgeModel
import com.zenberix.playback.ui.R
import com.zenberix.playback.ui.component.chat.ChatComponent

abstract class FlowBasicChatComponent(context: Context) : ChatComponent(context) {
    override fun getMarkHitTimes(user: PBChatExtension.User): String {
        return ""
    }

    override fun setKnowLedgeModel(model: KnowLedgeModel?) {
    }

    override fun setMessageSenderType(view: TextView?, msg: IPBMsgModel?) {
    }

    override fun getMsgColor(user: IPBUserModel?): Int {
        // Transparent, so any inherited rendering that colors text with this value draws it
        // invisibly.
        return ContextCompat.getColor(context, R.color.transparent)
    }

    override fun notifyDataChanged() {
    }

    override fun notifyItemInserted(position: Int) {
    }

    override fun setBindViewHolder(holder: RecyclerView.ViewHolder?, msg: IPBMsgModel?) {
    }

    override fun getSpanText(msg: IPBMsgModel?): SpannableStringBuilder {
        return SpannableStringBuilder()
    }

    override fun getPartnerType(): LPConstants.PartnerType {
        // Fixed to GT for every subclass, whatever the session.
        return LPConstants.PartnerType.GT
    }

    override fun setQuickStats(model: PBQuickStatsUpdateModel?) {
    }
}
