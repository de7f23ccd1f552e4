/*
 * Adapts untyped chat objects to the IDispenseHelper interface by checking each argument against
 * IMessageModel, then reading its sender, message type, content or extension fields. Methods share
 * no state and can be called in any order; only isTeacherOrAssistant builds on other methods.
 */
package com.baijiahulian.live.ui.flow.module.discuss

import com.valravia.android.zenberix.common.discuss.listener.IDispenseHelper
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.imodels.IMessageModel

// Reads live-core chat messages for the discussion module; anything that is not an IMessageModel yields "" or false.
class DispenseLiveHelper : IDispenseHelper {

    /**
     * The safe call on from means a message with no sender gives null, which never equals Teacher,
     * so the result is false.
     */
    override fun isTeacher(model: Any): Boolean = model is IMessageModel && model.from?.type ==  LPConstants.LPUserType.Teacher

    override fun isAssistant(model: Any): Boolean = model is IMessageModel && model.from?.type ==  LPConstants.LPUserType.Assistant

    /**
     * A non-message fails both delegated checks and so returns false.
     */
    override fun isTeacherOrAssistant(model: Any): Boolean = isTeacher(model) || isAssistant(model)

    override fun isText(model: Any): Boolean = model is IMessageModel && model.messageType == LPConstants.MessageType.Text

    override fun getChatUrl(model: Any): String {
        // Both a non-message and a message with a null url give "".
        return (model as? IMessageModel)?.url ?: ""
    }

    override fun getContent(model: Any): String {
        return (model as? IMessageModel)?.content ?: ""
    }

    override fun isImage(model: Any): Boolean = model is IMessageModel && model.messageType == LPConstants.MessageType.Image

    override fun getChatNumber(model: Any): String {
        return (model as? IMessageModel)?.from?.number ?: ""
    }

    override fun getTitleUrl(model: Any): String {
        // Any missing link in the extension, user, titleUrl chain yields "".
        return (model as? IMessageModel)?.chatExtension?.user?.titleUrl ?: ""
    }

    override fun getChatName(model: Any): String {
        return (model as? IMessageModel)?.from?.name ?: ""
    }

    /**
     * When this is false, getTitleUrl and getLabelUrl fall back to "".
     */
    override fun isChatUserExist(model: Any): Boolean = model is IMessageModel && model.chatExtension?.user != null

    override fun getDataTitle(model: Any): String {
        return (model as? IMessageModel)?.messageDataModel?.title ?: ""
    }

    override fun getChatContent(model: Any): String {
        return if (model is IMessageModel) model.content else ""
    }

    override fun getLabelUrl(model: Any): String {
        return (model as? IMessageModel)?.chatExtension?.user?.labelUrl ?: ""
    }

    override fun isStudent(model: Any): Boolean = model is IMessageModel && model.from?.type == LPConstants.LPUserType.Student

    /**
     * Since && binds tighter than ||, a message passes either with bracketed content or with Emoji
     * type: content "[ok]" of Text type gives true, and so does Emoji-type content "hi".
     */
    override fun isEmojiMessage(model: Any): Boolean = model is IMessageModel && (model.content?.startsWith("[") == true && model.content?.endsWith("]") == true || model.messageType == LPConstants.MessageType.Emoji)

    /**
     * Unlike isEmojiMessage, content is ignored and EmojiWithName also counts.
     */
    override fun isEmoji(model: Any): Boolean = model is IMessageModel && (model.messageType == LPConstants.MessageType.Emoji || model.messageType == LPConstants.MessageType.EmojiWithName)

    override fun isNotification(model: Any): Boolean = model is IMessageModel && model.messageType == LPConstants.MessageType.Notification

}
