/*
 * Classifies and reads message models. Role checks cover teacher, student and assistant, and kind
 * checks cover notification, text, emoji and image. Getters return the sender's name, URL and
 * number, the content, and title and label URLs. Every method takes the model as Any, so an
 * implementation must check its type itself.
 */
package com.valravia.android.zenberix.common.discuss.listener

interface IDispenseHelper {
    fun isTeacher(model: Any): Boolean
    fun isStudent(model: Any): Boolean
    fun isAssistant(model: Any): Boolean
    fun isTeacherOrAssistant(model: Any): Boolean
    fun isNotification(model: Any): Boolean
    fun isText(model: Any): Boolean
    fun isEmoji(model: Any): Boolean
    fun isImage(model: Any): Boolean
    fun isEmojiMessage(model: Any): Boolean
    fun getChatName(model: Any): String
    fun getChatUrl(model: Any): String
    fun getChatNumber(model: Any): String
    fun isChatUserExist(model: Any): Boolean
    fun getChatContent(model: Any): String

    fun getContent(model: Any): String

    fun getDataTitle(model: Any): String
    fun getLabelUrl(model: Any): String
    fun getTitleUrl(model: Any): String

}
