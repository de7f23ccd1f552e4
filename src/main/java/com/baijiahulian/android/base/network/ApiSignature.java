package com.baijiahulian.android.base.network;

import java.util.Map;

/**
 * 实现添加公共参数或对api签名
 */
public interface ApiSignature {

    /**
     * 添加请求公共参数
     */
    void insertApiCommonParams(Map<String, String> params);

    /**
     * 对请求添加签名
     */
    String signatureApi(String requestUrlText, Map<String, String> params);

}
