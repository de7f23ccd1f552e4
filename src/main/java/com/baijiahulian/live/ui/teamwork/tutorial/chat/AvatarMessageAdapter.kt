/*
 * Renders a chat message list in a RecyclerView, mapping each message's type to one of four
 * holders and layouts. Every bind sets the holder's text from getSpanText, which builds a single
 * "name: content" line. The sender name's color depends on user type and on whether the sender is
 * the current user, and the content is bold. Text, emoji and image rows also show or hide a
 * personality label image loaded with Picasso, and text messages with a label get a blank 40dp
 * prefix in their span. The list comes from initMessageList and is read by position, and the
 * presenter from setPresenter supplies the current user id and handles image taps.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.chat

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.tutorial.chat.holder.EmojiViewHolder
import com.baijiahulian.live.ui.teamwork.tutorial.chat.holder.ImageViewHolder
import com.baijiahulian.live.ui.teamwork.tutorial.chat.holder.NotificationHolder
import com.baijiahulian.live.ui.teamwork.tutorial.chat.holder.TextViewHolder
import com.baijiahulian.live.ui.utils.DisplayUtils
import com.valravia.android.zenberix_basesdk.util.ImageLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.squareup.picasso.Picasso
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.imodels.IMessageModel

/**
 * The constructor context is kept and used for every string, color, drawable and image load,
 * instead of the parent view's context.
 */
class AvatarMessageAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mContext: Context = context

    /**
     * Name and color lookups read this with a safe call, so when it is null no student is treated
     * as the current user; image taps dereference it with !!, so it must be set before an image
     * row is clicked.
     */
    private var presenter: AvatarChatContract.Presenter? = null
    /**
     * Holds the caller's list reference as given by initMessageList; position, count and view type
     * are all read from it.
     */
    private var messageModelList: List<IMessageModel> = mutableListOf()
    private var filterMessageModelList: List<IMessageModel> = mutableListOf()

    /**
     * Emoji and EmojiWithName share one holder, and any type not listed falls back to the text
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (messageModelList[position].messageType) {
            LPConstants.MessageType.Text -> MESSAGE_TYPE_TEXT
            LPConstants.MessageType.Emoji, LPConstants.MessageType.EmojiWithName -> MESSAGE_TYPE_EMOJI
            LPConstants.MessageType.Notification -> MESSAGE_TYPE_NOTIFICATION
            LPConstants.MessageType.Image -> MESSAGE_TYPE_IMAGE
            else -> MESSAGE_TYPE_TEXT
        }
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the item view itself;
     * unknown view types get the text layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            MESSAGE_TYPE_EMOJI -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_chat_emoji, parent, false)
                return EmojiViewHolder(view)
            }
            MESSAGE_TYPE_IMAGE -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_chat_image, parent, false)
                return ImageViewHolder(view)
            }
            MESSAGE_TYPE_NOTIFICATION -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_chat_notification, parent, false)
                return NotificationHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_chat_text, parent, false)
                return TextViewHolder(view)
            }
        }
    }

    /**
     * Holders are recycled, so each branch resets every view it touches; the message is fetched by
     * position from the same list used for the count.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messageModelList[position]
        when (holder) {
            is TextViewHolder -> {
                holder.messageContent.text = getSpanText(message)
                // Only teacher and assistant messages get clickable web and email links; for
                // everyone else the auto-link mask is cleared.
                if (message.from != null && message.from.type == LPConstants.LPUserType.Teacher) {
                    Linkify.addLinks(holder.messageContent, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
                } else if (message.from != null && message.from.type == LPConstants.LPUserType.Assistant) {
                    Linkify.addLinks(holder.messageContent, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
                } else {
                    holder.messageContent.autoLinkMask = 0
                }
                // The label is shown only when the extension user has a labelUrl that is not the
                // empty string; both other paths hide it so a recycled row drops the previous
                // label.
                if (message.chatExtension != null && message.chatExtension.user != null) {
                    val labelUrl = message.chatExtension.user.labelUrl
                    if (labelUrl != "") {
                        holder.personalityLabel.visibility = View.VISIBLE
                        Picasso.with(mContext).load(labelUrl).into(holder.personalityLabel)
                    } else {
                        holder.personalityLabel.visibility = View.GONE
                    }
                } else {
                    holder.personalityLabel.visibility = View.GONE
                }
            }
            is NotificationHolder -> {
                holder.messageContent.text = getSpanText(message)
            }
            is EmojiViewHolder -> {
                holder.messageContent.text = getSpanText(message)
                // Clearing first stops a recycled row from showing the old emoji while the new one
                // loads, and it leaves the view empty when the URL ends in neither .gif nor .png.
                holder.emoji.setImageDrawable(null)
                if (!TextUtils.isEmpty(message.url)) {
                    if (message.url.endsWith(".gif")) {
                        // Both width and height are 34dp converted to pixels; URLs ending in .gif
                        // go to the GIF loader and those ending in .png go to the sized static
                        // loader.
                        ImageLoader.loadImageAsGif(mContext, message.url, DisplayUtils.dip2px(mContext, 34f), DisplayUtils.dip2px(mContext, 34f), holder.emoji)
                    } else if (message.url.endsWith(".png")) {
                        ImageLoader.loadImageWithSize(mContext, message.url, DisplayUtils.dip2px(mContext, 34f), DisplayUtils.dip2px(mContext, 34f), holder.emoji)
                    }
                }

                if (message.chatExtension != null && message.chatExtension.user != null) {
                    val labelUrl = message.chatExtension.user.labelUrl
                    if (labelUrl != "") {
                        holder.personalityLabel.visibility = View.VISIBLE
                        Picasso.with(mContext).load(labelUrl).into(holder.personalityLabel)
                    } else {
                        holder.personalityLabel.visibility = View.GONE
                    }
                } else {
                    holder.personalityLabel.visibility = View.GONE
                }
            }
            is ImageViewHolder -> {
                // A new listener is set on every bind, replacing the old one, so a tap always uses
                // the message bound at this position; empty URLs are ignored.
                holder.image.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!TextUtils.isEmpty(message.url)) {
                            presenter!!.showBigPic(message.url)
                        }
                    }
                })
                // applied to the request below
                val options = RequestOptions().transform(
                        MultiTransformation(
                                RoundedCorners(
                                        DisplayUtils.dip2px(mContext, 2f)
                                )
                        )
                )
                // Loads the picture with 2dp rounded corners into the recycled image view.
                Glide.with(mContext)
                        .load(message.url)
                        .apply(options)
                        .into(holder.image)


                holder.messageContent.text = getSpanText(message)

                if (message.chatExtension != null && message.chatExtension.user != null) {
                    val labelUrl = message.chatExtension.user.labelUrl
                    if (labelUrl != "") {
                        holder.personalityLabel.visibility = View.VISIBLE
                        Picasso.with(mContext).load(labelUrl).into(holder.personalityLabel)
                    } else {
                        holder.personalityLabel.visibility = View.GONE
                    }
                } else {
                    holder.personalityLabel.visibility = View.GONE
                }
            }

        }
    }

    override fun getItemCount(): Int {
        return messageModelList.size
    }

    /**
     * Returns the same list reference that the adapter reads, not a copy.
     */
    fun getMessageModelList(): List<IMessageModel> {
        return messageModelList
    }

    //获取消息发送者名称
    private fun getMsgSenderName(messageModel: IMessageModel): String {
        // Notification is checked before the sender type is read, so the notification label is
        // returned without looking at the sender.
        if (messageModel.messageType == LPConstants.MessageType.Notification) {
            return mContext.getString(R.string.live_avatar_chat_notification)
        } else if (messageModel.from.type == LPConstants.LPUserType.Assistant) {
            return mContext.getString(R.string.live_avatar_chat_Assistant)
        } else if (messageModel.from.type == LPConstants.LPUserType.Teacher) {
            return mContext.getString(R.string.live_avatar_chat_teacher)
        } else if (messageModel.from.type == LPConstants.LPUserType.Student) {
            // The current user sees the fixed student string; other students with names of nine or
            // more characters are cut to eight plus "···", e.g. "abcdefghij" becomes
            // "abcdefgh···", and a name of eight characters is kept whole.
            return if (messageModel.from.number == presenter?.currentUserId) {
                mContext.getString(R.string.live_avatar_chat_student)
            } else if (messageModel.from.name.length >= 9) {
                messageModel.from.name.substring(0, 8) + "···"
            } else {
                messageModel.from.name
            }
        }
        // Any other user type gets an empty name, so the line starts with ": ".
        return ""
    }

    //根据成员类型获取名称颜色
    private fun getMsgSenderColor(messageModel: IMessageModel): Int {
        // Notification is tested first, and the assistant and teacher types share one color.
        val type = messageModel.from?.type
        return when {
            messageModel.messageType == LPConstants.MessageType.Notification -> {
                ContextCompat.getColor(mContext, R.color.avatar_live_chat_notification)
            }
            type == LPConstants.LPUserType.Assistant -> {
                ContextCompat.getColor(mContext, R.color.avatar_live_chat_teacher)
            }
            type == LPConstants.LPUserType.Teacher -> {
                ContextCompat.getColor(mContext, R.color.avatar_live_chat_teacher)
            }
            type == LPConstants.LPUserType.Student -> {
                if (presenter?.currentUserId == messageModel.from.number) {
                    ContextCompat.getColor(mContext, R.color.avatar_live_chat_self)
                } else {
                    ContextCompat.getColor(mContext, R.color.avatar_live_chat_other)
                }
            }
            else -> {
                // A color int of 0 is fully transparent, so for other user types the name part is
                // not visible.
                0
            }
        }
    }

    private fun getMsgContentColor(): Int {
        return ContextCompat.getColor(mContext, R.color.avatar_live_chat_content_color)
    }

    //获取Spanable文本
    private fun getSpanText(messageModel: IMessageModel): SpannableStringBuilder {
        val senderName = getMsgSenderName(messageModel)
        // Content that is wrapped in square brackets, or any Emoji message, is shown as empty;
        // otherwise carriage returns and newlines are removed so the content stays on one line.
        val messageContent = if ((messageModel.content.startsWith("[") && messageModel.content.endsWith("]")) || messageModel.messageType == LPConstants.MessageType.Emoji) "" else messageModel.content.replace("\r".toRegex(), "").replace("\n".toRegex(), "")
        val spanString = SpannableStringBuilder("$senderName: $messageContent")
        val span = ForegroundColorSpan(getMsgSenderColor(messageModel))
        // For a sender "Teacher" (7 characters) and content "hi", the text is "Teacher: hi"; this
        // span covers 0 to 8 ("Teacher:"), and the content spans start at 8, so they include the
        // space.
        spanString.setSpan(span, 0, senderName.length + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


        // With empty content only the name and colon are colored, and the trailing space keeps the
        // default style.
        if ("" != messageContent) {
            val span2 = ForegroundColorSpan(getMsgContentColor())
            spanString.setSpan(span2, senderName.length + 1, spanString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanString.setSpan(StyleSpan(Typeface.BOLD), senderName.length + 1, spanString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        }

        // Runs after the color spans are set; inserting at index 0 shifts their offsets right by
        // one, and because the name span is inclusive at its start, the new character falls inside
        // it.
        setLabelDrawable(messageModel, spanString)

        return spanString

    }

    private fun setLabelDrawable(messageModel: IMessageModel, span: SpannableStringBuilder) {
        if (messageModel.chatExtension != null && messageModel.chatExtension.user != null) {
            val labelUrl = messageModel.chatExtension.user.labelUrl
            // No prefix is added when the label URL is null or empty.
            if (labelUrl != null && labelUrl != "") {

                when (messageModel.messageType) {
                    // Only Text messages get the prefix; every other type leaves the span
                    // unchanged.
                    LPConstants.MessageType.Text,
                    -> {
                        val emptyDrawable = ContextCompat.getDrawable(mContext, R.drawable.item_empty_bg)
                        if (emptyDrawable != null) {
                            // A drawable 40dp wide and 1px tall reserves a horizontal blank at the
                            // start of the line without adding line height.
                            emptyDrawable.bounds = Rect(0, 0, DisplayUtils.dip2px(mContext, 40f), 1)
                            span.insert(0, " ")
                            val span1 = ImageSpan(emptyDrawable)
                            // The ImageSpan replaces the inserted space, so the text is one
                            // character longer but shows the blank drawable in that place.
                            span.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                    else -> {
                    }
                }

            }
        }


    }

    fun setPresenter(presenter: AvatarChatContract.Presenter?) {
        this.presenter = presenter
    }

    /**
     * Replaces the list reference only and sends no change notification.
     */
    fun initMessageList(messageList: List<IMessageModel>) {
        messageModelList = messageList
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder; 0, text, is
         * also the fallback.
         */
        private const val MESSAGE_TYPE_TEXT = 0
        private const val MESSAGE_TYPE_EMOJI = 1
        private const val MESSAGE_TYPE_IMAGE = 2
        private const val MESSAGE_TYPE_NOTIFICATION = 3
    }
}
