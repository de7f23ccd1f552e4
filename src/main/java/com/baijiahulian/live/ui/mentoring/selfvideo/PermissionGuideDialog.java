/*
 * Dialog that guides the user to grant permissions, with an enter text and a close image.
 * onCreate, which runs when the dialog is first shown, inflates the layout, makes the window
 * background transparent, binds views, wires clicks and reports an opening event id. Both buttons
 * call the same ButtonClickListener.ok, report their own event id to OnClickEventListener, and
 * dismiss. Listeners should be set before show, or the opening event and callbacks are missed.
 */
package com.baijiahulian.live.ui.mentoring.selfvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 权限引导弹出框
 */

public class PermissionGuideDialog extends Dialog {

        private View view;
        private TextView enterText;
        private ImageView closeImage;

        private ButtonClickListener listener;
        private OnClickEventListener clickEventListener;

        public PermissionGuideDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_live_permission_guide, null);
            // The transparent background lets the layout's own shape show; it is skipped when the
            // dialog has no window.
            if (getWindow() != null)
                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            setContentView(view);
            initViews();
            initListener();
            if (clickEventListener != null) {
                // Event ids are opaque strings passed unchanged to the listener.
                clickEventListener.onClickEvent("6062955586480128");
            }
        }

        private void initListener() {

            enterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // ok runs before the event report and before dismiss.
                    if (listener != null) {
                        listener.ok();
                    }
                    if (clickEventListener != null) {
                        clickEventListener.onClickEvent("6062850112514048");
                    }
                    PermissionGuideDialog.this.dismiss();
                }
            });
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The close image also calls ok, so callers can't tell close from enter
                    // through this listener.
                    if (listener != null) {
                        listener.ok();
                    }
                    if (clickEventListener != null) {
                        clickEventListener.onClickEvent("6062858135300096");
                    }
                    PermissionGuideDialog.this.dismiss();
                }
            });
        }

        private void initViews() {
            enterText = view.findViewById(R.id.dialog_text_permission_enter);
            closeImage = (ImageView) view.findViewById(R.id.dialog_button_permission_close);
        }

        public void setClickListener(ButtonClickListener listener) {
            this.listener = listener;
        }

        public void setClickEventListener(OnClickEventListener listener) {
            this.clickEventListener = listener;
        }

        /**
         * Single callback for either button.
         */
        public interface ButtonClickListener {
            public void ok();
        }

        /**
         * Receives the event id string for the opening and for each button click.
         */
        public interface OnClickEventListener {
            public void onClickEvent(String event);
        }
    }
