/*
 * A ViewModel mounts one view at a time in an injected FrameLayout and exposes LiveData for the
 * mount state and for coin counts. inject must run first; without a container, attach and detach
 * change no views but still post a state. onCleared detaches and drops the container reference.
 */
package com.valravia.android.zenberix_basesdk.util

import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 *
 * FlavourViewBinder
 * 用于向容器中挂载展示视图，并分发 coin 事件
 *
 */
class FlavourViewBinder: ViewModel() {
    companion object {
        //常量
        const val VIEW_STATE_DETACH = 0 //移除的状态
        const val VIEW_STATE_ATTACH = 1 //挂载的状态
    }

    private var mContainer: FrameLayout? = null

    /**
     * -1 is the reset value, also set by resetCoin.
     */
    private val _addCoinEvent = MutableLiveData<Int>(-1)
    val addCoinEvent: LiveData<Int>
        get() = _addCoinEvent

    val mViewState = MutableLiveData<Int>(-1)

    fun inject(container : FrameLayout) {
        mContainer = container
    }

    fun attach(view : View) {
        // Clearing the container first keeps at most one mounted child.
        mContainer?.removeAllViews()
        mContainer?.addView(view, FrameLayout.LayoutParams(-1, -1))
        // postValue delivers later on the main thread, so observers see the state after the view
        // change.
        mViewState.postValue(VIEW_STATE_ATTACH)
    }

    fun detach() {
        mViewState.postValue(VIEW_STATE_DETACH)
        mContainer?.removeAllViews()
    }

    fun showCoin(coinNumber : Int) {
        // Setting value directly must happen on the main thread, and it notifies observers right
        // away.
        _addCoinEvent.value = coinNumber
    }

    fun resetCoin() {
        _addCoinEvent.value = -1
    }

    override fun onCleared() {
        super.onCleared()
        detach()
        mContainer = null
    }

}
