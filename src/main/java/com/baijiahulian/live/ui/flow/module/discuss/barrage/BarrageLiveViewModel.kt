/*
 * Passes chat messages from a ChatVM to one listener for the barrage display. initDisposables
 * subscribes to two ChatVM streams and keeps both subscriptions in disposables. Echo
 * LPMessageModel items from the general receive stream are dropped, while the self-text stream
 * forwards everything. Calling it again first disposes the earlier pair, so the listener never
 * gets the same message twice. The listener is read at delivery time, so it can be set before or
 * after subscribing.
 */
package com.baijiahulian.live.ui.flow.module.discuss.barrage

import androidx.lifecycle.ViewModel

import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.valravia.android.zenberix.common.discuss.barrage.IBarrageViewModel
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.LPMessageModel
import com.zenberix.livecore.models.imodels.IMessageModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.livecore.viewmodels.ChatVM

import io.reactivex.disposables.Disposable

/*
 *  弹幕模块Live版-业务viewModel
 */
class BarrageLiveViewModel : ViewModel(), IBarrageViewModel {

    /**
     * If chatVM is null or not a ChatVM, nothing changes and any existing subscriptions stay
     * active.
     */
    override fun initDisposables(chatVM: Any?) {
        if (chatVM is ChatVM) {
            if (disposables.isNotEmpty()) {
                unSubscribe()
            }
            disposables.add(
                chatVM.observableOfReceiveMessage.subscribeWith(object : LPErrorPrintSubscriber<IMessageModel>() {
                    override fun call(model: IMessageModel?) {

                        // Own text messages still reach the listener through the second
                        // subscription below, which applies no echo filter.
                        if (model is LPMessageModel && model.isEcho) {
                            // 回显消息不再转发
                        } else {
                            mReceiveMessage?.invoke(model)
                        }
                    }
                })
            )

            disposables.add(
                chatVM.observableOfReceiveSelfTextMessage.subscribeWith(object : LPErrorPrintSubscriber<IMessageModel>() {
                    override fun call(model: IMessageModel?) {
                        mReceiveMessage?.invoke(model)
                    }
                })
            )
        }
    }

    private var mLiveRoom: LiveRoom? = null
    private var mNotifyDataChange: ((List<IMessageModel>) -> Unit)? = null
    private var mReceiveMessage: ((Any?) -> Unit)? = null
    private val disposables = mutableListOf<Disposable>()

    fun setLiveRoom(liveRoom: LiveRoom?) {
        this.mLiveRoom = liveRoom
    }

    /**
     * Each disposable is released before the list is cleared, so a later initDisposables starts
     * from an empty list.
     */
    override fun unSubscribe() {
        disposables.forEach {
            RxUtils.unSubscribe(it)
        }
        disposables.clear()
    }

    fun setNotifyDataChange(listener: ((List<IMessageModel>) -> Unit)?) {
        this.mNotifyDataChange = listener
    }

    override fun setOnReceiveMessage(listener: ((Any?) -> Unit)?) {
        this.mReceiveMessage = listener
    }

    override fun getCurrentUserNumber(): String {
        // The number is returned as soon as room, user and number are all non-null. Otherwise the
        // method falls through to an empty string.
        this.mLiveRoom?.currentUser?.number?.apply {
            return this
        }

        return ""
    }
}
