/*
 * Shared runtime-permission groups for requests: storage read and write, and camera together with
 * storage write.
 */
package com.valravia.android.zenberix.common.support.permission;

import android.Manifest;

public class PermissionCommon {

    //对应了一些公共申请的权限
    //SD权限
    public static final String[] PERMISSION_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    //存储和相机权限
    public static final String[] PERMISSION_STORAGE_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

}
