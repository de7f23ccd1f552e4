/*
 * Dialog that explains a pending permission request with a title, one row per permission detail
 * and a button that either asks again or sends the user to system settings. setPermission,
 * isCanRequest and addPermissionClickListener must be called before the dialog is created, because
 * onCreate reads those fields once to build the views. The close and request buttons report the
 * same PermissionsEntity to the listener and then dismiss the dialog.
 */
package com.valravia.android.zenberix.common.support.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.android.zenberix_basesdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PermissionDialog extends Dialog implements View.OnClickListener {

    private PermissionsEntity mPermission;
    private TextView mPermissionTitle;
    private TextView mButtonRequest;

    /**
     * True, the default, makes the button ask again and hides the settings hint; false switches to
     * the go-to-settings wording and shows the hint.
     */
    private boolean mCanRequest = true;

    private IPermissionDialogListener mListener;

    public PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PermissionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PermissionDialog(Context context) {
        super(context);
    }

    public void setPermission(PermissionsEntity permission) {
        mPermission = permission;
    }

    public void isCanRequest(boolean canRequest) {
        mCanRequest = canRequest;
    }

    public void addPermissionClickListener(IPermissionDialogListener requestPermissionDialogListener) {
        mListener = requestPermissionDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These ids must exist in dialog_permission, or the setOnClickListener calls below throw a
        // NullPointerException.
        setContentView(R.layout.dialog_permission);

        mPermissionTitle = findViewById(R.id.permission_title);
        View buttonCancel = findViewById(R.id.permission_close);
        buttonCancel.setOnClickListener(this);
        mButtonRequest = findViewById(R.id.permission_request);
        mButtonRequest.setOnClickListener(this);
        TextView permissionSettingHint = findViewById(R.id.permission_settings_hint);

        LinearLayout permissionContent = findViewById(R.id.permission_content);

        // With no entity set, the title keeps the layout's text; otherwise its wording depends on
        // whether the entity is marked necessary, formatted with the app name in both cases.
        if (mPermission != null) {
            String permissionTitle ;
            if (mPermission.isNecessary()) {
                permissionTitle = getContext().getResources().getString(R.string.permission_title_necessary,getContext().getString(R.string.app_name));
            } else {
                permissionTitle = getContext().getResources().getString(R.string.permission_title_no_necessary,getContext().getString(R.string.app_name));
            }
            mPermissionTitle.setText(permissionTitle);
        }

        permissionSettingHint.setText(getContext().getString(R.string.permission_settings_hint,getContext().getString(R.string.app_name)));
        int hintVisibility = mCanRequest ? View.GONE : View.VISIBLE;
        permissionSettingHint.setVisibility(hintVisibility);
        // The visibility change is reported to VdsAgent as well as applied to the view.
        VdsAgent.onSetViewVisibility(permissionSettingHint, hintVisibility);

        mButtonRequest.setText(mCanRequest ? getContext().getResources().getString(R.string.permission_open) : getContext().getResources().getString(R.string.permission_go_open));

        addPermissionItems(permissionContent);
    }

    private void addPermissionItems(LinearLayout permissionContent) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One row per PermissionData from PermissionHelper.getPermissionDetail; each row is
        // inflated without a parent and gets full width from lp when added.
        for (PermissionData permissionData : PermissionHelper.getPermissionDetail(getContext(), mPermission).values()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_permission_item, null);
            ImageView icon = view.findViewById(R.id.permission_icon);
            TextView title = view.findViewById(R.id.permission_title);
            TextView desc = view.findViewById(R.id.permission_desc);

            icon.setImageResource(permissionData.getIconId());
            title.setText(permissionData.getName());
            desc.setText(permissionData.getDesc());

            permissionContent.addView(view, lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button notifies the listener, if one is set, before dismissing, so the callback
        // runs while the dialog is still showing; clicks on other ids are ignored.
        VdsAgent.onClick(this, v);
        int viewId = v.getId();
        if (viewId == R.id.permission_close) {
            notifyRequestPermissionCancel();
            dismiss();
        } else if (viewId == R.id.permission_request) {
            notifyRequestPermission();
            dismiss();
        }
    }

    private void notifyRequestPermissionCancel() {
        if (mListener != null) {
            mListener.requestCancel(mPermission);
        }
    }

    private void notifyRequestPermission() {
        if (mListener != null) {
            mListener.requestPermission(mPermission);
        }
    }

    /**
     * Both callbacks receive the entity set on the dialog, which is null if setPermission was
     * never called.
     */
    public interface IPermissionDialogListener {
        void requestPermission(PermissionsEntity permissionEntity);

        void requestCancel(PermissionsEntity permissionEntity);
    }
}
