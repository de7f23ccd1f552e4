/*
 * Carries one probe outcome, built either from a local error code and message or from the JSON
 * object a native probe returns. Code 0 is success. Negative codes name local, DNS, ping and TCP
 * failures. The JSON constructor reads errCode once, defaulting to PROBE_RESULT_JSON_ERR when it
 * is absent. getDetail, getPingLossRate and toJson read the stored JSON when there is one.
 * Otherwise they fall back to the local fields.
 */
package com.ixtavan.gaotu.network.probe;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProbeResult {

    /**
     * 本地探测错误码
     */
    public static final int PROBE_PARAM_ERR = -100;
    /**
     * Set when a native reply cannot be parsed as JSON, and also when parsed JSON has no usable
     * errCode.
     */
    public static final int PROBE_RESULT_JSON_ERR = -101;

    /**
     * Dns探测结果错误码
     */
    // 参数错误
    public static final int DNS_PARAMS_ERR = -4;
    // 未知域名
    public static final int DNS_UNKNOWN_HOST_ERR = -3;
    // 接收Query结果错误
    public static final int DNS_RECV_QUERY_ERR = -2;
    // 发送Query错误
    public static final int DNS_SEND_QUERY_ERR = -1;
    // 创建UDP套接字失败
    public static final int DNS_UDP_SOCKET_ERR = -5;
    // 找不到DNS服务器
    public static final int DNS_NO_SERVER_ERR = -6;

    /**
     * Ping探测结果错误码
     */
    // 取网关错误
    public static final int PING_GET_GATEWAY_ERR = -7;
    // 错误的域名或IP错误
    public static final int PING_INVALID_HOST_ERR = -8;
    // 创建ICMP错误
    public static final int PING_ICMP_ERR = -9;
    // 发送或接收ICMP消息错误
    public static final int PING_READ_WRITE_ERR = -10;
    // 丢包率异常
    public static final int PING_LOSS_RATE_ERR = -11;

    /**
     * Tcp探测结果错误码
     */
    // 调用select()错误
    public static final int TCP_SELECT_ERR = -12;
    // 管道中断错误
    public static final int TCP_PIPE_INTR_ERR = -13;
    // 发送或接收错误
    public static final int TCP_SND_RCV_ERR = -14;
    // 发生assert错误
    public static final int TCP_ASSERT_ERR = -15;
    // 超时
    public static final int TCP_TIMEOUT_ERR = -16;
    // 选择器异常
    public static final int TCP_SELECT_EXP_ERR = -17;
    // 管道异常
    public static final int TCP_PIPE_EXP_ERR = -18;
    // 连接失败
    public static final int TCP_CONNECT_ERR = -19;
    // 响应错误
    public static final int TCP_RESP_ERR = -20;


    // 探测成功码
    public static final int OK = 0;
    /**
     * JSON keys shared with the native replies; isSuccess is only ever written by toJson.
     */
    public static final String KEY_ERR_CODE = "errCode";
    public static final String KEY_DETAIL = "detail";
    public static final String KEY_LOSS_RATE = "lossRate";
    public static final String KEY_IS_SUCCESS = "isSuccess";
    public static final String KEY_IP_LIST = "ipList";

    private int errCode = ProbeResult.OK;
    private String detail;
    /**
     * Null for locally built results, in which case toJson builds a fresh object on every call.
     */
    private JSONObject jsonObject;

    protected ProbeResult(int errCode, String detail) {
        this.detail = detail;
        this.errCode = errCode;
    }

    public ProbeResult(JSONObject jsonObject) {
        // A missing or non-numeric errCode yields -101, so isSuccess is then false.
        this.errCode = jsonObject.optInt(KEY_ERR_CODE, PROBE_RESULT_JSON_ERR);
        this.jsonObject = jsonObject;
    }

    public boolean isSuccess() {
        // 0代表成功
        return errCode == OK;
    }

    public int getErrCode() {
        return errCode;
    }

    /**
     * 获取ping的丢包率
     *
     * @return 丢包率,没有时为0
     */
    public double getPingLossRate() {
        // Goes through toJson, so it also writes isSuccess into the stored object; local results
        // have no lossRate and give 0.
        return toJson().optDouble(KEY_LOSS_RATE, 0);
    }

    public String getDetail() {
        // A local detail takes precedence; JSON without a detail key gives an empty string.
        if (detail != null) return detail;

        if (jsonObject != null) {
            try {
                return jsonObject.getString(KEY_DETAIL);
            } catch (JSONException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public JSONObject toJson() {
        if (jsonObject != null) {
            try {
                // Changes and returns the stored object itself rather than a copy, so edits by a
                // caller show up in later calls.
                jsonObject.put(KEY_IS_SUCCESS, isSuccess() ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        } else {
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put(KEY_ERR_CODE, errCode);
                // An empty or null detail is written as the literal string "null".
                dataJson.put(KEY_DETAIL, !TextUtils.isEmpty(detail) ? detail : "null");
                dataJson.put(KEY_IS_SUCCESS, errCode == OK ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return dataJson;
        }
    }
}
