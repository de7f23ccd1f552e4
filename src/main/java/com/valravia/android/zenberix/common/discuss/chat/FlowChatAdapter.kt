/*
 * Base RecyclerView adapter for chat rows that builds styled text for each message: a name prefix,
 * the message body, label images and highlighted mentions of the current user. Subclasses supply
 * the message list and call onBindViewHolderProxy for each model. Per-message facts come through
 * mDispenseHelper and room or user facts come through mChatViewModel, so both should be set before
 * binding. getSpanText builds the base text and setContentStyle applies it and starts label
 * downloads, which later rebuild the text through getLabelSpan and getAtSpanText. cacheDrawableMap
 * is shared by all rows, so once a label URL is cached, later rows draw it straight from the
 * cache.
 */
package com.valravia.android.zenberix.common.discuss.chat

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.WeakHashMap

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.live.ui.flow.utils.ext.getDp
import com.valravia.android.zenberix.common.discuss.chat.holder.DenyMessageHolder
import com.valravia.android.zenberix.common.discuss.chat.holder.EmojiViewHolder
import com.valravia.android.zenberix.common.discuss.chat.holder.EmptyHolder
import com.valravia.android.zenberix.common.discuss.chat.holder.NotificationHolder
import com.valravia.android.zenberix.common.discuss.chat.holder.TextViewHolder
import com.zenberix.playback.chat.span.CenterImageSpan
import com.valravia.android.zenberix.common.discuss.chat.span.ClickableMovementMethod
import com.valravia.android.zenberix.common.discuss.chat.span.LabelType
import com.valravia.android.zenberix.common.discuss.chat.span.PlaceHolderImageSpan
import com.valravia.android.zenberix.common.discuss.listener.IDispenseHelper
import com.valravia.android.zenberix.common.discuss.utils.FontAnalysisEngine
import com.valravia.android.zenberix.common.discuss.utils.ImageHelper
import com.valravia.android.zenberix.common.menu.eye.FlowHelper
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.util.ImageLoader

/**
 * The type parameter T is only used by the list setters and the view model, while binding works on
 * untyped models that are passed through to mDispenseHelper.
 */
abstract class FlowChatAdapter<T>(val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mChatViewModel: IChatViewModel<T>? = null
    var mDispenseHelper: IDispenseHelper? = null
    var mGestureDetector: GestureDetector? = null
    var mOnTipsClickListener: ((str: String?) -> Unit)? = null
    @Volatile
    var cacheDrawableMap = HashMap<String, Drawable>()
    /**
     * Usable width for the mention line-break measurement in getAtSpanText. It starts at the
     * screen width until setParentWidth supplies the real value.
     */
    private var mParentWidth = FlowHelper.getScreenWidth(mContext)
    /**
     * Records the model each TextView was last bound to. Asynchronous label callbacks compare
     * against it, so a recycled view is not updated with a label that belongs to an earlier
     * message. Weak keys let views that are no longer used be collected.
     */
    private val mBoundModels = WeakHashMap<TextView, Any>()
    /**
     * Returns false for DOWN and for an UP that no span handled, so the TextView and the gesture
     * detector still see them. Every other event, including an UP a span consumed, returns true
     * and is swallowed.
     */
    val mTVTouchListener = View.OnTouchListener { view, event ->
        // let clickable spans handle the touch first, the gesture detector only gets unhandled ups
        var isSpanClicked = false
        if (view is TextView && view.movementMethod != null && view.movementMethod is ClickableMovementMethod) {
            val text = view.text
            if (text is SpannableString) {
                isSpanClicked = view.movementMethod.onTouchEvent(view, SpannableString.valueOf(text), event)
            }
        }
        when {
            event.action == MotionEvent.ACTION_DOWN -> {
                mGestureDetector?.onTouchEvent(event)
                false
            }
            event.action == MotionEvent.ACTION_UP && !isSpanClicked -> {
                mGestureDetector?.onTouchEvent(event)
                false
            }
            else -> true
        }
    }
    /**
     * Both list setters default to no-ops. A subclass overrides whichever one its mode uses.
     */
    open fun setLiveMessageList(messages: List<T?>?) {}
    open fun setPlaybackMessageList(messages: MutableList<T>?) {}

    /**
     * Builds a run of full-width spaces used as an invisible prefix. For example, a length of 4
     * gives four such characters.
     */
    fun getSpanPart(length: Int): String {
        val sb = StringBuilder("")
        for (i in 0 until length) {
            sb.append("　")
        }
        return sb.toString()
    }

    /**
     * Falls back to the teacher string whenever the helper is null or does not report an
     * assistant.
     */
    fun getTeacherOrAssistantMsg(mode: Any): String {
        return if (mDispenseHelper?.isAssistant(mode) == true) getFlowString(R.string.flow_chat_role_Assistant) else getFlowString(R.string.flow_chat_role_teacher)
    }

    private fun isMySelf(model: Any): Boolean {
        return mChatViewModel?.getCurrentUserNumber().equals(mDispenseHelper?.getChatNumber(model))
    }

    private fun getFlowString(resId: Int): String {
        return mContext.getString(resId)
    }

    fun getFlowColor(resId: Int): Int {
        return ContextCompat.getColor(mContext, resId)
    }

    fun getFlowDrawable(resId: Int): Drawable? {
        return ContextCompat.getDrawable(mContext, resId)
    }

    /**
     * Teacher and assistant messages get one color for both the name and the body. Everyone else
     * gets a grey name and a lighter body color.
     */
    fun getMsgColor(model: Any, textType: ChatTextType): Int {
        return when {
            mDispenseHelper?.isTeacherOrAssistant(model) == true -> getFlowColor(R.color.flow_ff5200)
            else -> when(textType) {
                ChatTextType.FROM -> getFlowColor(R.color.color_FF999999)
                ChatTextType.CONTENT -> getFlowColor(R.color.flow_ffd5d7d8)
            }
        }
    }

    fun setIDispenseHelper(dispenseHelper: IDispenseHelper) {
        mDispenseHelper = dispenseHelper
    }

    fun setGestureDetector(gestureDetector: GestureDetector) {
        mGestureDetector = gestureDetector
    }

    fun setOnTipsClickListener(listener: ((str: String?) -> Unit)?) {
        mOnTipsClickListener = listener
    }

    /**
     * A width of 0 or -1 is not used as a measurement; it falls back to the screen width instead.
     */
    fun setParentWidth(parentWidth: Int) {
        mParentWidth = if (parentWidth == 0 || parentWidth == -1) FlowHelper.getScreenWidth(mContext) else parentWidth
    }

    companion object {
        const val MESSAGE_TYPE_TEXT = 0
        const val MESSAGE_TYPE_EMOJI = 1
        const val MESSAGE_TYPE_IMAGE = 2
        const val MESSAGE_TYPE_NOTIFICATION = 3 //系统提示
        const val MESSAGE_TYPE_DENY = 4
        const val MESSAGE_TYPE_CLAZZ_ROOM_TIP = 5
        const val MESSAGE_TYPE_OTHER = 6
    }

    /**
     * Only the text, emoji, notification and deny types get real layouts. Image, classroom tip,
     * other and any unknown type get an empty placeholder view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MESSAGE_TYPE_TEXT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_recycle_item_chat_text, parent, false)
                TextViewHolder(view)
            }
            MESSAGE_TYPE_EMOJI -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_recycle_item_chat_emoji, parent, false)
                EmojiViewHolder(view)
            }
            MESSAGE_TYPE_NOTIFICATION -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_recycle_item_chat_notification, parent, false)
                NotificationHolder(view)
            }
            MESSAGE_TYPE_DENY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_recycle_item_chat_deny, parent, false)
                DenyMessageHolder(view)
            }
            else -> {
                EmptyHolder(View(parent.context))
            }
        }
    }

    /**
     * Dispatches on the holder class rather than on the view type. An EmptyHolder therefore falls
     * through with nothing bound.
     */
    fun onBindViewHolderProxy(holder: RecyclerView.ViewHolder, model: Any) {
        when(holder) {
            is TextViewHolder -> {
                setContentStyle(holder.mChatTextContentTV, model)
            }
            is EmojiViewHolder -> {
                setContentStyle(holder.mChatEmojiNameTV, model)
                val url = mDispenseHelper?.getChatUrl(model) ?: ""
                // Only .gif and .png URLs are loaded, both at 55 dp square. Any other non-empty
                // URL leaves the image view as it is.
                if (!TextUtils.isEmpty(url)) {
                    when {
                        url.endsWith(".gif") -> {
                            ImageLoader.loadImageAsGif(mContext, url, getDp(55), getDp(55), holder.mChatEmojiIV)
                        }
                        url.endsWith(".png") -> {
                            ImageLoader.loadImageWithSize(mContext, url, getDp(55), getDp(55), holder.mChatEmojiIV)
                        }
                    }
                }
                val dispenseValue = mDispenseHelper?.getDataTitle(model) ?: ""
                // The listener is cleared when there is no title, so a recycled emoji view does
                // not keep the click action of a previous message.
                if (!TextUtils.isEmpty(dispenseValue)) {
                    holder.mChatEmojiIV.setOnClickListener {
                        mOnTipsClickListener?.invoke(dispenseValue)
                    }
                } else {
                    holder.mChatEmojiIV.setOnClickListener(null)
                }
            }
            is NotificationHolder -> {
                holder.mChatNotificationTV.text = getNotificationSpan(getSpanText(model))
                FontAnalysisEngine.setChatFontWithView(mContext, holder.mChatNotificationTV)
            }
            is DenyMessageHolder -> holder.mChatDenyTV.text = getDenySpan()
        }
    }

    /**
     * Called when a label download finishes. It caches the drawable, then swaps the first
     * placeholder of the same label type for a clickable image span. The new span sits on an
     * inserted space at the placeholder's position, and the method returns right after the first
     * match. If the drawable is null or no placeholder matches, it returns a plain copy of the
     * text.
     */
    fun getLabelSpan(url: String, drawable: Drawable?, type: LabelType, text: CharSequence): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        if (drawable != null) {
            setDrawableBounds(drawable, type)
            cacheDrawableMap[url] = drawable
            // replace the matching placeholder with the loaded image
            val spans = builder.getSpans(0, builder.length, PlaceHolderImageSpan::class.java)
            if (!spans.isNullOrEmpty()) {
                for (span in spans) {
                    if (span.type == type) {
                        val clickSpan = FlowClickableCenterImageSpan(drawable, type)
                        clickSpan.setOnClickListener(mClickSpanListener)
                        val spanStart = builder.getSpanStart(span)
                        builder.removeSpan(span)
                        builder.insert(spanStart, " ")
                        builder.setSpan(clickSpan, spanStart, spanStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        return builder
                    }
                }
            }
        }
        return builder
    }

    /**
     * Personality labels get a fixed 45x18 dp box. Other labels are scaled to 18 dp high; for
     * example, a 60x30 intrinsic image becomes 60*h/30 = 2h wide, using integer division.
     */
    fun setDrawableBounds(drawable: Drawable?, type: LabelType) {
        drawable?.let {
            if (type == LabelType.PERSONALITY_LABEL) {
                it.setBounds(0, 0, getDp(45), getDp(18))
            } else {
                // keep the aspect ratio at a fixed height
                val height = getDp(18)
                it.setBounds(0, 0, it.intrinsicWidth * height / it.intrinsicHeight, height)
            }
        }
    }

    /**
     * Inserts at index 0, so each call puts its label before anything added earlier. Without a
     * cached drawable, a 1 dp wide placeholder holds the slot until the download finishes. With a
     * cached drawable, two spaces are inserted and the image covers the first one.
     */
    private fun appendDrawableSpan(spanText: SpannableStringBuilder, url: String, type: LabelType) {
        val drawable = cacheDrawableMap[url]
        if (drawable == null) {
            val placeHolder = ColorDrawable()
            val span = PlaceHolderImageSpan(placeHolder, type)
            spanText.insert(0, " ")
            placeHolder.setBounds(0, 0, getDp(1), getDp(45))
            spanText.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            val span = FlowClickableCenterImageSpan(drawable, type)
            span.setOnClickListener(mClickSpanListener)
            spanText.insert(0, "  ")
            spanText.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Two spaces are inserted but the icon covers only the first, so the second leaves a gap
     * before the message text.
     */
    fun getDenySpan(): SpannableStringBuilder {
        val span = SpannableStringBuilder(getFlowString(R.string.flow_chat_deny_message))
        getFlowDrawable(R.drawable.flow_icon_chat_notification)?.let {
            it.setBounds(0, 0, getDp(12), getDp(12))
            span.insert(0, "  ")
            span.setSpan(CenterImageSpan(it), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }

    /**
     * Modifies and returns the builder it is given, in the same icon-plus-gap form as getDenySpan
     * but with a 14 dp icon.
     */
    fun getNotificationSpan(span: SpannableStringBuilder): SpannableStringBuilder {
        getFlowDrawable(R.drawable.flow_icon_chat_notification)?.let {
            it.setBounds(0, 0, getDp(14), getDp(14))
            span.insert(0, "  ")
            span.setSpan(CenterImageSpan(it), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }

    /**
     * Maps a clicked label to its tip text and forwards it to the tips listener. Label types other
     * than these two send an empty string.
     */
    var mClickSpanListener: ((LabelType) -> Unit)? = {
        val str = when(it) {
            LabelType.PERSONALITY_LABEL -> { getFlowString(R.string.span_label_shop) }
            LabelType.HIT_LABEL -> { getFlowString(R.string.span_label_answer) }
            else -> { "" }
        }
        mOnTipsClickListener?.invoke(str)
    }

    /**
     * Because both calls insert at index 0, a hit label ends up in front of a personality label.
     * The hit label is shown only when the view model reports a parent room.
     */
    fun setLabelPlaceHolder(spanText: SpannableStringBuilder, mode: Any) {
        val labelUrl = mDispenseHelper?.getLabelUrl(mode) ?: ""
        if (!TextUtils.isEmpty(labelUrl)) {
            appendDrawableSpan(spanText, labelUrl, LabelType.PERSONALITY_LABEL)
        }
        val hitUrl = mDispenseHelper?.getTitleUrl(mode) ?: ""
        if (!TextUtils.isEmpty(hitUrl) && mChatViewModel?.isParentRoom() == true) {
            appendDrawableSpan(spanText, hitUrl, LabelType.HIT_LABEL)
        }
    }

    /**
     * Sets the base text first and records the model, so download callbacks can check they still
     * belong to this view. Links are added only for teacher or assistant messages; for others the
     * auto-link mask is cleared, so a recycled view keeps none. Downloads start only for URLs not
     * yet in the cache, because cached URLs are already drawn by setLabelPlaceHolder.
     */
    fun setContentStyle(tv: TextView, model: Any) {
        tv.text = getAtSpanText(getSpanText(model), tv, model)
        mBoundModels[tv] = model
        tv.highlightColor = getFlowColor(R.color.transparent)
        tv.movementMethod = ClickableMovementMethod()
        tv.setOnTouchListener(mTVTouchListener)
        FontAnalysisEngine.setChatFontWithView(mContext, tv)
        when(mDispenseHelper?.isTeacherOrAssistant(model)) {
            true -> { Linkify.addLinks(tv, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)}
            else -> { tv.autoLinkMask =  0}
        }
        val show = mDispenseHelper?.isChatUserExist(model) ?: false
        if (show) {
            val labelUrl = mDispenseHelper?.getLabelUrl(model) ?: ""
            if ("" != labelUrl && null == cacheDrawableMap[labelUrl]) {
                ImageHelper.getDrawableFromUrl(mContext, labelUrl) {
                    // Reference equality ensures the view still shows this exact model object. The
                    // callback then rebuilds from the current text, so a label that arrived
                    // earlier is kept.
                    if (mBoundModels[tv] === model) {
                        val spanText = tv.text
                        val newSpanText = getLabelSpan(labelUrl, it, LabelType.PERSONALITY_LABEL, spanText)
                        tv.text = getAtSpanText(newSpanText, tv, model)
                    }
                }
            }
            val hitUrl = mDispenseHelper?.getTitleUrl(model) ?: ""
            if ("" != hitUrl && mChatViewModel?.isParentRoom() == true && null == cacheDrawableMap[hitUrl]) {
                ImageHelper.getDrawableFromUrl(mContext, hitUrl) {
                    if (mBoundModels[tv] === model) {
                        val spanText = tv.text
                        val newSpanText = getLabelSpan(hitUrl, it, LabelType.HIT_LABEL, spanText)
                        tv.text = getAtSpanText(newSpanText, tv, model)
                    }
                }
            }
        }
    }

    /**
     * Colors every occurrence of "@" plus the current user's name in teacher or assistant
     * messages. It also inserts a newline before a mention that would not fit on the current line.
     * The mention width includes one trailing space. Line width is the parent width minus 16 dp
     * and the view's horizontal padding.
     */
    fun getAtSpanText(span: SpannableStringBuilder, view: TextView, model: Any): SpannableStringBuilder {
        if (mDispenseHelper?.isTeacherOrAssistant(model) == true) {
            val at = StringBuilder().append("@").append(mChatViewModel?.getCurrentUserName()).toString()
            val clazzColor = getFlowColor(R.color.color_FF6E00)
            var itemTxt = span.toString()
            val viewWidth = mParentWidth - getDp(16) - view.paddingLeft - view.paddingRight
            // 计算艾特文案宽度
            val atTxtWidth = view.paint.measureText(at).toInt()
            val atTxtWidthSpace = atTxtWidth + view.paint.measureText(" ").toInt()
            // 记录每行文案的宽度
            var appendText = 0f
            var curPos = 0
            var end = 0
            var atCurPos = 0
            // Characters from the previous mention up to this one are measured one at a time. When
            // the running total passes the width, it restarts at the current character, which
            // imitates a line wrap.
            do {
                atCurPos = itemTxt.indexOf(at, atCurPos)
                if (atCurPos != -1) {
                    // 判断是否加\n
                    var i = curPos
                    while (i < atCurPos) {
                        val itemPerTxt = itemTxt[i].toString()
                        val perTxtWidth = view.paint.measureText(itemPerTxt)
                        appendText += perTxtWidth
                        if (appendText > viewWidth) {
                            appendText = perTxtWidth
                        }
                        i++
                    }
                    // For example, with a 300 px width, a line already 250 px full and a 70 px
                    // mention, only 50 px remain. A newline is therefore inserted, and the mention
                    // index moves one place right to follow it.
                    if (viewWidth - appendText < atTxtWidthSpace) {
                        span.insert(atCurPos, "\n")
                        itemTxt = span.toString()
                        //修改完span后，atTxt的位置发生变化，这里atPos + 1 && reset appendText
                        atCurPos += 1
                        appendText = 0f
                    }
                    val span1 = ForegroundColorSpan(clazzColor)
                    end = atCurPos + at.length
                    span.setSpan(span1, atCurPos, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    curPos = atCurPos
                    // The search resumes one character past this mention, so the loop ends when
                    // indexOf returns -1.
                    atCurPos += 1
                }
            }while (atCurPos != -1)
        }
        return span
    }

    /**
     * Builds a name prefix and body with separate colors, then adds label placeholders.
     * Non-teacher names of 9 or more characters are cut to their first 8 plus "···". Teacher or
     * assistant names get "老师" appended if it is not already there. The current user's own
     * messages show "我" instead of a name.
     */
    fun getSpanText(model: Any): SpannableStringBuilder {
        var role = mDispenseHelper?.getChatName(model) ?: ""
        if (role.length >= 9) {
            if (mDispenseHelper?.isTeacherOrAssistant(model) == false) {
                //如果名字过长，显示前8个字符，剩余部分用···来代替
                role = role.substring(0, 8) + "···"
            }
        }
        if (mDispenseHelper?.isTeacherOrAssistant(model) == true && !TextUtils.isEmpty(role) && !role.endsWith("老师")) {
            role += "老师"
        }
        if (isMySelf(model)) {
            role = "我"
        }
        /**
         * role + ": "
         * 参与代码逻辑，请勿自行修改字符串
         */
        var rolePart: String
        // length is 1 for notifications, 4 for teachers or assistants, and 0 otherwise. It is only
        // used by the last branch below, where it sets how many full-width spaces replace the
        // name.
        var length: Int = if (mDispenseHelper?.isNotification(model) == true) {
            rolePart = getFlowString(R.string.flow_chat_system_notification)
            1
        } else {
            rolePart = role
            var len = 0
            if (mDispenseHelper?.isTeacher(model) == true || mDispenseHelper?.isAssistant(model) == true) {
                len = 4
            }
            len
        }
        val msgPart = if (mDispenseHelper?.isEmojiMessage(model) == true) {
            ""
        } else {
            val chatContent = mDispenseHelper?.getChatContent(model) ?: ""
            // Carriage returns and newlines are removed, so the body stays on one line before
            // getAtSpanText adds its own breaks.
            chatContent.replace("\r", "").replace("\n", "")
        }
        val spanBuilder: SpannableStringBuilder
        when {
            mDispenseHelper?.isNotification(model) == true -> {
                spanBuilder = SpannableStringBuilder("$rolePart$msgPart")
                val msgColorSpan = ForegroundColorSpan(getMsgColor(model, ChatTextType.CONTENT))
                spanBuilder.setSpan(msgColorSpan, 0, spanBuilder.length, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            mDispenseHelper?.isStudent(model) == true || mDispenseHelper?.isTeacherOrAssistant(model) == true -> {
                spanBuilder = SpannableStringBuilder("$rolePart: $msgPart")
                val fromColorSpan = ForegroundColorSpan(getMsgColor(model, ChatTextType.FROM))
                // The name color covers the name and the colon. The body color starts at the space
                // after it.
                spanBuilder.setSpan(fromColorSpan, 0, rolePart.length + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
                val msgColorSpan = ForegroundColorSpan(getMsgColor(model, ChatTextType.CONTENT))
                spanBuilder.setSpan(msgColorSpan, rolePart.length + 1, spanBuilder.length, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            else -> {
                // Here the name is replaced by length invisible spaces. The name color covers only
                // ": " at [length, length+2); for example, with length 0 that is indices 0 to 2,
                // and the body follows from there.
                rolePart = getSpanPart(length)
                spanBuilder = SpannableStringBuilder("$rolePart: $msgPart")
                val fromColorSpan = ForegroundColorSpan(getMsgColor(model, ChatTextType.FROM))
                spanBuilder.setSpan(fromColorSpan, length, 0 + length + 2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
                val msgColorSpan = ForegroundColorSpan(getMsgColor(model, ChatTextType.CONTENT))
                spanBuilder.setSpan(msgColorSpan, 0 + length + 2, spanBuilder.length, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        // Placeholders are added last, after the color spans are set, so insertions at index 0
        // shift those spans along with the text.
        setLabelPlaceHolder(spanBuilder, model)
        return spanBuilder
    }

}
