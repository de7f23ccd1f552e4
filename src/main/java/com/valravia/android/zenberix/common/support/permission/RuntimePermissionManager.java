/*
 * Asks for runtime permissions on behalf of an Activity, FragmentActivity or support Fragment, and
 * reports the outcome through the entity's callback. requestPermission first resolves the owning
 * Activity. If the permissions are already granted, it reports success at once. Otherwise it keeps
 * one manager per requesting object, keyed by its hash code in a static pool, and shows an
 * explanation dialog. Confirming the dialog adds a headless fragment, support or framework
 * depending on the Activity type, and forwards the request to it. Cancelling reports failure.
 * recycle must be called with the same object to drop the pool entry, dismiss the dialog and
 * remove the fragment.
 */
package com.valravia.android.zenberix.common.support.permission;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class RuntimePermissionManager {

    private static final String TAG = "RuntimePermissionManage";

    /**
     * Managers keyed by the hash code of the requesting Activity or Fragment.
     */
    private static SparseArray<RuntimePermissionManager> PERMISSION_MANAGER_POOL = new SparseArray<>();

    /**
     * Per-manager entity store; recycle empties it.
     */
    private SparseArray<PermissionsEntity> mPermission = new SparseArray<>();

    /**
     * Explanation dialog currently shown for this manager; recycleDialog dismisses it and clears
     * the reference.
     */
    private Dialog mDialog;

    /**
     * Initiate an application for permission
     * @param permission PermissionsEntity
     * @param object Activity, Fragment, etc. objects
     */
    public static RuntimePermissionManager requestPermission(PermissionsEntity permission, Object object) {
        if (permission == null || object == null) {
            return null;
        }

        Activity activity = null;
        if (object instanceof FragmentActivity) {
            activity = (FragmentActivity) object;
        } else if (object instanceof Activity) {
            activity = (Activity) object;
        } else if (object instanceof Fragment) {
            activity = ((Fragment)object).getActivity();
        } else {
            return null;
        }
        // The pool is read before the grant check, so the already-granted path returns the
        // existing manager for this object, or null when none was registered.
        RuntimePermissionManager manager = PERMISSION_MANAGER_POOL.get(object.hashCode());
        if (RuntimePermissionUtils.isPermissionsGranted(activity, permission.getPermissions())) {
            notifyPermissionGainedSuccess(permission);
            return manager;
        }

        // A manager is created only when missing, so repeated requests from the same object reuse
        // one pool entry and just replace its dialog reference.
        if (manager == null) {
            manager = new RuntimePermissionManager();
            PERMISSION_MANAGER_POOL.put(object.hashCode(), manager);
        }
        // Effectively final copy so the anonymous listener can capture the resolved Activity.
        final Activity context = activity;
        manager.mDialog = PermissionHelper.showRequestPermissionDialog(activity, permission, true, new PermissionDialog.IPermissionDialogListener() {
            @Override
            public void requestPermission(PermissionsEntity permissionsEntity) {
                // Uses the outer permission captured from requestPermission, not the entity handed
                // to the listener.
                startRequestPermission(context, permission);
            }

            @Override
            public void requestCancel(PermissionsEntity entity) {
                // A dialog cancel is reported as a failure with the entity's request code, without
                // any system prompt being shown.
                notifyPermissionGainedFailed(permission);
            }
        });
        return manager;
    }

    public void permissionRequestResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void permissionRequestResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
    }

    private static void startRequestPermission(Activity activity, PermissionsEntity permission) {
        // FragmentActivity goes through the support fragment manager with PermissionFragment; any
        // other Activity uses the framework android.app fragments with
        // PermissionFragmentForAppPkg.
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag is derived from the Activity's hash, so one headless fragment per Activity
            // is found and reused across requests.
            String tag = "permission_fragment_" + activity.hashCode();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new PermissionFragment();
                // The add itself runs while the last argument is evaluated; the VdsAgent hook
                // receives the same transaction, fragment and tag.
                VdsAgent.onFragmentTransactionAdd(transaction, fragment, tag, transaction.add(fragment, tag));
                // commitAllowingStateLoss lets the add go through even after the Activity has
                // saved its state, instead of throwing.
                transaction.commitAllowingStateLoss();
            }
            if (fragment instanceof PermissionFragment) {
                ((PermissionFragment)fragment).requestPermission(permission);
            }
        } else {
            android.app.FragmentManager fragmentManager = activity.getFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            android.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            String tag = "permission_fragment_" + activity.hashCode();
            android.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new PermissionFragmentForAppPkg();
                VdsAgent.onFragmentTransactionAdd(transaction, fragment, tag, transaction.add(fragment, tag));
                transaction.commitAllowingStateLoss();
            }
            if (fragment instanceof PermissionFragmentForAppPkg) {
                ((PermissionFragmentForAppPkg)fragment).requestPermission(permission);
            }
        }
    }

    /**
     * The callback is optional; when present it gets the entity's request code back.
     */
    private static void notifyPermissionGainedSuccess(PermissionsEntity entity) {
        if (entity == null) {
            return;
        }
        IPermissionRequestCallBack callBack = entity.getRequestCallBack();
        if (callBack != null) {
            callBack.onPermissionGainedSuccess(entity.getRequestCode());
        }
    }

    private static void notifyPermissionGainedFailed(PermissionsEntity entity) {
        if (entity == null) {
            return;
        }
        IPermissionRequestCallBack callBack = entity.getRequestCallBack();
        if (callBack != null) {
            callBack.onPermissionGainedFailed(entity.getRequestCode());
        }
    }

    /**
     * Dismisses only a dialog that is still showing, but clears the reference in every case.
     */
    private void recycleDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * Recycled resources
     * @param object Activity, Fragment, etc. objects
     */
    public void recycle(Object object) {
        // State, the pool entry and the dialog are released before the Activity is resolved, so
        // even an unsupported object type still drops its pool entry.
        mPermission.clear();
        PERMISSION_MANAGER_POOL.remove(object.hashCode());
        recycleDialog();

        Activity activity = null;
        if (object instanceof FragmentActivity) {
            activity = (FragmentActivity) object;
        } else if (object instanceof Activity) {
            activity = (Activity) object;
        } else if (object instanceof Fragment) {
            activity = ((Fragment)object).getActivity();
        } else {
            return;
        }
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag is built from the hash of the object passed in; for an Activity this matches
            // the tag used when the fragment was added.
            String tag = "permission_fragment_" + object.hashCode();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
                // Removal is committed only when a fragment with that tag exists.
                transaction.commitAllowingStateLoss();
            }
        } else {
            android.app.FragmentManager fragmentManager = activity.getFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            android.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            String tag = "permission_fragment_" + object.hashCode();
            android.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

}
