/*
 * Describes one permission request: the permission strings, the request code that matches results
 * to it, optional title and description text, whether it is necessary, and the callback for
 * success or failure. Instances are made only through PermissionBuild, whose build() checks the
 * permissions and request code before the builder's fields are copied.
 */
package com.valravia.android.zenberix.common.support.permission;

import android.text.TextUtils;

/**
 * 权限申请对象实体
 *
 */
public class PermissionsEntity {

    // 待申请的权限
    private String[] mPermissions;
    //请求码
    private int mRequestCode;
    //给用户的描述
    private String mDesc;

    private String mTitle;
    // 权限获取回调
    private IPermissionRequestCallBack mRequestCallBack;
    // 是否是必要权限
    private boolean mNecessary;

    /**
     * Private, so build() is the only way to create an instance; no field changes after this.
     */
    private PermissionsEntity(PermissionBuild permissionBuild) {
        this.mPermissions = permissionBuild.mPermissions;
        this.mRequestCode = permissionBuild.mRequestCode;
        this.mTitle = permissionBuild.mTitle;
        this.mDesc = permissionBuild.mDesc;
        this.mNecessary = permissionBuild.mNecessary;
        this.mRequestCallBack = permissionBuild.mRequestCallBack;
    }


    public String[] getPermissions(){
        return mPermissions;
    }

    public int getRequestCode(){
        return mRequestCode;
    }


    /**
     * Null or empty text comes back as "", so display code never receives null from this getter or
     * from getTitle.
     */
    public String getDesc(){
        return TextUtils.isEmpty(mDesc)?"":mDesc;
    }

    public String getTitle() {
        return TextUtils.isEmpty(mTitle)?"":mTitle;
    }

    public boolean isNecessary() {
        return mNecessary;
    }

    public IPermissionRequestCallBack getRequestCallBack() {
        return mRequestCallBack;
    }

    /**
     * Only the permissions and the request code are required. The title, description, necessary
     * flag (default false) and callback are optional.
     */
    public static class PermissionBuild{
        private String mTitle;
        private String[] mPermissions;
        private int mRequestCode;
        private String mDesc;
        private boolean mNecessary;
        private IPermissionRequestCallBack mRequestCallBack;

        public PermissionBuild(String[] permissions, int requestCode){
            this.mPermissions = permissions;
            this.mRequestCode = requestCode;
        }

        public PermissionBuild title(String title) {
            mTitle = title;
            return this;
        }

        public PermissionBuild description(String description){
            mDesc = description;
            return this;
        }

        public PermissionBuild addRequestCallBack(IPermissionRequestCallBack callback){
            mRequestCallBack = callback;
            return this;
        }

        public PermissionBuild necessary(boolean necessary) {
            mNecessary = necessary;
            return this;
        }

        public PermissionsEntity build(){
            //1，校验权限非空及requestCode范围
            if(mPermissions == null || mPermissions.length == 0){
                throw new IllegalArgumentException("permission must not empty");
            }

            // Only -1 or a value that fits in the low 16 bits passes. 65535 (0xFFFF) is accepted,
            // 65536 (0x10000) sets bit 16 and throws, and a negative value such as -2 has its high
            // bits set and throws too.
            if (mRequestCode != -1 && (mRequestCode & 0xFFFF0000) != 0) {
                throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
            }

            //2，返回封装的实体
            return new PermissionsEntity(this);
        }

    }

}
