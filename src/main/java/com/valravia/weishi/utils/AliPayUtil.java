/*
 * Starts a payment through CPCNPay's zhifubao flow with the given parameter string. The PayResult
 * is serialized to JSON with fastjson and forwarded to the React Native side as a payStatusChanged
 * event.
 */
package com.valravia.weishi.utils;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valravia.weishi.rn.RNMessageUtil;
import com.cpcn.cpcn_pay_sdk.CPCNPay;
import com.cpcn.cpcn_pay_sdk.PayResult;
import com.cpcn.cpcn_pay_sdk.ZhifubaoCallback;

public class AliPayUtil {
    private static final String tag = "alipayEntry";

    public static void pay(String payParams, Activity activity) {
        Log.d(tag, "params: " + payParams);
        CPCNPay.zhifubaoPay(activity, payParams, new ZhifubaoCallback() {
            @Override
            public void onResult(PayResult payResult) {
                Log.d(tag, "payResult " + payResult);
                // A new sender is created for each result; nothing is kept between payments.
                RNMessageUtil sender = new RNMessageUtil();
                sender.sendEvent("payStatusChanged", JSON.toJSONString(payResult));
            }
        });
    }
}
