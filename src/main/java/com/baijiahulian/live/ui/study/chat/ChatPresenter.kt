/*
 * Links the live room's chat view model to the chat view. subscribe() turns data-set, receive and
 * delete events from the view model into view notifications, and unSubscribe() disposes those
 * subscriptions. Message getters read from the view model through routerListener on each call.
 * destroy() clears routerListener, so methods using !! throw afterwards while the others return
 * defaults. Image messages pass through a FIFO queue that uploads one file at a time, and
 * subscribe() must run before sendImageMessage because it creates that queue.
 */
package com.baijiahulian.live.ui.study.chat

import android.util.Log

import com.baijiahulian.common.networkv2.BJProgressCallback
import com.baijiahulian.common.networkv2.BJResponse
import com.baijiahulian.common.networkv2.HttpException
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.chat.UploadingImageModel
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter
import com.google.gson.JsonObject
import com.zenberix.livecore.models.LPShortResult
import com.zenberix.livecore.models.LPUploadDocModel
import com.zenberix.livecore.models.imodels.IMessageModel
import com.zenberix.livecore.models.imodels.IUserModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.pbvm.utils.LPJsonUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.concurrent.LinkedBlockingQueue

class ChatPresenter(private var view: ChatContract.View, private var routerListener: LiveRoomRouterListener?) : ChatContract.Presenter {
    private var subscriptionOfMessageReceived: Disposable? = null
    private var subscriptionOfMessageDelete: Disposable? = null
    private var subscriptionOfMessageDeleteTrigger: Disposable? = null
    private var subscriptionOfQuickStatsUpdate: Disposable? = null
    private var subscriptionOfDataSetChange: Disposable? = null

    private var onlyTeacherMsg = false
    /**
     * Null until subscribe(). The head is the image being uploaded, and it is removed only after a
     * successful send.
     */
    private var imageMessageUploadingQueue: LinkedBlockingQueue<UploadingImageModel>? = null
    /**
     * True while the head image is uploading. It is reset on failure so the next sendImageMessage
     * restarts the chain.
     */
    private var isUploading = false

    override fun subscribe() {
        // A fresh queue on each subscribe() drops any images still pending from before.
        this.imageMessageUploadingQueue = LinkedBlockingQueue()
        // Shows whatever messages the pool already holds before any event arrives.
        view.notifyDataChanged()

        val liveRoom = routerListener!!.liveRoom
        val vm = liveRoom.chatVM
        subscriptionOfDataSetChange = vm.observableOfNotifyDataChange
                .subscribe(object : Consumer<List<IMessageModel>> {
                    // The emitted list is ignored, and the view re-reads everything through
                    // getCount and getMessage.
                    override fun accept(iMessageModels: List<IMessageModel>) {
                        view.notifyDataChanged()
                    }
                })

        subscriptionOfMessageReceived = vm.observableOfReceiveMessage.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<IMessageModel>() {
                    override fun call(iMessageModel: IMessageModel) {
                        // New messages are treated as appended, so with 5 messages now in the pool
                        // row 4 is inserted.
                        view.notifyItemInserted(getCount() - 1)
                    }
                })

        subscriptionOfMessageDelete = vm.observableOfDeleteMessage
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<Any>() {
                    override fun call(o: Any) {
                        // The delete event carries the removed row index as a boxed number.
                        val deleteIndex = (o as Number).toInt()
                        view.notifyDeleteMessage(deleteIndex)
                    }
                })

        subscriptionOfMessageDeleteTrigger = vm.observableOfDeleteMessageTrigger
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<Any>() {
                    override fun call(o: Any) {
                        val deleteIndex = (o as Number).toInt()
                        view.notifyDeleteMessageTrigger(deleteIndex)
                    }
                })
    }

    override fun unSubscribe() {
        RxUtils.unSubscribe(subscriptionOfMessageReceived)
        RxUtils.unSubscribe(subscriptionOfMessageDelete)
        RxUtils.unSubscribe(subscriptionOfMessageDeleteTrigger)
        RxUtils.unSubscribe(subscriptionOfQuickStatsUpdate)
        RxUtils.unSubscribe(subscriptionOfDataSetChange)
    }

    override fun getCount(): Int {
        // Read live on each call, so the count matches the pool at the moment the view asks.
        val vm = routerListener!!.liveRoom.chatVM
        return vm.messageCount
    }

    override fun getMessage(position: Int): IMessageModel {
        return routerListener!!.liveRoom.chatVM.getMessage(position)
    }

    override fun getMessageList(): List<IMessageModel> {
        return routerListener!!.liveRoom.chatVM.messagePool
    }

    override fun showBigPic(url: String) {
        routerListener!!.showBigChatPic(url)
    }

    override fun getCurrentUserId(): String {
        // Returns an empty string once destroy() has cleared the router.
        return routerListener?.enterUserNumber ?: ""
    }

    override fun getCurrentUser(): IUserModel? {
        return if (routerListener != null) routerListener!!.liveRoom.currentUser else null
    }

    override fun getMessagePool(): ArrayList<IMessageModel> {
        if (routerListener != null) {
            // Returns the view model's pool itself while attached, and a new empty list after
            // destroy().
            return routerListener!!.liveRoom.chatVM.messagePool
        }
        return ArrayList()
    }

    override fun isParentRoom(): Boolean {
        return routerListener?.isParentRoom ?: false
    }

    override fun showOnlyTeacherMsg(onlyTeacher: Boolean) {
        this.onlyTeacherMsg = onlyTeacher
        view.notifyDataChanged()
    }

    override fun getClientType(): LiveSDKWithUI.LPClientType {
        if (routerListener != null) {
            return routerListener!!.getClientType()
        }
        // Falls back to Gsx when no router is attached.
        return LiveSDKWithUI.LPClientType.Gsx
    }

    override fun isAllForbidden(): Boolean {
        // Teachers and assistants are never treated as banned, while others are banned whenever
        // the room-wide ban is on.
        if (!routerListener!!.isTeacherOrAssistant && routerListener!!.liveRoom.forbidStatus) {
            return true
        }
        return false
    }

    override fun isForbiddenByTeacher(): Boolean {
        // Same rule as isAllForbidden, but checks the ban on the current user instead of the room.
        if (!routerListener!!.isTeacherOrAssistant && routerListener!!.liveRoom.getSelfForbidStatus()) {
            return true
        }
        return false
    }

    override fun showMessageInput() {
        routerListener?.navigateToMessageInput()
    }

    override fun showEmojiInput() {
        routerListener?.navigateToEmojiInput()
    }

    override fun sendImageMessage(imagePath: String) {
        val liveRoom = routerListener!!.liveRoom
        val currentUser = liveRoom.getCurrentUser()
        val uploadingImageModel = UploadingImageModel(imagePath, currentUser)
        // Throws if subscribe() has not created the queue yet.
        imageMessageUploadingQueue!!.offer(uploadingImageModel)

        // If an upload is running, the success callback of that upload will pick this image up, so
        // only an idle presenter starts the chain here.
        if (!isUploading) {
            continueUploadQueue()
        }
    }

    private fun continueUploadQueue() {
        Log.d("lly", "continueUploadQueue")
        // The head is peeked, not polled, so a failed image stays at the head. The next
        // sendImageMessage retries it before the new one, for example a queue [A failed, B]
        // uploads A again first.
        val uploadingModel = imageMessageUploadingQueue!!.peek()
        // An empty queue sets this to false, which ends the chain.
        isUploading = uploadingModel != null
        if (uploadingModel != null) {
            val classId = routerListener!!.liveRoom.getRoomInfoData().getCurRoomId()
            routerListener!!.liveRoom.chatVM.uploadImageWithProgress(uploadingModel.url, classId, this, object : BJProgressCallback {
                override fun onProgress(bytesRead: Long, contentLength: Long) {
                    Log.d("lly", "uploadImageWithProgress onProgress:" + bytesRead + " - " + contentLength)
                }

                override fun onFailure(e: HttpException) {
                    Log.d("lly", "uploadImageWithProgress onFailure:")
                    // Status 1 marks the image as failed. It stays in the queue and the chain
                    // stops.
                    uploadingModel.status = 1
                    isUploading = false
                    routerListener?.showMessage("图片发送失败")
                }

                override fun onResponse(response: BJResponse) {
                    Log.d("lly", "uploadImageWithProgress onResponse:")
                    try {
                        val body = response.response.body()
                        // The body is parsed into LPShortResult, and its data field must be a
                        // JsonObject holding the upload url, width and height. A missing body or a
                        // different shape throws into the catch below.
                        val shortResult = LPJsonUtils.parseString(body!!.string(), LPShortResult::class.java)
                        Log.d("lly", "111111")
                        val docResult = LPJsonUtils.parseJsonObject(shortResult.data as JsonObject, LPUploadDocModel::class.java)
                        val imageContent = docResult.url
                        Log.d("lly", "uploadImageWithProgress imageContent：$imageContent-${docResult.width}-${docResult.height}")
                        routerListener!!.liveRoom.chatVM.sendImageMessage(imageContent,
                                docResult.width, docResult.height)
                        // The head is removed only after the send call, then the next upload
                        // starts. Each image therefore waits for the previous response, and images
                        // are sent in queue order.
                        imageMessageUploadingQueue!!.poll()
                        continueUploadQueue()
                    } catch (e: Exception) {
                        // Parse or send errors are handled like a network failure: the image is
                        // marked failed and the queue stalls until the next send.
                        uploadingModel.status = 1
                        isUploading = false
                        routerListener?.showMessage("图片发送失败")
                        e.printStackTrace()
                    }

                }
            })
        }
    }

    override fun destroy() {
        // Only the router is released here. Rx subscriptions still need unSubscribe().
        this.routerListener = null
    }

    /**
     * The router comes only from the constructor, and this override leaves it unchanged.
     */
    override fun setRouter(liveRoomRouterListener: BaseRouter?) {

    }

}
