/*
 * Describes one permission for display: the permission string is fixed at construction, while
 * name, description and icon resource id come from setters that return this for chaining. Fields
 * never set stay null, or 0 for the icon id.
 */
package com.valravia.android.zenberix.common.support.permission;

public class PermissionData {
    private String mPermission;
    private String mName;
    private String mDesc;
    private int mIconId;

    public PermissionData(String permission) {
        mPermission = permission;
    }

    public PermissionData setName(String name) {
        mName = name;
        return this;
    }

    public PermissionData setDesc(String desc) {
        mDesc = desc;
        return this;
    }

    public PermissionData setIconId(int iconId) {
        mIconId = iconId;
        return this;
    }

    public String getPermission() {
        return mPermission;
    }

    public String getName() {
        return mName;
    }

    public String getDesc() {
        return mDesc;
    }

    public int getIconId() {
        return mIconId;
    }
}
