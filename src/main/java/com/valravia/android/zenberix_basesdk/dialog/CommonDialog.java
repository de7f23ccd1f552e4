/*
 * A reusable two-button dialog. Callers store a title, message, button texts, colors and one
 * listener through setters. onCreate inflates dialog_custom_layout and copies that stored state
 * into the views; the framework runs it on the first show. The static show helper calls the
 * setters before show, which is the order this needs. Either button dismisses the dialog and then
 * reports Ok or Cancel to the listener, while the close icon only dismisses. Attach and detach
 * callbacks keep a flag that gates dismiss, and can optionally report Cancel whenever the dialog
 * leaves the window.
 */
package com.valravia.android.zenberix_basesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.android.zenberix_basesdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class CommonDialog extends Dialog {

    private TextView dialogTitle;
    private TextView dialogMessage;
    private TextView dialogNegative;
    private TextView dialogPositive;
    private ImageView ivClose;
    //是否attach到window
    private boolean isAttachWindow;

    /**
     * Stored content that only onCreate reads, so values set after the first show do not reach the
     * views.
     */
    private CharSequence title;
    private CharSequence message;
    private CharSequence negativeButtonText;
    private CharSequence positiveButtonText;
    /**
     * When false, onCreate hides both the second button view and the divider line.
     */
    private boolean positiveButtonEnable = true;
    /**
     * The one listener shared by both button handlers and by onDetachedFromWindow. When it is
     * null, clicks only dismiss.
     */
    private OnCommonDialogClickListener clickListener;
    private View dialogLine;

    /**
     * Color resource ids. 0, the default, means keep the layout color, because onCreate applies
     * only ids greater than 0.
     */
    private int mTitleColorId;
    private int mNegativeColorId;
    private int mPositiveColorId;
    /**
     * When true, every detach from the window reports Cancel, whether the dialog closed by button,
     * by close icon or by dismiss from code.
     */
    private boolean enableAutoCancel = false;

    public enum CommonDialogClickType {
        Cancel,
        Ok,
        Satisfied,
        Unsatisfied
    }

    public interface OnCommonDialogClickListener {
        void onCommonDialogClick(CommonDialogClickType type);
    }

    public interface  OnCommonDialogWithIDClickListener {
        void onCommonDialogClick(CommonDialogClickType type, int dialogId);
    }

    /**
     * Builds, fills and shows a dialog in one call. It returns null without showing when the
     * context is an Activity that is finishing, so callers must null-check the result. The button
     * arguments are string resource ids resolved through getString, and a null or empty title or
     * message leaves its view hidden.
     */
    public static CommonDialog show(Context context, String title, String message, int negativeButtonText,int positiveButtonText, OnCommonDialogClickListener listener) {
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }

        // All setters run before show, so onCreate finds the values already stored.
        CommonDialog dialog = new CommonDialog(context, R.style.Custome_Dialog_Style);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButtonText(negativeButtonText);
        dialog.setPositiveButtonText(positiveButtonText);
        dialog.setClickListener(listener);
        dialog.show();

        return dialog;
    }

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after this inflate, so ivClose and dialogMessage stay null until
        // the dialog is first shown.
        setContentView(R.layout.dialog_custom_layout);

        dialogTitle = (TextView) findViewById(R.id.custom_dialog_title);
        dialogMessage = (TextView) findViewById(R.id.custom_dialog_message);
        dialogNegative = (TextView) findViewById(R.id.customer_dialog_ok);
        dialogPositive = (TextView) findViewById(R.id.customer_dialog_cancel);
        dialogLine = findViewById(R.id.customer_dialog_line);

        ivClose = (ImageView) findViewById(R.id.iv_close);
        // The close icon never calls the listener. A Cancel reaches the listener from here only
        // through onDetachedFromWindow, when auto-cancel is enabled.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        findViewById(R.id.customer_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Dismiss runs before the listener is told which button was pressed.
                if (isShowing()) {
                    dismiss();
                }
                if (clickListener != null) {
                    clickListener.onCommonDialogClick(CommonDialogClickType.Cancel);
                }
            }
        });

        findViewById(R.id.customer_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (isShowing()) {
                    dismiss();
                }
                if (clickListener != null) {
                    clickListener.onCommonDialogClick(CommonDialogClickType.Ok);
                }
            }
        });

        // A null or empty title hides the title view instead of leaving blank space, and the
        // message follows the same rule.
        if (!TextUtils.isEmpty(title)) {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(dialogTitle, View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            dialogMessage.setText(message);
        } else {
            dialogMessage.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(dialogMessage, View.GONE);
        }

        // Empty button text keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(negativeButtonText)) {
            dialogNegative.setText(negativeButtonText);
        }

        if (!TextUtils.isEmpty(positiveButtonText)) {
            dialogPositive.setText(positiveButtonText);
        }

        // Both branches set visibility, so the button and the divider line always match the flag.
        if(positiveButtonEnable) {
            dialogPositive.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(dialogPositive, View.VISIBLE);
            dialogLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(dialogLine, View.VISIBLE);
        }else{
            dialogPositive.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(dialogPositive, View.GONE);
            dialogLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(dialogLine, View.GONE);
        }

        // getColor throws when the id names no color resource, so only ids above 0 are looked up.
        if(mTitleColorId > 0) {
            dialogTitle.setTextColor(getContext().getResources().getColor(mTitleColorId));
        }

        if(mNegativeColorId > 0) {
            dialogNegative.setTextColor(getContext().getResources().getColor(mNegativeColorId));
        }

        if(mPositiveColorId > 0) {
            dialogPositive.setTextColor(getContext().getResources().getColor(mPositiveColorId));
        }
    }

    @Override
    public void show() {
        // The show is reported to VdsAgent after the framework show has run.
        super.show();
        VdsAgent.showDialog(this);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the id to text and stores it for the custom title view instead of the window
        // title.
        setTitle(getContext().getResources().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stores the text, which appears once onCreate runs.
        this.title = title;
    }

    @Override
    public void dismiss() {
        // Dismiss is ignored unless the window is attached, so a call before the first attach or
        // after a detach does nothing.
        if(isAttachWindow) {
            super.dismiss();
        }
    }


    @Override
    public void onAttachedToWindow() {
        isAttachWindow = true;
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // This runs on every detach while auto-cancel is on, so a button press can lead to both
        // its own report and this Cancel.
        if(enableAutoCancel && clickListener != null) {
            clickListener.onCommonDialogClick(CommonDialogClickType.Cancel);
        }

        isAttachWindow = false;
        super.onDetachedFromWindow();
    }

    public void setMessage(int messageId) {
        // Ids of 0 or less are ignored and any earlier message stays; setTitle(int) has no such
        // check.
        if (messageId > 0) {
            setMessage(getContext().getResources().getString(messageId));
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * Only onCreate reads this, so call it before the first show.
     */
    public void setPositiveButtonEnable(boolean enable) {
        this.positiveButtonEnable = enable;
    }

    public void setClickListener(OnCommonDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setNegativeButtonText(CharSequence text) {
        this.negativeButtonText = text;
    }

    public void setPositiveButtonText(CharSequence text) {
        this.positiveButtonText = text;
    }

    /**
     * Resolves the id at once through the dialog's context, so it must be a valid string resource.
     */
    public void setNegativeButtonText(int text) {
        setNegativeButtonText(getContext().getResources().getString(text));
    }

    public void setPositiveButtonText(int text) {
        setPositiveButtonText(getContext().getResources().getString(text));
    }

    /**
     * Lets callers change the message view directly once the dialog has been shown.
     */
    public TextView getDialogMessage() {
        return dialogMessage;
    }

    public void setTitleColorId(int colorId) {
        mTitleColorId = colorId;
    }

    /**
     * Unlike the other color setters, this one also recolors the view at once when onCreate has
     * already run, so it works after show.
     */
    public void setNegativeColor(int colorId) {
        mNegativeColorId = colorId;
        if(this.dialogNegative!=null && colorId > 0) {
            this.dialogNegative.setTextColor(getContext().getResources().getColor(colorId));
        }
    }

    /**
     * Has no effect before the first show, because ivClose is still null then.
     */
    public void setShowCloseBtn() {
        if (ivClose != null) {
            ivClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only onCreate reads this, so call it before show.
     */
    public void setPositiveColor(int colorId) {
        mPositiveColorId = colorId;
    }

    public void enableAutoCancel(boolean enable) {
        enableAutoCancel = enable;
    }
}
