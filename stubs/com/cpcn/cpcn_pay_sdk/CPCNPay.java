// Stand-in for CPCN pay SDK (com.cpcn.cpcn_pay_sdk), not served by Maven Central.
// Billing stand-in: there is no payment service, so every payment answers unpaid.
package com.cpcn.cpcn_pay_sdk;

import android.app.Activity;

public class CPCNPay {

    public static final String UNPAID = "4000";

    public static void zhifubaoPay(Activity activity, String payParams, ZhifubaoCallback callback) {
        callback.onResult(new PayResult(UNPAID, "payment service not available"));
    }
}
