/*
 * Shows a guide dialog with an optional title, content text, a confirm label and a close icon, and
 * reports the user's choice to an AlertListener. Values are set through chainable setters before
 * show(). onCreate inflates the layout and initView copies the values into the views once, so
 * setter calls made after creation do not change what is displayed. Each button calls the
 * listener, if one is set, and then dismisses the dialog.
 */
package com.valravia.android.zenberix.common.support.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.android.zenberix_basesdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PermissionGuideDialog extends Dialog {

    private String title;
    private String content;
    private String positiveText;
    private TextView tvOk, tvTitle, tvContent;
    private ImageView ivCancel;
    private AlertListener listener;

    /**
     * Plain factory equivalent to the one-argument constructor; the caller still chains the
     * setters and calls show().
     */
    public static PermissionGuideDialog getInstance(Context context) {
        final PermissionGuideDialog dialog = new PermissionGuideDialog(context);
        return dialog;
    }

    public PermissionGuideDialog(Context context) {
        super(context);
    }

    /**
     * The second argument is passed on as the dialog's theme resource.
     */
    public PermissionGuideDialog(Context context, int id) {
        super(context, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_guide);

        if (getWindow() != null) {
            // A transparent window background means only the layout's own drawing is visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        initView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the listener once the dialog leaves the window, so setAlertListener must be
        // called again before this instance is shown again.
        listener = null;
    }

    private void initView() {
        tvOk = (TextView) findViewById(R.id.permission_guide_ok);
        ivCancel = (ImageView) findViewById(R.id.permission_guide_cancel);
        tvTitle = findViewById(R.id.permission_guide_title);
        tvContent = findViewById(R.id.permission_guide_content);
        tvOk.setOnClickListener((v) -> {
            VdsAgent.lambdaOnClick(v);
            if (listener != null) {
                listener.ok();
            }
            dismiss();
        });
        ivCancel.setOnClickListener((v) -> {
            VdsAgent.lambdaOnClick(v);
            if (listener != null) {
                listener.cancel();
            }
            dismiss();
        });

        // A null title or content hides its view (set to GONE and reported to VdsAgent); a null
        // positiveText keeps the layout's default label.
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvTitle, View.GONE);
        }
        if (content != null) {
            tvContent.setText(content);
        } else {
            tvContent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvContent, View.GONE);
        }
        if (positiveText != null) {
            tvOk.setText(positiveText);
        }

    }


    public PermissionGuideDialog title(String title) {
        this.title = title;
        return this;
    }

    public PermissionGuideDialog content(String content) {
        this.content = content;
        return this;
    }

    public PermissionGuideDialog positiveText(String ok) {
        this.positiveText = ok;
        return this;
    }

    public PermissionGuideDialog setAlertListener(AlertListener listener) {
        this.listener = listener;
        return this;
    }


    public interface AlertListener {

        void ok();

        void cancel();

    }
}
