// Stand-in for CPCN pay SDK (com.cpcn.cpcn_pay_sdk), not served by Maven Central.
// Result callback of an Alipay payment.
package com.cpcn.cpcn_pay_sdk;

public interface ZhifubaoCallback {
    void onResult(PayResult payResult);
}
