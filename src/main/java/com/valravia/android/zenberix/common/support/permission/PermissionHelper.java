/*
 * Holds a fixed table of display data (name, description and icon) for nine runtime permissions
 * and builds the dialog that the permission fragment shows. showRequestPermissionDialog configures
 * and shows a PermissionDialog for an entity. getPermissionDetail turns an entity's
 * still-ungranted permissions into display entries taken from the table.
 */
package com.valravia.android.zenberix.common.support.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.valravia.android.zenberix_basesdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {

    /**
     * Keyed by the Manifest permission string; filled once in the static block and only read
     * afterwards. The read and write entries for storage, and for calendar, share one name, which
     * matters in getPermissionDetail.
     */
    private static final Map<String, PermissionData> PERMISSIONS = new HashMap<>();

    static {
        PermissionData storageEntity = new PermissionData(Manifest.permission.READ_EXTERNAL_STORAGE);
        storageEntity.setName("存储权限").setDesc("缓存图片视频，降低流量消耗").setIconId(R.drawable.icon_permission_store);
        PERMISSIONS.put(Manifest.permission.READ_EXTERNAL_STORAGE, storageEntity);

        PermissionData writeStorageEntity = new PermissionData(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        writeStorageEntity.setName("存储权限").setDesc("缓存图片视频，降低流量消耗").setIconId(R.drawable.icon_permission_store);
        PERMISSIONS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, writeStorageEntity);

        PermissionData locationEntity = new PermissionData(Manifest.permission.ACCESS_FINE_LOCATION);
        locationEntity.setName("定位权限").setDesc("查询当前位置，便于您填写地址").setIconId(R.drawable.icon_permission_local);
        PERMISSIONS.put(Manifest.permission.ACCESS_FINE_LOCATION, locationEntity);

        PermissionData phoneEntity = new PermissionData(Manifest.permission.READ_PHONE_STATE);
        phoneEntity.setName("获取手机信息权限").setDesc("校验IMEI&IMSI码，防止账号被盗").setIconId(R.drawable.icon_permission_message);
        PERMISSIONS.put(Manifest.permission.READ_PHONE_STATE, phoneEntity);

        PermissionData calendarEntity = new PermissionData(Manifest.permission.READ_CALENDAR);
        calendarEntity.setName("访问日历权限").setDesc("添加学习课表，提醒上课不迟到").setIconId(R.drawable.icon_permission_calendar);
        PERMISSIONS.put(Manifest.permission.READ_CALENDAR, calendarEntity);

        PermissionData wCalendarEntity = new PermissionData(Manifest.permission.WRITE_CALENDAR);
        wCalendarEntity.setName("访问日历权限").setDesc("添加学习课表，提醒上课不迟到").setIconId(R.drawable.icon_permission_calendar);
        PERMISSIONS.put(Manifest.permission.WRITE_CALENDAR, wCalendarEntity);

        PermissionData accountEntity = new PermissionData(Manifest.permission.GET_ACCOUNTS);
        // This is the only entry with no description set.
        accountEntity.setName("访问手机账户权限").setIconId(R.drawable.icon_permission_account);
        PERMISSIONS.put(Manifest.permission.GET_ACCOUNTS, accountEntity);

        PermissionData cameraEntity = new PermissionData(Manifest.permission.CAMERA);
        cameraEntity.setName("相机权限").setDesc("开启相机权限，拍摄照片上传").setIconId(R.drawable.icon_permission_camera);
        PERMISSIONS.put(Manifest.permission.CAMERA, cameraEntity);

        PermissionData recordEntity = new PermissionData(Manifest.permission.RECORD_AUDIO);
        recordEntity.setName("录音权限").setDesc("开启录音权限，提交口语练习").setIconId(R.drawable.icon_permission_record);
        PERMISSIONS.put(Manifest.permission.RECORD_AUDIO, recordEntity);
    }

    /**
     * Returns null without showing anything when the context is an Activity that is finishing, so
     * callers must allow a null result. canRequest is passed to the dialog unchanged; the fragment
     * passes true for its re-ask dialog and false for its settings dialog. setCancelable(false)
     * stops the back key from closing the dialog, so the outcome arrives only through the
     * listener.
     */
    public static Dialog showRequestPermissionDialog(Context context,
                                                   PermissionsEntity permissionEntity, boolean canRequest,
                                                   PermissionDialog.IPermissionDialogListener listener){
        if((context instanceof Activity)&& ((Activity) context).isFinishing()){
            return null;
        }
        PermissionDialog dialog = new PermissionDialog(context, R.style.Custome_Dialog_Style);
        dialog.isCanRequest(canRequest);
        dialog.setPermission(permissionEntity);
        dialog.addPermissionClickListener(listener);
        dialog.setCancelable(false);
        dialog.show();
        VdsAgent.showDialog(dialog);
        return dialog;
    }

    /**
     * The result is keyed by display name, not by permission string, so entries sharing a name
     * collapse. For example, if READ_ and WRITE_EXTERNAL_STORAGE are both ungranted, one entry
     * remains, for whichever comes later in the array. Granted permissions and permissions missing
     * from the table are skipped, and the HashMap has no defined order. A null entity or an empty
     * array gives an empty map.
     */
    public static Map<String, PermissionData> getPermissionDetail(Context context, PermissionsEntity permissionsEntity) {
        Map<String, PermissionData> map = new HashMap<>();
        if (permissionsEntity == null) {
            return map;
        }
        String[] pers = permissionsEntity.getPermissions();
        if (pers != null && pers.length > 0) {
            for (String per: pers) {
                if (!RuntimePermissionUtils.isPermissionGranted(context, per)) {
                    PermissionData entity = PERMISSIONS.get(per);
                    if (entity != null) {
                        map.put(entity.getName(), entity);
                    }
                }
            }
        }
        return map;
    }

}
