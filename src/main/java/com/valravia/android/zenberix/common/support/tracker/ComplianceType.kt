/*
 * Pairs the two compliance results with the string codes "1" and "2".
 */
package com.valravia.android.zenberix.common.support.tracker

enum class ComplianceType(val type: String) {
    COMPLIANCE_YES("1"),     //通过合规
    COMPLIANCE_NO("2")       //不通过合规
}
