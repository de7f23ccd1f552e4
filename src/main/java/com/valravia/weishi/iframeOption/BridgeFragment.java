/*
 * Relays this fragment's lifecycle and permission-result events to a set of registered callbacks,
 * so code that is not a fragment can follow a host's lifecycle. Callers register a Callback. On
 * each event the fragment first runs the framework super method and then notifies every registered
 * callback. Resume, pause, hidden and visibility changes are also reported to VdsAgent.
 * requestPermissionsCompat issues the request from this fragment, so its result comes back through
 * onRequestPermissionsResult to the callbacks.
 */
package com.valravia.weishi.iframeOption;

import androidx.fragment.app.Fragment;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashSet;
import java.util.Set;

public final class BridgeFragment extends Fragment {

    public static final String TAG = BridgeFragment.class.getName();

    /**
     * Backed by a HashSet, so adding the same callback twice registers it once and the
     * notification order is not defined; the set starts with capacity 2.
     */
    private Set<Callback> mCallbackSet = new HashSet<>(2);

    public void addCallback(Callback callback) {
        mCallbackSet.add(callback);
    }

    public void removeCallback(Callback callback) {
        mCallbackSet.remove(callback);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Callbacks run after super.onStart, so the fragment is already started when they are
        // told; null entries are skipped.
        for (Callback callback : mCallbackSet) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        for (Callback callback : mCallbackSet) {
            if (callback != null) {
                callback.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        for (Callback callback : mCallbackSet) {
            if (callback != null) {
                callback.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (Callback callback : mCallbackSet) {
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Callback callback : mCallbackSet) {
            if (callback != null) {
                callback.onDestroy();
            }
        }
    }

    /**
     * Requests through this fragment so the result is delivered to onRequestPermissionsResult
     * below and passed on to the callbacks with the same requestCode.
     */
    public void requestPermissionsCompat(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Callback callback : mCallbackSet) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    public interface Callback {

        public void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult);
    }
}
