/*
 * Answers type, sender and text questions about chat messages for shared discussion code that only
 * sees them as Any. Each method first checks that the value is an IPBMsgModel and otherwise
 * returns false or an empty string. The message kind comes from messageType, the sender role from
 * from?.type, and the display strings from content, from, url, messageDataModel and
 * chatExtension.user. Most getters turn a null field into an empty string, so callers can display
 * the result directly.
 */
package com.zenberix.playback.flow.discuss

import com.valravia.android.zenberix.common.discuss.listener.IDispenseHelper
import com.zenberix.livecore.context.LPConstants
import com.zenberix.pbvm.models.IPBMsgModel

class DispensePlaybackHelper : IDispenseHelper {

    /**
     * True for a message whose content is wrapped in square brackets, such as "[smile]" or even
     * "[]", or whose type is Emoji. EmojiWithName does not count here, unlike in isEmoji. A null
     * content fails the bracket test and falls through to the type check.
     */
    override fun isEmojiMessage(model: Any): Boolean {
        return if (model is IPBMsgModel) {
            (model.content?.startsWith("[") == true && model.content?.endsWith("]") == true)
                    || model.messageType == LPConstants.MessageType.Emoji//是emoji表情
        } else {
            false
        }
    }

    override fun isNotification(model: Any): Boolean {
        return model is IPBMsgModel && model.messageType == LPConstants.MessageType.Notification
    }

    override fun isEmoji(model: Any): Boolean {
        return if (model is IPBMsgModel) {
            model.messageType == LPConstants.MessageType.Emoji ||
                    model.messageType == LPConstants.MessageType.EmojiWithName
        } else {
            false
        }
    }

    override fun isText(model: Any): Boolean {
        return model is IPBMsgModel && model.messageType == LPConstants.MessageType.Text
    }

    override fun isImage(model: Any): Boolean {
        return model is IPBMsgModel && model.messageType == LPConstants.MessageType.Image
    }

    /**
     * Roles come from the sender's type. A message with a null sender matches none of the teacher,
     * student or assistant checks.
     */
    override fun isTeacher(model: Any): Boolean {
        return model is IPBMsgModel && model.from?.type == LPConstants.LPUserType.Teacher
    }

    override fun isStudent(model: Any): Boolean {
        return model is IPBMsgModel && model.from?.type == LPConstants.LPUserType.Student
    }

    override fun isAssistant(model: Any): Boolean {
        return model is IPBMsgModel && model.from?.type == LPConstants.LPUserType.Assistant
    }

    /**
     * A student sender or a missing sender gives false.
     */
    override fun isTeacherOrAssistant(model: Any): Boolean {
        return isTeacher(model) || isAssistant(model)
    }

    override fun getContent(model: Any): String {
        return if (model is IPBMsgModel) model.content ?: "" else ""
    }

    /**
     * Requires both chatExtension and its user, the same objects read by getTitleUrl and
     * getLabelUrl, which return empty strings when either is null.
     */
    override fun isChatUserExist(model: Any): Boolean {
        return model is IPBMsgModel && model.chatExtension != null && model.chatExtension?.user != null
    }

    /**
     * Name and number come from the sender. A null sender or a null field yields an empty string.
     */
    override fun getChatName(model: Any): String {
        return if (model is IPBMsgModel) model.from?.name ?: "" else ""
    }

    override fun getChatUrl(model: Any): String {
        return if (model is IPBMsgModel) model.url ?: "" else ""
    }

    override fun getDataTitle(model: Any): String {
        return if (model is IPBMsgModel) model.messageDataModel?.title ?: "" else ""
    }

    override fun getChatContent(model: Any): String {
        return if (model is IPBMsgModel) model.content else ""
    }

    override fun getChatNumber(model: Any): String {
        return if (model is IPBMsgModel) model.from?.number ?: "" else ""
    }

    override fun getTitleUrl(model: Any): String {
        return if (model is IPBMsgModel) model.chatExtension?.user?.titleUrl ?: "" else ""
    }

    override fun getLabelUrl(model: Any): String {
        return if (model is IPBMsgModel) model.chatExtension?.user?.labelUrl ?: "" else ""
    }
}
