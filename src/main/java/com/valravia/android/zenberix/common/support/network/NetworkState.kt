/*
 * Reports connectivity changes through a LiveData whose value is the NetworkState object itself,
 * so observers read isMobile from it. The network callback is registered only while the LiveData
 * has active observers and is removed when they go. When a network becomes available, the callback
 * records whether it uses cellular transport and notifies observers only in that case; the other
 * events are only logged. showNetworkWarningDialog uses isActive and hasShownTipDialog to show the
 * full warning dialog at most once per instance and otherwise falls back to a toast.
 */
package com.valravia.android.zenberix.common.support.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.util.UIToastUtil

/**
 * 监听流媒体网络状态
 */
class NetworkState(context: Context) : LiveData<NetworkState>() {
    companion object {
        const val TAG = "NetworkState"
    }

    val mConnectivityManager: ConnectivityManager
    private var mNetworkCallback: ConnectivityManager.NetworkCallback
    var isActive = false
    var hasShownTipDialog = false

    /**
     * 是否使用移动网
     */
    var isMobile = true

    init {
        mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        mNetworkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // A null capabilities result counts as not mobile.
                isMobile = mConnectivityManager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
                // postValue can be called from the callback's thread. A Wi-Fi network updates
                // isMobile without notifying observers.
                if (isMobile) postValue(this@NetworkState)
                LiveLog.record(TAG, "网络已恢复")
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                LiveLog.record(TAG, "网络断开")
            }

            override fun onUnavailable() {
                super.onUnavailable()
                LiveLog.record(TAG, "网络不可用")
            }
        }
    }

    override fun onActive() {
        super.onActive()
        isActive = true
        // The request matches networks with internet on Wi-Fi or cellular. Each activation
        // registers the same callback object, and the next onInactive unregisters it.
        val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()
        mConnectivityManager.registerNetworkCallback(request, mNetworkCallback)
    }

    override fun onInactive() {
        super.onInactive()
        isActive = false
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback)
    }

    /**
     * 显示移动网络警示
     */
    fun showNetworkWarningDialog(context: Context) {
        // When the LiveData is inactive, or after the first dialog has been shown, only the
        // shorter toast hint appears.
        if (isActive && !hasShownTipDialog) {
            hasShownTipDialog = true
            LiveLog.record(TAG, "show network warning dialog")
            MaterialDialog.Builder(context)
                    .content(R.string.live_mobile_network_hint)
                    .positiveText(R.string.live_mobile_network_confirm)
                    .positiveColor(ContextCompat.getColor(context, R.color.live_blue))
                    .onPositive { materialDialog: MaterialDialog, _: DialogAction ->
                        materialDialog.dismiss()
                    }
                    .canceledOnTouchOutside(true)
                    .build()
                    .show()
        } else {
            UIToastUtil.showToast(context, context.getString(R.string.live_mobile_network_hint_less))
        }
    }
}
