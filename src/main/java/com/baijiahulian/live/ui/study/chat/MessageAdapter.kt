/*
 * Turns a list of live-chat message models into RecyclerView rows, picking one of four row layouts
 * from each message's type and filling it with a sender badge, coloured sender-and-content text,
 * an emoji or image, and an optional personality label. getItemViewType maps the message type to a
 * view-type constant. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it through getSpanText, getMsgType, getMsgTypeBg and the colour helpers. The presenter passed to
 * setPresenter may be null; it supplies the client type that picks the styling, the current user
 * and the large-image action. setMessageList stores the caller's list by reference and does not
 * notify the adapter.
 */
package com.baijiahulian.live.ui.study.chat

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.chat.holder.EmojiViewHolder
import com.baijiahulian.live.ui.study.chat.holder.ImageViewHolder
import com.baijiahulian.live.ui.study.chat.holder.NotificationHolder
import com.baijiahulian.live.ui.study.chat.holder.TextViewHolder
import com.baijiahulian.live.ui.utils.DisplayUtils
import com.baijiahulian.live.ui.utils.SkinAnalysisEngine
import com.valravia.android.zenberix.common.discuss.utils.FontAnalysisEngine
import com.valravia.android.zenberix_basesdk.util.ImageLoader
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager
import com.squareup.picasso.Picasso
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.imodels.IMessageModel

/**
 * 非公法类
 */
@Suppress("UNCHECKED_CAST")
internal class MessageAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setPresenter is called. Most reads use safe calls, so a null presenter skips
     * client-type styling and the current-user check, but the image click handler dereferences it
     * with !!, so image rows need it set before a click.
     */
    private var presenter: ChatContract.Presenter? = null
    /**
     * Starts empty and is replaced whole by setMessageList; positions index straight into it.
     */
    private var messageModelList: List<IMessageModel> = ArrayList()
    /**
     * Reset to 0 at the start of every getSpanText call, then set to the pixel width of the label
     * placeholder, so it only reflects the most recently built text.
     */
    private var chatExtensionSize: Int = 0
    /**
     * Emoji and EmojiWithName share the emoji row, and any message type not listed here falls back
     * to the text row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (messageModelList[position].messageType) {
            LPConstants.MessageType.Text -> MESSAGE_TYPE_TEXT

            LPConstants.MessageType.Emoji, LPConstants.MessageType.EmojiWithName -> MESSAGE_TYPE_EMOJI

            LPConstants.MessageType.Image -> MESSAGE_TYPE_IMAGE

            LPConstants.MessageType.Notification -> MESSAGE_TYPE_NOTIFICATION
            else -> MESSAGE_TYPE_TEXT
        }
    }

    /**
     * viewType values come from getItemViewType. Each layout is inflated with attachToRoot false
     * because RecyclerView attaches the row itself, and unknown values get the text layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            MESSAGE_TYPE_TEXT -> {
                val textView = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_text_z, parent, false)
                return TextViewHolder(textView)
            }
            MESSAGE_TYPE_EMOJI -> {
                val emojiView = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_emoji_z, parent, false)
                return EmojiViewHolder(emojiView)
            }
            MESSAGE_TYPE_IMAGE -> {
                val imageView = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_image_z, parent, false)
                return ImageViewHolder(imageView)
            }
            MESSAGE_TYPE_NOTIFICATION -> {
                val notificationView = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_notificatoin, parent, false)
                return NotificationHolder(notificationView)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_text_z, parent, false)
                return TextViewHolder(view)
            }
        }
    }

    /**
     * Holders are recycled, so each branch sets every badge, hint and label visibility on every
     * bind; otherwise a row would keep the previous message's state.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messageModelList[position]
        if (holder is TextViewHolder) {
            if (message.from != null && message.from.type == LPConstants.LPUserType.Teacher
                    || message.from.type == LPConstants.LPUserType.Assistant) {
                holder.messageFromType.visibility = View.VISIBLE
                holder.messageFromType.text = getMsgType(message.from.type)
                holder.messageFromType.setBackgroundDrawable(getMsgTypeBg(message.from.type))
            } else {
                holder.messageFromType.visibility = View.GONE
            }
            // Colour and size are applied whether or not the badge is visible.
            holder.messageFromType.setTextColor(getMsgSenderColor(message))
            holder.messageFromType.textSize = 12f
            holder.textView.text = getSpanText(message)
            FontAnalysisEngine.setChatFontWithView(context, holder.messageFromType)
            FontAnalysisEngine.setChatFontWithView(context, holder.textView)
            // Only teacher and assistant text gets web and email links; for any other sender the
            // auto-link mask is cleared.
            if (message.from != null && message.from.type == LPConstants.LPUserType.Teacher) {
                Linkify.addLinks(holder.textView, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
            } else if (message.from != null && message.from.type == LPConstants.LPUserType.Assistant) {
                Linkify.addLinks(holder.textView, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
            } else {
                holder.textView.autoLinkMask = 0
            }
            // Both hint views are hidden on every bind.
            holder.hitTv.visibility = View.GONE
            holder.hitTvAfter.visibility = View.GONE
            // The label shows only when the extension, its user and a non-empty labelUrl all
            // exist. getSpanText reserves a 47dp blank image at the start of the text under a
            // matching condition.
            if (message.chatExtension != null) {
                if (message.chatExtension.user != null) {
                    val labelUrl = message.chatExtension.user.labelUrl
                    if (labelUrl != "") {
                        holder.personalityLabel.visibility = View.VISIBLE
                        Picasso.with(context).load(labelUrl).into(holder.personalityLabel)
                    } else {
                        holder.personalityLabel.visibility = View.GONE
                    }
                } else {
                    holder.personalityLabel.visibility = View.GONE
                }
            } else {
                holder.personalityLabel.visibility = View.GONE
            }
        } else if (holder is NotificationHolder) {
            // Notification rows only get their text and font; they have no badge, label or image.
            holder.tvMsg.text = getSpanText(message)
            FontAnalysisEngine.setChatFontWithView(context, holder.tvMsg)
        } else if (holder is EmojiViewHolder) {
            if (message.from != null && message.from.type == LPConstants.LPUserType.Teacher
                    || message.from.type == LPConstants.LPUserType.Assistant) {
                holder.tvMessageFromType.visibility = View.VISIBLE
                holder.tvMessageFromType.text = getMsgType(message.from.type)
                holder.tvMessageFromType.setBackgroundDrawable(getMsgTypeBg(message.from.type))
            } else {
                holder.tvMessageFromType.visibility = View.GONE
            }
            holder.tvMessageFromType.setTextColor(getMsgSenderColor(message))
            holder.tvMessageFromType.textSize = 12f
            holder.tvName.text = getSpanText(message)
            FontAnalysisEngine.setChatFontWithView(context, holder.tvMessageFromType)
            FontAnalysisEngine.setChatFontWithView(context, holder.tvName)
            // Cleared before loading so a recycled row never shows the previous emoji while
            // loading, or when the URL is empty or has another extension.
            holder.ivEmoji.setImageDrawable(null)
            // Only URLs ending in .gif or .png are loaded, both into a 50dp square; any other
            // suffix leaves the image empty.
            if (!TextUtils.isEmpty(message.url)) {
                if (message.url.endsWith(".gif")) {
                    ImageLoader.loadImageAsGif(context, message.url, DisplayUtils.dip2px(context, 50f), DisplayUtils.dip2px(context, 50f), holder.ivEmoji)
                } else if (message.url.endsWith(".png")) {
                    ImageLoader.loadImageWithSize(context, message.url, DisplayUtils.dip2px(context, 50f), DisplayUtils.dip2px(context, 50f), holder.ivEmoji)
                }
            }
            holder.tvHit.visibility = View.GONE
            holder.hitTvAfter.visibility = View.GONE
            if (message.chatExtension != null) {
                if (message.chatExtension.user != null) {
                    val labelUrl = message.chatExtension.user.labelUrl
                    if (labelUrl != "") {
                        holder.personalityLabel.visibility = View.VISIBLE
                        Picasso.with(context).load(labelUrl).into(holder.personalityLabel)
                    } else {
                        holder.personalityLabel.visibility = View.GONE
                    }
                } else {
                    holder.personalityLabel.visibility = View.GONE
                }
            } else {
                holder.personalityLabel.visibility = View.GONE
            }
        } else if (holder is ImageViewHolder) {
            // The old listener is removed first; the new one is attached further down once the
            // text is bound.
            holder.rlClick.setOnClickListener(null)
            if (message.from != null && message.from.type == LPConstants.LPUserType.Teacher
                    || message.from.type == LPConstants.LPUserType.Assistant) {
                holder.tvMessageType.visibility = View.VISIBLE
                holder.tvMessageType.text = getMsgType(message.from.type)
                holder.tvMessageType.setBackgroundDrawable(getMsgTypeBg(message.from.type))
            } else {
                holder.tvMessageType.visibility = View.GONE
            }
            // Badge colour and size are set only for the Gaotu client type; other client types
            // keep the layout's defaults.
            if (presenter?.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
                holder.tvMessageType.setTextColor(getMsgSenderColor(message))
                holder.tvMessageType.textSize = 12f
            }
            holder.tvName.text = getSpanText(message)
            // getMsgColor ignores its argument, so every sender type gets the same skin-resolved
            // name colour.
            holder.tvName.setTextColor(getMsgColor(message.from.type))
            FontAnalysisEngine.setChatFontWithView(context, holder.tvMessageType)
            FontAnalysisEngine.setChatFontWithView(context, holder.tvName)
            // The lambda captures this message, and a click opens the large picture only when its
            // URL is non-empty.
            holder.rlClick.setOnClickListener {
                if (!TextUtils.isEmpty(message.url)) {
                    presenter!!.showBigPic(message.url)
                }
            }
            holder.tvHit.visibility = View.GONE
            holder.hitTvAfter.visibility = View.GONE
            if (message.chatExtension != null) {
                if (message.chatExtension.user != null) {
                    val labelUrl = message.chatExtension.user.labelUrl
                    if (labelUrl != "") {
                        holder.personalityLabel.visibility = View.VISIBLE
                        Picasso.with(context).load(labelUrl).into(holder.personalityLabel)
                    } else {
                        holder.personalityLabel.visibility = View.GONE
                    }
                } else {
                    holder.personalityLabel.visibility = View.GONE
                }
            } else {
                holder.personalityLabel.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return messageModelList.size
    }

    /**
     * Returns the same list instance the adapter reads, not a copy.
     */
    fun getMessageModelList(): List<IMessageModel> {
        return messageModelList
    }

    /**
     * For Gsx, assistants get an orange rounded background and every other type a blue one. For
     * Gaotu, any other client type or a null presenter, it returns null, so the badge has no
     * background.
     */
    private fun getMsgTypeBg(type: LPConstants.LPUserType): Drawable? {
        var msgBg: Drawable? = null
        if (presenter?.getClientType() == LiveSDKWithUI.LPClientType.Gsx) {
            if (type == LPConstants.LPUserType.Assistant) {
                msgBg = ContextCompat.getDrawable(context, R.drawable.shape_bg_corners_5dp_color_orange)
            } else {
                msgBg = ContextCompat.getDrawable(context, R.drawable.shape_bg_corners_5dp_color_blue_200)
            }
        } else if (presenter?.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
            if (null != msgBg) msgBg = null
        }
        return msgBg
    }

    /**
     * Every type except Assistant gets the teacher label; callers only ask for teacher or
     * assistant senders.
     */
    private fun getMsgType(type: LPConstants.LPUserType): String {
        return if (type == LPConstants.LPUserType.Assistant) {
            context.getString(R.string.live_chat_Assistant)
        } else context.getString(R.string.live_chat_teacher)
    }

    /**
     * The notification check comes first, so notifications get the notification colour whatever
     * the sender. from.type is read before that check, so from must be non-null for every message.
     * Teacher and assistant colours come from a skin tag with live_orange_270 as the fallback.
     */
    private fun getMsgSenderColor(messageModel: IMessageModel): Int {
        val type = messageModel.from.type
        return when {
            messageModel.messageType == LPConstants.MessageType.Notification -> {
                SkinManager.getInstance().getColor(R.color.live_sk_msg_notification_color)
            }
            type == LPConstants.LPUserType.Assistant || type == LPConstants.LPUserType.Teacher -> {
                ContextCompat.getColor(context, SkinAnalysisEngine.getResourceId(context.getString(R.string.tag_live_message_font_sender_color_tea), R.color.live_orange_270))
            }
            else -> SkinManager.getInstance().getColor(R.color.live_sk_msg_sender_color)
        }
    }

    /**
     * 消息内容字体颜色常量
     */
    private val msgContentColor: Int
        get() = ContextCompat.getColor(context, R.color.live_gray_800)

    /**
     * The colour id is resolved from a skin tag and falls back to live_gray_800; userType does not
     * affect the result.
     */
    fun getMsgColor(userType: LPConstants.LPUserType): Int {
        val colorId = SkinAnalysisEngine.getResourceId(R.string.tag_live_message_font_color, R.color.live_gray_800)
        return ContextCompat.getColor(context, colorId)
    }

    /**
     * Builds the row's text as optional indent, then sender name, then ": ", then the flattened
     * content, with separate colour spans for the sender part and the content part, plus an
     * optional leading 47dp placeholder image.
     */
    fun getSpanText(messageModel: IMessageModel): SpannableStringBuilder {
        chatExtensionSize = 0
        var senderName = messageModel.from.name
        // Names of 9 or more characters are cut to their first 8 plus three dots. A 12-character
        // name becomes 11 characters, and names of 8 or fewer are left unchanged.
        if (senderName.length >= 9) {
            senderName = senderName.substring(0, 8) + "···"
        }
        // A message from the current user, matched by number, shows a fixed label instead of the
        // name. This runs after truncation, so that label is never shortened.
        if (presenter?.getCurrentUser() != null) {
            if (messageModel.from.number == presenter?.getCurrentUser()?.number)
                senderName = "我"
        }
        // senderHour is the count of leading indent characters and also the start offset of the
        // sender span. It is 4 for teacher or assistant senders and 0 otherwise; the value 1 for
        // notifications is never used, because their branch adds no indent.
        var senderHour = 0
        if (messageModel.messageType == LPConstants.MessageType.Notification)
            senderHour = 1
        else if (messageModel.from.type == LPConstants.LPUserType.Teacher ||
                messageModel.from.type == LPConstants.LPUserType.Assistant) {
            senderHour = 4
        }
        var msgStr = ""
        val content = messageModel.content
        // Content wrapped in square brackets, like Emoji-type content, leaves msgStr empty, so
        // only the sender part is shown.
        if (content.startsWith("[") && content.endsWith("]")) {
        } else if (messageModel.messageType != LPConstants.MessageType.Emoji) {
            // Carriage returns and newlines are removed rather than replaced with spaces, so
            // "a\r\nb" becomes "ab".
            msgStr = messageModel.content.replace("\r".toRegex(), "")
            msgStr = msgStr.replace("\n".toRegex(), "")
        }
        val sb: SpannableStringBuilder
        if (messageModel.messageType == LPConstants.MessageType.Notification) {
            // Notifications use a fixed prefix plus the content, and the whole string takes the
            // notification colour.
            sb = SpannableStringBuilder(context.getString(R.string.live_chat_notification).toString() + msgStr)
            val colorSenderSpan = ForegroundColorSpan(getMsgSenderColor(messageModel))
            sb.setSpan(colorSenderSpan, 0, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } else if (messageModel.from.type == LPConstants.LPUserType.Student) {
            // Students get no indent. The sender span covers the name and colon (length + 1): for
            // "Tom: hi" that is 0..4 for "Tom:" and 4..7 for " hi".
            sb = SpannableStringBuilder("$senderName: $msgStr")
            // 设置颜色
            val colorSenderSpan = ForegroundColorSpan(getMsgSenderColor(messageModel))
            sb.setSpan(colorSenderSpan, 0, senderName.length + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val colorContentSpan = ForegroundColorSpan(msgContentColor)
            sb.setSpan(colorContentSpan, senderName.length + 1, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            // This branch covers every non-student sender. For Gaotu the name is blanked, leaving
            // just ": ". With senderHour 4 and name "Ann", the text is four full-width spaces plus
            // "Ann: hi", the sender span is 4..9 and the content span is 9..11.
            if (presenter?.getClientType() == LiveSDKWithUI.LPClientType.Gaotu)
                senderName = ""
            sb = SpannableStringBuilder(getIndent(senderHour) + senderName + ": " + msgStr)
            // 设置颜色
            val colorSenderSpan = ForegroundColorSpan(getMsgSenderColor(messageModel))
            sb.setSpan(colorSenderSpan, senderHour, senderHour + senderName.length + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val colorContentSpan = ForegroundColorSpan(msgContentColor)
            sb.setSpan(colorContentSpan, senderHour + senderName.length + 2, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // Uses TextUtils.isEmpty, so both a null and an empty labelUrl skip the placeholder.
        if (messageModel.chatExtension != null && messageModel.chatExtension.user != null
                && !TextUtils.isEmpty(messageModel.chatExtension.user.labelUrl)) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.item_empty_bg)
            //这里设置图片的大小
            if (drawable != null) {
                // A single space is inserted at index 0, shifting all existing spans by one, and
                // an ImageSpan covers it. The drawable's bounds make it 47dp wide and zero high,
                // so it takes horizontal room but draws nothing visible.
                sb.insert(0, " ")
                drawable.setBounds(0, 0, DisplayUtils.dip2px(context, 47f), 0)
                sb.setSpan(ImageSpan(drawable), 0, 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // Since the field was reset at the top, it ends as either 0 or the pixel value of
                // 47dp.
                chatExtensionSize += DisplayUtils.dip2px(context, 47f)
            }
        }
        return sb
    }

    /**
     * Returns length full-width spaces. For 4 that is four of them; 0 or a negative length gives
     * an empty string.
     */
    private fun getIndent(length: Int): String {
        val sb = StringBuilder("")
        for (i in 0 until length)
            sb.append("　")
        return sb.toString()
    }

    /**
     * A change takes effect only on the next bind; rows already bound keep their earlier styling.
     */
    fun setPresenter(presenter: ChatContract.Presenter?) {
        this.presenter = presenter
    }

    /**
     * The list is stored without notifying, so the caller must trigger a notify call for the
     * RecyclerView to redraw.
     */
    fun setMessageList(messageList: List<IMessageModel>) {
        messageModelList = messageList
    }

    companion object {

        /**
         * Distinct values returned by getItemViewType and switched on in onCreateViewHolder; the
         * text value is also the fallback for unknown types.
         */
        private const val MESSAGE_TYPE_TEXT = 0
        private const val MESSAGE_TYPE_EMOJI = 1
        private const val MESSAGE_TYPE_IMAGE = 2
        private const val MESSAGE_TYPE_NOTIFICATION = 3
    }

}
