/*
 * Bottom-anchored input sheet that reuses one EditText for either the name or the phone number,
 * chosen by the isNameText argument. init sets the icon, hint and length limit for that mode,
 * opens the soft keyboard after a short delay, and wires the OK button to send the typed text to
 * the SetSignTextListener and close. setListener has to be called before OK is pressed; otherwise
 * the button does nothing and the sheet stays open.
 */
package com.valravia.weishi.room.dialog;

import android.app.Service;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.weishi.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class SignInputFragment extends BaseDialogFragment {
    private ImageView inputTypeImage;
    private EditText nameInput;
    private Button okButton;
    SignDialog.SetSignTextListener listener;
    private boolean isNameText;

    @Override
    protected int getLayoutId() {
        return R.layout.weishi_sign_dialog_input_fragment;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // Full width and content height, pinned to the bottom and animated with the BottomEndAnim
        // style.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomEndAnim;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle preBundle) {
        super.hideTitleBar();

        // A missing key falls back to name mode.
        isNameText = preBundle.getBoolean("isNameText", true);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
        nameInput = contentView.findViewById(R.id.weishi_sign_input_fragment_name);
        okButton = contentView.findViewById(R.id.weishi_sign_ok_button);
        inputTypeImage = contentView.findViewById(R.id.weishi_image_sign_input);

        if (isNameText) {
            if (getActivity() != null) {
                inputTypeImage.setImageDrawable(getActivity().getDrawable(R.mipmap.weishi_sign_dialog_ic_input_name));
            }
            nameInput.setHint("请输入您的姓名");
            // Name mode caps input at 8 characters.
            InputFilter[] filters = {new InputFilter.LengthFilter(8)};
            nameInput.setFilters(filters);
        } else {
            if (getActivity() != null) {
                inputTypeImage.setImageDrawable(getActivity().getDrawable(R.mipmap.weishi_dialog_sign_ic_input_phone));
            }
            nameInput.setHint("请输入您的手机号");
            // Phone mode asks for a number keyboard and caps input at 11 characters, the exact
            // length SignDialog's check requires.
            nameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filters = {new InputFilter.LengthFilter(11)};
            nameInput.setFilters(filters);
        }

        // The keyboard request is posted with a 300 ms delay, so it runs after init has returned
        // rather than during view setup.
        nameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(nameInput, 1);
            }
        }, 300);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    // Empty text is passed on as is; SignDialog's own checks catch it on submit.
                    listener.setSignText(nameInput.getText().toString());
                    dismiss();
                }
            }
        });
    }


    public void setListener(SignDialog.SetSignTextListener listener) {
        this.listener = listener;
    }

}
