/*
 * Adapts Android's call-state callbacks into a three-value PHONESTATE enum and forwards each one
 * to a single callback supplied at construction.
 */
package com.zenberix.wzzbvideoplayer.util;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public class MyPhoneListener extends android.telephony.PhoneStateListener {

    public enum PHONESTATE {
        PHONE_STATE_HANGUP, PHONE_STATE_RING, PHONE_STATE_CONNECT
    }

    public interface PhoneStateListener {
        void onPhoneStateChanged(PHONESTATE phonestate);
    }

    private PhoneStateListener phonestateListener;

    /**
     * lis is called for every recognised call state without a null check, so it must be non-null.
     */
    public MyPhoneListener(PhoneStateListener lis) {
        this.phonestateListener = lis;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Idle maps to hang-up, ringing to ring and off-hook to connect; any other state value is
        // ignored.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                this.phonestateListener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_HANGUP);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                this.phonestateListener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_RING);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                this.phonestateListener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_CONNECT);
                break;
        }
    }
}
