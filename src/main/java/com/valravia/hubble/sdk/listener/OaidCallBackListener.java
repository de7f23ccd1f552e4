/*
 * Callback that hands back a support flag together with the oaid string.
 */
package com.valravia.hubble.sdk.listener;

public interface OaidCallBackListener {
    void oaidBack(boolean isSupport, String oaid);
}
