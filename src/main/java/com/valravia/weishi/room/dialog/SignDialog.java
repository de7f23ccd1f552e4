/*
 * Shows a sign-in form that collects a name and a phone number and hands them to a
 * SignDialogListener. The name and phone fields are only tap targets: each tap opens a
 * SignInputFragment, whose SetSignTextListener callback writes the typed text back into the tapped
 * field. Submitting checks for empty fields first and then the phone length, and dismisses only
 * when a listener is set. When isCanCancel is true the close icon is hidden and a quit-room button
 * calls OnClickQuitRoomListener instead; both listeners are dropped when the window detaches.
 */
package com.valravia.weishi.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.weishi.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class SignDialog extends Dialog {
    private Context context;
    private ImageView signCommit, closeSign;
    private SignDialogListener listener;
    private TextView nameText;
    private TextView phoneText;
    private TextView signCount;
    /**
     * Set only through the constructor and written into the count label once in initView.
     */
    private int count;
    private boolean isCanCancel;
    private TextView quitRoom;
    private OnClickQuitRoomListener mClickQuitRoomListener;

    /**
     * context is later cast to FragmentActivity in showInput, so it must be one, or opening an
     * input sheet throws ClassCastException.
     */
    public SignDialog(Context context, int count, boolean isCanCancel) {
        super(context);
        this.context = context;
        this.count = count;
        this.isCanCancel = isCanCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate on the first show(), so the views and listeners exist only after
        // the dialog has been shown once.
        setContentView(R.layout.dialog_sign_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        setListener();
    }

    @Override
    public void show() {
        super.show();
        VdsAgent.showDialog((Dialog) this);
        // Immersive flags are reapplied on every show, after super.show() has displayed the
        // window.
        fullScreenImmersive(this.getWindow().getDecorView());
    }

    private void initView() {
        signCommit = findViewById(R.id.weishi_sign_pb_commit);
        closeSign = findViewById(R.id.weishi_close_pb_sign_dialog);
        quitRoom = findViewById(R.id.weishi_sign_pb_quit_room);
        nameText = findViewById(R.id.weishi_sign_pb_input_name);
        phoneText = findViewById(R.id.weishi_sign_pb_input_phone);
        signCount = findViewById(R.id.weishi_text_pb_sign_count);
        signCount.setText("已签到" + count + "人");
        // With isCanCancel true the quit-room button is the only way out offered; GONE also
        // removes the close icon from the layout.
        if (isCanCancel) {
            closeSign.setVisibility(View.GONE);
            quitRoom.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) quitRoom, View.VISIBLE);
        }
    }

    private void setListener() {

        signCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Checks run in order and stop at the first failure, each with its own toast:
                // empty name, empty phone, then phone length. For example, name "Li" with phone
                // "1380013800" passes both empty checks but fails on its 10 characters.
                if (!checkInputNull()) {
                    return;
                }
                if (!checkLeGal()) {
                    return;
                }

                // With no listener set, valid input leaves the dialog open and nothing is sent.
                if (listener != null) {
                    listener.signCommit(nameText.getText().toString(), phoneText.getText().toString());
                    dismiss();
                }
            }
        });


        closeSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // true routes the fragment's text into nameText, and false routes it into
                // phoneText.
                showInput(true);
            }
        });

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showInput(false);
            }
        });

        quitRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The quit callback runs before the dialog closes: dismiss() detaches it, and
                // onDetachedFromWindow clears the listener, so the room stayed open.
                if (mClickQuitRoomListener != null) {
                    mClickQuitRoomListener.quitRoom();
                }
                dismiss();
            }
        });
    }


    private void showInput(boolean isNameText) {
        // A new fragment is made on every tap, so isAdded is false for it. Its tag is built from
        // its own hash code, so it does not match a fragment left from an earlier tap.
        SignInputFragment inputFragment = new SignInputFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNameText", isNameText);
        inputFragment.setArguments(bundle);
        inputFragment.setListener(new SetSignTextListener() {
            @Override
            public void setSignText(String text) {

                // isNameText is captured per call, so each fragment writes back only into the
                // field that opened it.
                if (isNameText) {
                    nameText.setText(text);
                } else {
                    phoneText.setText(text);
                }

            }
        });
        if (!inputFragment.isAdded()) {
            if (((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(inputFragment.getClass().getSimpleName() + inputFragment.hashCode()) == null) {
                FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                String tag = inputFragment.getClass().getSimpleName() + inputFragment.hashCode();
                FragmentTransaction addedTransaction = transaction.add(inputFragment, tag);
                VdsAgent.onFragmentTransactionAdd(transaction, inputFragment, tag, addedTransaction);
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, but the add may then be lost on restore.
                addedTransaction.commitAllowingStateLoss();
            }
        }
    }


    private boolean checkInputNull() {
        String name = nameText.getText().toString();
        String phone = phoneText.getText().toString();

        if (name.length() == 0) {
            UIToastUtil.showToast(this.getContext(), "姓名不能为空");
            return false;
        }

        if (phone.length() == 0) {
            UIToastUtil.showToast(this.getContext(), "手机号不能为空");
            return false;
        }
        return true;
    }

    private boolean checkLeGal() {
        String phone = phoneText.getText().toString();

        // Only the length is checked here. The phone sheet in SignInputFragment asks for a number
        // keyboard and caps input at 11 characters.
        if (phone.length() != 11) {
            UIToastUtil.showToast(this.getContext(), "请输入正确的手机号");
            return false;
        }
        return true;
    }

    private void fullScreenImmersive(View view) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // IMMERSIVE_STICKY exists from API 19, so older devices get none of these flags.
        if (Build.VERSION.SDK_INT >= 19) {
            view.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both callbacks are cleared here, so a dialog that is shown again needs its listeners set
        // again.
        listener = null;
        mClickQuitRoomListener = null;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public SignDialog setSignListener(SignDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void setOnClickQuitRoomListener(OnClickQuitRoomListener listener) {
        mClickQuitRoomListener = listener;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public interface SignDialogListener {
        void signCommit(String name, String phone);
    }

    public interface OnClickQuitRoomListener {
        void quitRoom();
    }

    public interface SetSignTextListener {
        void setSignText(String text);
    }

}
