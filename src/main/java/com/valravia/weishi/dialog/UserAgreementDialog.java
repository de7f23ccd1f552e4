/*
 * Modal dialog that shows the user agreement text with two tappable ranges that open web pages,
 * plus agree and reject buttons whose choice is reported through UserAgreementInterface. The
 * constructor makes the window background transparent and turns off cancel on outside touch, and
 * onKeyDown swallows Back, so the dialog closes only through a button. onCreate wires the buttons,
 * then userAgreement builds the styled text and enables link clicks on the content view.
 */
package com.valravia.weishi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valravia.weishi.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class UserAgreementDialog extends Dialog implements View.OnClickListener {

    private TextView mContentTv;
    private Button mNegativeTv, mPositiveTv;

    public UserAgreementDialog(@NonNull Context context) {
        this(context, 0);

    }

    /**
     * A themeResId of 0, which the one-argument constructor passes, makes Dialog fall back to the
     * context's default dialog theme.
     */
    public UserAgreementDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_agreement_layout);
        mContentTv = findViewById(R.id.dialog_user_agreement_content_tv);
        mPositiveTv = findViewById(R.id.dialog_user_agreement_negative_bt);
        mNegativeTv = findViewById(R.id.dialog_user_agreement_positive_bt);
        mPositiveTv.setOnClickListener(this);
        mNegativeTv.setOnClickListener(this);
        String contentStrig = getContext().getString(R.string.user_agreement_content);
        userAgreement(contentStrig);
    }

    private void userAgreement(String contentString) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentString);
        // Spans are set at fixed character offsets into the string resource: [34,44) opens the
        // agreement page and [45,53) opens the privacy page. Editing user_agreement_content
        // therefore means updating these offsets, and an end past the string length makes setSpan
        // throw IndexOutOfBoundsException.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/user_agreement/"));
                getContext().startActivity(intent1);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getContext().getResources().getColor(R.color.color_F74040));
                ds.setUnderlineText(false);
            }
        }, 34, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/privacy/"));
                getContext().startActivity(intent2);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getContext().getResources().getColor(R.color.color_F74040));
                ds.setUnderlineText(false);
            }
        }, 45, 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContentTv.setText(spannableStringBuilder);
        // A transparent highlight hides the background that LinkMovementMethod draws on a pressed
        // span.
        mContentTv.setHighlightColor(getContext().getResources().getColor(R.color.transparent));
        // Without this movement method the ClickableSpans are drawn but receive no taps.
        mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        spannableStringBuilder.clearSpans();
    }

    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Dispatch goes by the clicked view's id, so behavior follows the layout ids no matter
        // which field holds each button.
        switch (view.getId()) {
            case R.id.dialog_user_agreement_positive_bt:
                // Agree calls the listener before dismissing, while reject dismisses first and
                // then calls it; with no listener set, either button only dismisses.
                if (mAgreementInterface != null) {
                    mAgreementInterface.userAgree();
                }
                dismiss();
                break;
            case R.id.dialog_user_agreement_negative_bt:
                dismiss();
                if (mAgreementInterface != null) {
                    mAgreementInterface.userReject();
                }
                break;
            default:
                break;
        }
    }

    public interface UserAgreementInterface {
        void userAgree();

        void userReject();
    }

    private UserAgreementInterface mAgreementInterface;

    /**
     * Can be set at any time before a button is clicked, because the listener is read at click
     * time.
     */
    public void setUserAgreementInterface(UserAgreementInterface userAgreementInterface) {
        mAgreementInterface = userAgreementInterface;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so Dialog's default cancel never runs; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
