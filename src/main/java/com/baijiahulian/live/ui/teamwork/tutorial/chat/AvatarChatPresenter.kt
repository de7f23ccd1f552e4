/*
 * Feeds the avatar chat list from the live room's chat view model, optionally narrowed to messages
 * from teachers, assistants and the current user. subscribe wires four streams to the view: full
 * refreshes, new messages, deletions and delete triggers. All but the first are observed on the
 * Android main thread, and unSubscribe disposes them. In filtered mode the presenter keeps its own
 * filterMessageList. That list is rebuilt whenever getMessageList is called, then kept in step by
 * the insert and delete-trigger handlers. Positions sent to the view for those events refer to
 * this list, not to the chat pool.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.chat

import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.imodels.IMessageModel
import com.zenberix.livecore.models.imodels.IUserModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class AvatarChatPresenter(private var view: AvatarChatContract.View, private val liveRoom: LiveRoom) : AvatarChatContract.Presenter {
    private var subscriptionOfMessageReceived: Disposable? = null
    private var subscriptionOfMessageDelete: Disposable? = null
    private var subscriptionOfMessageDeleteTrigger: Disposable? = null
    private var subscriptionOfQuickStatsUpdate: Disposable? = null
    private var subscriptionOfDataSetChange: Disposable? = null
    /**
     * Changed only through onlyShowTeacherMsg(). Switching it does not rebuild filterMessageList;
     * that happens on the next getMessageList call.
     */
    private var onlyShowTeacherMsg = false
    private var filterMessageList: MutableList<IMessageModel> = ArrayList()


    /**
     * Refreshes the view once right away, so it reflects the current pool before any stream emits.
     */
    override fun subscribe() {
        //有更新数据就重新刷新
        view.notifyDataChanged()
        // Every data-change signal after subscribing refreshes the view.
        subscriptionOfDataSetChange = liveRoom.chatVM.observableOfNotifyDataChange
                .subscribe {
                    view.notifyDataChanged()
                }

        subscriptionOfMessageReceived = liveRoom.chatVM.observableOfReceiveMessage
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<IMessageModel>() {
                    // In filtered mode a qualifying message is appended and reported at the
                    // filtered list's new last index: 3 kept messages become 4, and position 3 is
                    // inserted. Other messages are dropped without notice. Unfiltered, the
                    // position is the pool's last index, which assumes the message already sits at
                    // the pool's end.
                    override fun call(iMessageModel: IMessageModel) {
                        if (onlyShowTeacherMsg) {//如果有收到聊天并且当前树枝老师消息，则需要判断一下
                            if (isSelfOrTeacherMsg(iMessageModel)) {
                                filterMessageList.add(iMessageModel)
                                view.notifyItemInserted(count - 1)
                            }
                        } else {
                            view.notifyItemInserted(count - 1)
                        }
                    }
                })

        subscriptionOfMessageDelete = liveRoom.chatVM.observableOfDeleteMessage
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<Int>() {
                    // Passes the chat model's index on unchanged, in both modes.
                    override fun call(deleteIndex: Int) {
                        view.notifyDeleteMessage(deleteIndex)
                    }
                })
        subscriptionOfMessageDeleteTrigger = liveRoom.chatVM.observableOfDeleteMessageTrigger
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<Int>() {
                    override fun call(deleteIndex: Int) {
                        if (onlyShowTeacherMsg) {//老师消息 刷新列表
                            // The message has already left the pool, so its filtered position is
                            // that of the filtered message the pool no longer holds; messages the
                            // filter hides are ignored.
                            val index = filterMessageList.indexOfFirst { !messagePool.contains(it) }
                            if (index != -1) {
                                filterMessageList.removeAt(index)
                                view.notifyDeleteMessageTrigger(index)
                            }
                        } else {
                            view.notifyDeleteMessageTrigger(deleteIndex)
                        }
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

    override fun destroy() {

    }

    override fun setRouter(router: BaseRouter?) {
    }

    /**
     * Item count as the view sees it: the filtered size in teacher-only mode, otherwise the pool's
     * message count.
     */
    private val count: Int
        get() {
            return if (onlyShowTeacherMsg) {
                filterMessageList.size
            } else {
                liveRoom.chatVM.messageCount
            }
        }


    private fun getMessagePoolMsg(position: Int): IMessageModel {
        return liveRoom.chatVM.getMessage(position)
    }

    /**
     * In teacher-only mode this rebuilds the filter first, so the returned list matches the pool
     * at call time. Otherwise it returns the pool itself.
     */
    override fun getMessageList(): MutableList<IMessageModel> {
        return if (onlyShowTeacherMsg) {
            filterMessageList()
            filterMessageList
        } else {
            liveRoom.chatVM.messagePool
        }
    }

    override val currentUserId: String
        get() = liveRoom.currentUser.number

    override val currentUser: IUserModel
        get() = liveRoom.currentUser

    override val messagePool: ArrayList<IMessageModel>
        get() = liveRoom.chatVM.messagePool

    override fun isParentRoom(): Boolean = liveRoom.isParentRoom

    override fun onlyShowTeacherMsg(onlyShowTeacherMsg: Boolean) {
        this.onlyShowTeacherMsg = onlyShowTeacherMsg
    }

    override fun showBigPic(url: String) {
        view.showBigPic(url)
    }

    /**
     * Rebuilds from scratch in pool order. For example, a pool of student, teacher, self yields
     * teacher, self.
     */
    private fun filterMessageList() {

        filterMessageList.clear()
        val size = liveRoom.chatVM.messageCount
        for (i in 0 until size) {
            if (isSelfOrTeacherMsg(getMessagePoolMsg(i)!!)) {
                filterMessageList.add(liveRoom.chatVM.getMessage(i))
            }
        }
    }


    /**
     * Assistants count as teachers, and the current user is matched by number.
     */
    private fun isSelfOrTeacherMsg(msg: IMessageModel): Boolean {
        if (msg.from.type == LPConstants.LPUserType.Teacher || msg.from.type == LPConstants.LPUserType.Assistant) {
            return true
        }
        return if (msg.from.number == currentUserId) {
            true
        } else false
    }

    /**
     * Linear search by message id; returns -1 when absent.
     */
    private fun findIndexInFilterMessage(msg: IMessageModel): Int {
        for (i in 0 until filterMessageList!!.size) {
            if (filterMessageList!![i].id == msg.id) {
                return i
            }
        }
        return -1
    }
}
