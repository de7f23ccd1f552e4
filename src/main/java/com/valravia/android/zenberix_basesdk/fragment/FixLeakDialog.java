/*
 * Dialog for a DialogFragment that keeps only a weak reference to its host fragment. Closing the
 * dialog also dismisses that fragment, if it is still reachable.
 */
package com.valravia.android.zenberix_basesdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;

public class FixLeakDialog extends Dialog {

    /**
     * Null when built with the single-argument constructor, so dismiss then closes only the
     * dialog.
     */
    private WeakReference<DialogFragment> hostFragmentReference;
    public FixLeakDialog(@NonNull Context context) {
        super(context);
    }

    public FixLeakDialog(@NonNull Context context, int themeResId,DialogFragment dialogFragment) {
        super(context, themeResId);
        hostFragmentReference = new WeakReference<>(dialogFragment);
    }

    // Cancel/dismiss messages and listeners are ignored so the dialog holds no reference back to its host.
    @Override
    public void setCancelMessage(Message msg) {

    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {


    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(hostFragmentReference!=null&&hostFragmentReference.get()!=null){
            // Allowing state loss avoids the exception a plain dismiss throws once the host's
            // state has been saved, such as when the dialog closes after the activity has stopped.
            hostFragmentReference.get().dismissAllowingStateLoss();
        }

    }

    @Override
    public void setDismissMessage(Message msg) {

    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {


    }
}
