/*
 * Shows a bottom-anchored dialog with one text field and a save button for editing a feedback
 * value. Its arguments supply the input kind and preset text: the kind picks numeric or plain-text
 * entry, and the soft keyboard is forced open after a short delay. Typing recolours and enables
 * the button. A press passes non-blank text to the presenter and closes the dialog. On one device
 * model, a layout listener tracks the visible frame's bottom and resizes the window so the field
 * sits above the keyboard.
 */
package com.zenberix.playback.feedback.keyboardinput;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.playback.ui.R;

public class PBKeyboardInputDotDialogFragment extends BaseDialogFragment implements PBKeyboardInputContract.View {
    /**
     * Argument keys: the preset text is stored under INPUT_MSG and the serializable input kind
     * under INPUT_TYPE.
     */
    public static final String INPUT_MSG = "input_msg";
    public static final String INPUT_TYPE = "input_type";

    private EditText keyboardInput;
    private Button keyboardSaveDot;

    private PBKeyboardInputContract.Presenter presenter;
    private int saveCount = 0;
    private boolean clickLock = true;
    /**
     * Largest gap between maxBottom and minBottom seen so far, in pixels, taken as the keyboard's
     * height; it never shrinks.
     */
    private int keyBoardHeight;
    /**
     * Largest visible-frame bottom seen so far; -1 means none has been measured yet.
     */
    private int maxBottom = -1;
    /**
     * Smallest visible-frame bottom seen so far; -1 lets the first measurement set it.
     */
    private int minBottom = -1;
    /**
     * Bottom at the last resize, so repeated layouts with the same bottom are skipped; it starts
     * at 0.
     */
    private int usableHeightPrevious;
    private float density;
    private LPConstants.InputType inputType;
    private String inputMsg;

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_dialog_keyboard_input_layout;
    }

    public static PBKeyboardInputDotDialogFragment newInstance() {
        return new PBKeyboardInputDotDialogFragment();
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams attributes) {
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM | Gravity.END;
        attributes.windowAnimations = R.style.LiveBackBaseBottomEndAnim;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.hideTitleBar();

        if (getArguments() != null) {
            inputType = (LPConstants.InputType) getArguments().getSerializable(INPUT_TYPE);
            inputMsg = getArguments().getString(INPUT_MSG);
        }

        keyboardInput = (EditText) contentView.findViewById(R.id.liveback_dialog_keyboard_input_et);
        keyboardSaveDot = (Button) contentView.findViewById(R.id.liveback_dialog_keyboard_save_et);
        // Deferred 300 ms after init, then focuses the field and forces the soft keyboard open; if
        // the fragment has lost its activity by then, nothing happens.
        keyboardInput.postDelayed(new Runnable() { //强制弹出键盘
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboardInput.requestFocus();
                keyboardInput.requestFocusFromTouch();
                inputManager.showSoftInput(keyboardInput, 1);
            }
        }, 300);

        // Phone feedback accepts digits only and the more-info kind accepts plain text; any other
        // kind keeps the layout's input type.
        if (inputType == LPConstants.InputType.FeedBack_Phone) {
            keyboardInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == LPConstants.InputType.FeedBack_More) {
            keyboardInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        keyboardInput.setText(inputMsg);
        // Puts the cursor after the preset text so typing continues from its end.
        keyboardInput.setSelection(inputMsg.length());

        // Screen density converts the 50 dp base window height into pixels in
        // possiblyResizeChildOfContent.
        density = getActivity().getResources().getDisplayMetrics().density;

        initListeners();
    }

    /**
     * Sets the button's colours from the starting text, because the text watcher is attached only
     * after the preset text is set and so misses it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (TextUtils.isEmpty(keyboardInput.getText().toString())) {
            changeOKState(false);
        } else {
            changeOKState(true);
        }
    }

    private void initListeners() {
        keyboardSaveDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Without a presenter a press does nothing. Empty text and whitespace-only text
                // each get their own toast; only other text is saved, and the dialog then closes
                // even if state was already saved.
                if (presenter != null) {
                    if (keyboardInput.getText().toString().length() == 0) {
                        UIToastUtil.showToast(getActivity(), "请输入内容");
                    } else {
                        if (!validateInput(keyboardInput.getText().toString())) {
                            UIToastUtil.showToast(getActivity(), "请输入正确文字");
                        } else {
                            presenter.saveInput(keyboardInput.getText().toString(), inputType);
                            dismissAllowingStateLoss();
                        }
                    }
                }
            }
        });
        keyboardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables and greys the button; any text enables it and turns it blue.
                if (TextUtils.isEmpty(s)) {
                    keyboardSaveDot.setEnabled(false);
                    changeOKState(false);
                } else {
                    keyboardSaveDot.setEnabled(true);
                    changeOKState(true);
                }
                // The toast appears when an edit leaves the text at exactly 100 characters.
                if (s.length() == 100) {
                    UIToastUtil.showToast(getActivity(), "您最多只能输入100个字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Keyboard tracking is attached only when the device model string is exactly V2001A;
        // elsewhere the window keeps the size set in setWindowParams.
        if (Build.MODEL.equals("V2001A")) {
            contentView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            possiblyResizeChildOfContent();
                        }
                    });
        }
    }

    /**
     * True gives a blue background with white text, false a gray background with black text; this
     * changes looks only, and enabling is handled separately.
     */
    private void changeOKState(boolean flag) {
        if (flag) {
            keyboardSaveDot.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.liveback_shape_corners_5dp_color_blue));
            keyboardSaveDot.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_white));
        } else {
            keyboardSaveDot.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.liveback_shape_corners_5dp_color_gray));
            keyboardSaveDot.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_black));
        }
    }

    @Override
    protected void onDialogDismiss() {

    }

    /**
     * Returns false for empty or whitespace-only text; for example "   " trims to length 0 and is
     * rejected.
     */
    private boolean validateInput(String s) {
        return !(s.trim().length() == 0);
    }

    @Override
    public void setPresenter(PBKeyboardInputContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Also clears the presenter's references to its router and view when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Runs on every global layout. Each call widens the seen range of bottoms and grows
     * keyBoardHeight to the largest gap, so the first time the keyboard opens the code learns its
     * height.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow > maxBottom) {
            maxBottom = usableHeightNow;
        }
        if (minBottom == -1 || usableHeightNow < minBottom) {
            minBottom = usableHeightNow;
        }
        if (keyBoardHeight < maxBottom - minBottom) {
            keyBoardHeight = maxBottom - minBottom;
        }
        // An unchanged bottom needs no resize; otherwise the window height is reset and this
        // bottom is stored for the next comparison.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        } else {
            WindowManager.LayoutParams attrs = getDialog().getWindow().getAttributes();
            // Keyboard shown means height is 50 dp plus keyboard height; keyboard hidden means 50
            // dp alone. With density 3, max 2400 and min 1500, the height is 150 + 900 = 1050 px.
            // The product is cast to int after multiplying, so density 2.75 yields 137.
            if (usableHeightNow < maxBottom && keyBoardHeight > 0) {
                attrs.height = (int) (density * 50) + keyBoardHeight;
            } else if (usableHeightNow >= maxBottom) {
                attrs.height = (int) (density * 50);
            }
            getDialog().getWindow().setAttributes(attrs);
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Bottom of the window's visible display frame in pixels; it moves up when the keyboard covers
     * part of the screen.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r); // 全屏模式下：直接返回r.bottom，r.top其实是状态栏的高度
        return r.bottom;
    }
}
