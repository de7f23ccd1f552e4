// Stand-in for CPCN pay SDK (com.cpcn.cpcn_pay_sdk), not served by Maven Central.
// Outcome of a payment: resultStatus "9000" is paid; anything else is unpaid.
package com.cpcn.cpcn_pay_sdk;

public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(String resultStatus, String memo) {
        this.resultStatus = resultStatus;
        this.memo = memo;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "}";
    }
}
