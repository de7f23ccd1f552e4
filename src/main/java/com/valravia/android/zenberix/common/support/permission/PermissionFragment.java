/*
 * Runs runtime-permission requests for PermissionsEntity objects and reports each outcome to the
 * entity's IPermissionRequestCallBack with its request code. requestPermission stores the entity
 * under its request code and posts a message, and WorkHandler then calls startRequestPermission,
 * which either reports success at once or asks the system. onRequestPermissionsResult rechecks
 * each permission of the stored entity, and at the first denied one permissionDenied reports
 * failure, asks again through PermissionDialog, or offers the app's settings page. The fragment is
 * retained across configuration changes, and onDestroy drops pending messages, stored entities and
 * any open dialog.
 */
package com.valravia.android.zenberix.common.support.permission;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.ref.WeakReference;

public class PermissionFragment extends Fragment {

    private static final String TAG = "PermissionFragment";

    //key 对应的是权限请求码 requestCode
    //mPermission 是传递过来的权限数据。
    private SparseArray<PermissionsEntity> mPermission = new SparseArray<>();

    private Dialog mDialog;

    private final Handler mHandler = new WorkHandler(this);

    private static class WorkHandler extends Handler {
        /**
         * A weak reference keeps a queued message from holding the fragment reachable; once it is
         * cleared the message does nothing.
         */
        private WeakReference<PermissionFragment> mFragment;

        WorkHandler(PermissionFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PermissionFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            // arg1 carries the request code; if the entity is gone, for example after onDestroy
            // cleared the map, nothing happens.
            PermissionsEntity item = fragment.mPermission.get(msg.arg1);
            if (item != null) {
                fragment.startRequestPermission(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);//配置变更时保留该Fragment实例
    }

    private void startRequestPermission(PermissionsEntity permissionEntity) {
        // When RuntimePermissionUtils reports the whole set as granted, success is reported
        // immediately and no system prompt appears.
        if (RuntimePermissionUtils.isPermissionsGranted(getContext(), permissionEntity.getPermissions())) {
            //已有权限，直接回调
            notifyPermissionGainedSuccess(permissionEntity);
        } else {
            RuntimePermissionUtils.requestPermission(this, permissionEntity.getPermissions(),
                    permissionEntity.getRequestCode());
        }
    }

    /**
     * 外部引用
     */
    public void requestPermission(PermissionsEntity entity) {
        if (entity == null) {
            return;
        }
        mPermission.put(entity.getRequestCode(), entity);
        Message message = mHandler.obtainMessage();
        message.arg1 = entity.getRequestCode();
        // The request is deferred to WorkHandler instead of started inline, so it begins on a
        // later turn of the handler's message loop.
        mHandler.sendMessage(message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for request codes this fragment did not store are ignored.
        PermissionsEntity entity = mPermission.get(requestCode);
        if (entity == null) {
            return;
        }
        // Grant state is re-read per permission instead of taken from grantResults, and only the
        // first denied permission is handled, so each result leads to at most one dialog.
        for (String permission : entity.getPermissions()) {
            if (!RuntimePermissionUtils.isPermissionGranted(getContext(), permission)) {
                permissionDenied(permission, permissions, requestCode);
                return;
            }
        }

        //申请的权限都允许了
        notifyPermissionGainedSuccess(entity);
    }

    private void permissionDenied(String permission, String[] permissions, int requestCode) {
        // True means the user denied earlier and may still be asked; false covers both a permanent
        // denial and a permission never asked before, and both lead to the settings dialog.
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        Log.d(TAG, "permissionDenied 不再提示: " + rationale);
        Log.d(TAG, "permissionDenied permission: " + permission);
        PermissionsEntity entity = mPermission.get(requestCode);
        if (entity == null) {
            return;
        }
        if (rationale) {//还可以提示获取权限
            if (entity.isNecessary()) {//如果是必要的则提示，否则回调失败
                requestPermissionHint(entity);
            } else {
                notifyPermissionGainedFailed(entity);
            }
        } else {//永久禁止,或者是第一次调用
            requestPermissionBySystemSettings(entity);
        }
    }



    private void requestPermissionHint(final PermissionsEntity permissionEntity) {
        // The dialog's request button runs startRequestPermission again, which can lead back here
        // if the user denies again; cancel reports failure.
        mDialog = PermissionHelper.showRequestPermissionDialog(getActivity(), permissionEntity, true, new PermissionDialog.IPermissionDialogListener() {
            @Override
            public void requestPermission(PermissionsEntity permissionsEntity) {
                startRequestPermission(permissionsEntity);
            }

            @Override
            public void requestCancel(PermissionsEntity permissionsEntity) {
                notifyPermissionGainedFailed(permissionEntity);
            }
        });
    }

    //弹窗引导用户到系统设置中开启权限
    private void requestPermissionBySystemSettings(final PermissionsEntity permissionEntity) {
        mDialog = PermissionHelper.showRequestPermissionDialog(getActivity(), permissionEntity, false, new PermissionDialog.IPermissionDialogListener() {
            @Override
            public void requestPermission(PermissionsEntity permissionsEntity) {
                // Failure is reported before the settings page opens, and onActivityResult only
                // calls super, so a grant made in settings is not reported by this fragment.
                notifyPermissionGainedFailed(permissionEntity);
                gotoApplicationInfoBySettings(permissionEntity.getRequestCode());//让用户使用系统设置进行权限配置
            }

            @Override
            public void requestCancel(PermissionsEntity permissionsEntity) {
                notifyPermissionGainedFailed(permissionEntity);
            }
        });
    }

    private static void notifyPermissionGainedFailed(PermissionsEntity permissionsEntity) {
        if (permissionsEntity == null) {
            return;
        }
        IPermissionRequestCallBack requestPermissionCallBack = permissionsEntity.getRequestCallBack();
        if (requestPermissionCallBack != null) {
            requestPermissionCallBack.onPermissionGainedFailed(permissionsEntity.getRequestCode());
        }
    }

    private static void notifyPermissionGainedSuccess(PermissionsEntity permissionEntity) {
        if (permissionEntity == null) {
            return;
        }
        IPermissionRequestCallBack requestPermissionCallBack = permissionEntity.getRequestCallBack();
        if (requestPermissionCallBack != null) {
            requestPermissionCallBack.onPermissionGainedSuccess(permissionEntity.getRequestCode());
        }
    }

    private void recycleDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * 跳转到 Settings 界面建议配置权限
     */
    private void gotoApplicationInfoBySettings(int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package: URI with this app's package name opens its details page; any exception,
            // including one from a missing context, is printed and swallowed.
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing messages and entities here stops a queued request from starting after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        mPermission.clear();
        recycleDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // These lifecycle overrides only add VdsAgent reporting after the normal super call.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
