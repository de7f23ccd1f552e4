package com.baijiahulian.android.base.network;

/**
 * 网络请求错误码
 */
public class NetworkConfig {

    /**
     * 网络请求本地错误码
     */
    public static final int CODE_REQUEST_Exception_Local = -1;

    /**
     * 业务请求拦截
     */
    public static final int CODE_REQUEST_Response_interrupt = -17;

    /**
     * 请求成功 code == 0
     */
    public static final int CODE_REQUEST_Success = 0;

}
