/*
 * Runs runtime permission requests from a headless retained fragment. requestPermission stores
 * each PermissionsEntity under its request code and posts that code to WorkHandler, which later
 * looks the entity up and calls startRequestPermission. If every permission is already granted,
 * the entity's callback gets success at once; otherwise the system prompt is shown and
 * onRequestPermissionsResult checks each permission again. A denial leads to a re-ask dialog, a
 * plain failure, or a dialog offering the app's system settings page, depending on rationale state
 * and the entity's necessary flag. The mPermission map, the queued messages and the one tracked
 * dialog are shared state, all released in onDestroy.
 */
package com.valravia.android.zenberix.common.support.permission;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.ref.WeakReference;

/**
 * support权限管理 app包名下使用
 *
 */
public class PermissionFragmentForAppPkg extends Fragment {

    private static final String TAG = "PermissionFragment";

    /**
     * Last dialog shown by requestPermissionHint or requestPermissionBySystemSettings; it can be
     * null when the activity was finishing, and recycleDialog dismisses it.
     */
    private Dialog mDialog;

    //权限集合
    private SparseArray<PermissionsEntity> mPermission = new SparseArray<>();

    /**
     * Created with no looper argument, so queued requests run on the looper of the thread that
     * builds the fragment; WorkHandler holds the fragment only weakly.
     */
    private final Handler mHandler = new WorkHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so mPermission and any queued requests, across configuration
        // changes of the host activity instead of recreating it.
        setRetainInstance(true);
    }

    /**
     * Either reports success at once or launches the system prompt; the answer arrives in
     * onRequestPermissionsResult with the same request code.
     */
    private void startRequestPermission(PermissionsEntity permissionEntity){
        final Activity activity = getActivity();
        String[] permissions = permissionEntity.getPermissions();
        //只有当所有的权限都已经授予了，才能执行
        if(RuntimePermissionUtils.isPermissionsGranted(activity, permissions)){
            //回调执行接口
            notifyPermissionGainedSuccess(permissionEntity);
            return;
        }
        // Asked through the fragment itself, so the answer comes to its onRequestPermissionsResult.
        // Before Android 6 a fragment cannot ask, and the activity is asked instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, permissionEntity.getRequestCode());
        } else {
            RuntimePermissionUtils.requestPermission(activity, permissions, permissionEntity.getRequestCode());
        }
    }

    /**
     * Public entry point. The entity is stored under its request code, so a second entity with the
     * same code replaces the first. The request itself starts on a later turn of the handler's
     * looper, not inside this call. A null entity is ignored and gets no callback.
     */
    public void requestPermission(PermissionsEntity permissionsEntity) {
        if (permissionsEntity == null) {
            return;
        }

        mPermission.put(permissionsEntity.getRequestCode(), permissionsEntity);
        // Only the code travels in the message and WorkHandler reads the entity back from
        // mPermission, so if the entity is replaced before the message runs, the newer one is
        // requested.
        Message message = mHandler.obtainMessage();
        message.arg1 = permissionsEntity.getRequestCode();
        mHandler.sendMessage(message);
    }

    /**
     * Grant state is read again for each permission of the stored entity rather than taken from
     * grantResults. For example, with {CAMERA, RECORD_AUDIO} and CAMERA still denied, only CAMERA
     * goes to permissionDenied and no success is reported. Codes with no stored entity, such as
     * after onDestroy cleared the map, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsEntity permissionsEntity = mPermission.get(requestCode);
        if (permissionsEntity == null) {
            return;
        }
        // 遍历所有权限，权限组中的权限在同一时刻只会存在一种状态
        for (String permission : permissionsEntity.getPermissions()) {
            if (!RuntimePermissionUtils.isPermissionGranted(getActivity(), permission)) {
                permissionDenied(permission, permissions, requestCode);
                return;
            }
        }
        // 全部通过
        notifyPermissionGainedSuccess(permissionsEntity);
    }

    /**
     * Chooses the follow-up for the first denied permission. A true rationale with a necessary
     * entity gives a dialog that can ask again, and with an optional entity gives failure. A false
     * rationale is treated as "don't ask again" and leads to the settings dialog.
     */
    private void permissionDenied(String permission, String[] permissions, int requestCode){
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        Log.d(TAG, "permissionDenied 不再提示: "+rationale);
        Log.d(TAG, "permissionDenied permission: "+permission);
        PermissionsEntity permissionsEntity = mPermission.get(requestCode);
        if (permissionsEntity == null) {
            return;
        }
        if (rationale) {
            // 必要权限进行提示
            if(permissionsEntity.isNecessary()) {
                requestPermissionHint(permissionsEntity);
            } else {
                // 可选权限，没有权限也不进行提示
                notifyPermissionGainedFailed(permissionsEntity);
            }
        } else {
            // 被勾选不再提示
            requestPermissionBySystemSettings(permissionsEntity);
        }
    }

    /**
     * The dialog is shown with canRequest true. Confirming restarts the whole request through
     * startRequestPermission, so each further denial with a rationale shows this dialog again
     * until the user grants or cancels.
     */
    private void requestPermissionHint(final PermissionsEntity permissionEntity){
        mDialog = PermissionHelper.showRequestPermissionDialog(
                getActivity(),
                permissionEntity,
                true,
                new PermissionDialog.IPermissionDialogListener() {
                    @Override
                    public void requestPermission(PermissionsEntity entity) {
                        startRequestPermission(entity);
                    }

                    @Override
                    public void requestCancel(PermissionsEntity entity) {
                        //回调执行接口
                        notifyPermissionGainedFailed(permissionEntity);
                    }
                });
    }

    /**
     * Static. A null entity or a null callback makes this a silent no-op, so callers need no
     * checks of their own.
     */
    private static void notifyPermissionGainedFailed(PermissionsEntity permissionEntity){
        if(permissionEntity == null){
            return;
        }
        IPermissionRequestCallBack callback = permissionEntity.getRequestCallBack();
        if(callback!=null){
            callback.onPermissionGainedFailed(permissionEntity.getRequestCode());
        }
    }

    /**
     * Same null handling as notifyPermissionGainedFailed, reporting success with the entity's
     * request code.
     */
    private static void notifyPermissionGainedSuccess(PermissionsEntity permissionEntity){
        if(permissionEntity == null){
            return;
        }
        IPermissionRequestCallBack callback = permissionEntity.getRequestCallBack();
        if(callback!=null){
            callback.onPermissionGainedSuccess(permissionEntity.getRequestCode());
        }
    }



    /**
     * The dialog is shown with canRequest false, so neither button asks again. Confirming reports
     * failure first and then opens the app's details settings, so the callback never waits for
     * what the user does there; onActivityResult only calls super.
     */
    private void requestPermissionBySystemSettings(final PermissionsEntity permissionEntity){
        mDialog = PermissionHelper.showRequestPermissionDialog(
                getActivity(),
                permissionEntity, false, new PermissionDialog.IPermissionDialogListener() {
            @Override
            public void requestPermission(PermissionsEntity entity) {
                //回调执行接口
                notifyPermissionGainedFailed(permissionEntity);
                gotoApplicationInfoBySettings(permissionEntity.getRequestCode());
            }

            @Override
            public void requestCancel(PermissionsEntity entity) {
                //回调执行接口
                notifyPermissionGainedFailed(permissionEntity);
            }
        });
    }

    /**
     * Dismisses the dialog only if it is still showing, then drops the reference either way.
     */
    private void recycleDialog(){
        if(mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * 进入到当前app的权限设置界面
     * @param requestCode 请求码
     */
    private void gotoApplicationInfoBySettings(int requestCode) {
        // Opens the system app-details screen for this package, addressed by a "package" URI built
        // from the activity's package name, and reuses the request code for
        // startActivityForResult. Any exception, such as no activity handling the intent, is
        // printed and swallowed.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data ){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued request messages, forgets stored entities so late results are ignored, and
        // dismisses any dialog still open.
        mHandler.removeCallbacksAndMessages(null);
        mPermission.clear();
        recycleDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each lifecycle override from here on forwards its event to VdsAgent after the super
        // call.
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

    /**
     * Static nested class with a WeakReference, so a queued message does not keep the fragment
     * reachable; if the fragment has been collected, the message is dropped.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<PermissionFragmentForAppPkg> mFragment;

        WorkHandler(PermissionFragmentForAppPkg permissionFragment) {
            mFragment = new WeakReference<>(permissionFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PermissionFragmentForAppPkg fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            // arg1 carries the request code set in requestPermission. A missing entry, for example
            // after onDestroy cleared the map, means nothing is started.
            PermissionsEntity permissionsEntity = fragment.mPermission.get(msg.arg1);
            if (permissionsEntity != null) {
                fragment.startRequestPermission(permissionsEntity);
            }
        }
    }
}
