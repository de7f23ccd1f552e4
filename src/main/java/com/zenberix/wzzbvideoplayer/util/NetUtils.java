/*
 * Static helpers that classify the active network through ConnectivityManager and turn failures
 * into PlayerError values. getNetworkType gives a coarse code, getSpecificNet passes the
 * platform's own type constant through, and convertException normalises any Throwable so that
 * callers deal with a single error type.
 */
package com.zenberix.wzzbvideoplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baijiahulian.common.networkv2.HttpException;
import com.zenberix.wzzbvideoplayer.player.error.PlayerError;

public class NetUtils {

    /**
     * 获取当前网络类型
     * 返回值：0->没有网络；1:有网络但是未连接；2:有线网络；3:WIFI网络；4:移动网络；-1:其他网络
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return 0;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) return 0;
        int netType = 0;
        // An active network that is not yet connected gives 1 before its type is checked, so 2 to
        // 4 and -1 only describe connected networks; for example, connected Wi-Fi gives 3.
        if (!networkInfo.isConnected()) {
            return 1;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            netType = 2;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = 3;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            netType = 4;
        } else {
            netType = -1;
        }
        return netType;
    }

    /**
     * 获取当前网络类型 也可用于检测网络状态
     *
     * @return 返回-1 为无网络
     */
    public static int getSpecificNet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return -1;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) return -1;
        // Returns the raw ConnectivityManager type rather than the codes from getNetworkType, so
        // callers compare the result against constants such as TYPE_WIFI.
        return networkInfo.getType();
    }

    public static PlayerError convertException(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            // A code of 1000 or a missing response is reported as a generic network failure. Any
            // other code with a response keeps the server's code and message. PlayerError
            // instances pass through unchanged, and other throwables are wrapped by getNewError.
            if (httpException.getCode() != 1000 && httpException.getResponse() != null) {
                return new PlayerError(httpException.getCode(), httpException.getMessage());
            } else {
                return new PlayerError(PlayerError.CODE_ERROR_NETWORK_FAILURE, "请检查网络连接");
            }
        } else if (throwable instanceof PlayerError) {
            return (PlayerError) throwable;
        } else {
            return PlayerError.getNewError(throwable);
        }
    }
}
