/*
 * A dialog for sending playback feedback: a two-column grid of preset options, an "其它" option that
 * reveals a free-text box, and a phone field. The submit button is rechecked on every option
 * toggle and every text change, and needs a non-empty phone plus at least one option. On submit,
 * the input is validated, logs are uploaded, the content string is built and passed to the
 * presenter, and the button is disabled. The presenter then either closes the dialog through
 * onSubmitSuccess or re-enables the button through onSubmitFailed. Text fields are edited through
 * the presenter's keyboard request, and the results come back through saveInput.
 */
package com.zenberix.playback.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valravia.android.zenberix_basesdk.fragment.BaseMenuDialog;
import com.valravia.android.zenberix_basesdk.util.EditTextMaxLimitFilter;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_basesdk.widget.ScrollEditText;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.log.ZenbeRixFileLogger;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.baijiahulian.live.ui.viewsupport.OnSizeChangeScrollView;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 这是播放器的反馈Dialog
 */
public class PBFeedbackDialogFragment extends BaseMenuDialog
        implements View.OnClickListener, FeedbackAdapter.ISelectChangedListener, FeedbackContract.View, OnSizeChangeScrollView.OnResizeListener {
    public static final String RIGHT_MARGIN = "rightMargin";
    public static final String TAG = PBFeedbackDialogFragment.class.getSimpleName();

    private int windowWidth;

    private ScrollEditText mCustomFeedbackInput;
    private OnSizeChangeScrollView convertView;
    private TextView mCustomFeedbackDesc, mFeedbackPhoneInput;
    private View mCustomFeedbackSelectorBox;
    private RecyclerView mFeedbackSelectors;
    private Button mSubmitButton;
    private FeedbackAdapter mAdapter;

    private FeedbackContract.Presenter mPresenter;

    /**
     * Supplied by the constructor and possibly null; clickSubmit falls back to user number "0" in
     * that case.
     */
    private final PlayerStatusGetter statusGetter;

    public PBFeedbackDialogFragment(PlayerStatusGetter statusGetter) {
        this.statusGetter = statusGetter;
    }

    @Override
    protected View getDisplayView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.wzzb_playback_dialog_feedback, container);
        view.setBackgroundColor(getResources().getColor(R.color.live_dialog_bg_color));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getArguments();

        mFeedbackSelectors = (RecyclerView) findViewById(R.id.feedback_selectors);
        // Two columns, so the options fill the grid row by row.
        mFeedbackSelectors.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new FeedbackAdapter(getContext());
        mFeedbackSelectors.setAdapter(mAdapter);
        // Toggling a preset calls onSelectChanged here, which recomputes whether submit is
        // allowed.
        mAdapter.setSelectChangedListener(this);


        mCustomFeedbackInput = (ScrollEditText) findViewById(R.id.feedback_custom_input);

        View mCustomFeedbackSelector = findViewById(R.id.feedback_custom_layout);
        mCustomFeedbackSelectorBox = mCustomFeedbackSelector.findViewById(R.id.feedback_selector_box);
        mCustomFeedbackDesc = (TextView) mCustomFeedbackSelector.findViewById(R.id.feedback_desc);

        mFeedbackPhoneInput = (TextView) findViewById(R.id.feedback_phone_input);

        convertView = (OnSizeChangeScrollView) findViewById(R.id.feedback_content_view);

        mCustomFeedbackDesc.setText("其它");

        mCustomFeedbackSelector.setOnClickListener(this);
        mSubmitButton = (Button) findViewById(R.id.feedback_submit);
        mSubmitButton.setOnClickListener(this);

        // One watcher serves both fields, since either one changing can flip whether submit is
        // allowed.
        InputListener inputListener = new InputListener(this);
        mFeedbackPhoneInput.addTextChangedListener(inputListener);
        mCustomFeedbackInput.addTextChangedListener(inputListener);

        // The custom text is limited to 100 by the filter, which also gets the hint text to show.
        EditTextMaxLimitFilter inputFilter = new EditTextMaxLimitFilter(getContext(), 100);
        inputFilter.setHintText("不可超过%d字！");
        mCustomFeedbackInput.setFilters(new InputFilter[]{inputFilter});

        // Filled only if setPresenter ran before the view was created; FeedbackPresenter returns
        // an empty string here.
        mFeedbackPhoneInput.setText(mPresenter != null ? mPresenter.getPhoneNumber() : "");
        convertView.setResizeListener(this);

        // Taps ask the presenter to open a keyboard with the current text; the edited text comes
        // back through saveInput.
        mFeedbackPhoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mPresenter != null) {
                    mPresenter.showKeyboardInput(LPConstants.InputType.FeedBack_Phone,
                            mFeedbackPhoneInput.getText().toString());
                }
            }
        });

        mCustomFeedbackInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mPresenter != null) {
                    mPresenter.showKeyboardInput(LPConstants.InputType.FeedBack_More,
                            mCustomFeedbackInput.getText().toString());
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.feedback_custom_layout) {//选择自定义目录
            clickSelectedCustomFeedback();

        } else if (v.getId() == R.id.feedback_submit) {//提交
            clickSubmit();

        }
    }

    /**
     * 选择自定义选项
     */
    private void clickSelectedCustomFeedback() {
        // The toggle works from the current state: a selected box becomes unselected and hides the
        // text box, and the reverse shows it.
        boolean selected = mCustomFeedbackSelectorBox.isSelected();

        mCustomFeedbackSelectorBox.setSelected(!selected);
        mCustomFeedbackDesc.setSelected(!selected);
        int visibility = selected ? View.GONE : View.VISIBLE;
        mCustomFeedbackInput.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mCustomFeedbackInput, visibility);

        // Recheck after the toggle, because selecting the custom option alone is enough to allow
        // submit.
        updateFeedbackContentChanged();
    }

    /**
     * 点击提交
     */
    private void clickSubmit() {
        if (mPresenter != null) {
            // Both reports run before validation, so every tap is counted even when the input is
            // rejected.
            mPresenter.commonClick("338");
        }
        PBActionStatistics.getInstance().onClickReport(getContext(), "4817861294188544");
        String phone = String.valueOf(mFeedbackPhoneInput.getText());
        StringBuilder mBuilder = new StringBuilder();
        List<FeedbackItem> items = mAdapter.getSelectedFeedback();
        // Presets "A" and "B" with custom text "x" produce "A;B;其他:x"; empty custom text adds
        // nothing.
        for (FeedbackItem item : items) {
            mBuilder.append(item.desc).append(";");
        }

        if (mCustomFeedbackSelectorBox.isSelected()) {
            String content = String.valueOf(mCustomFeedbackInput.getText());
            if (!TextUtils.isEmpty(content)) {
                mBuilder.append("其他:").append(content);
            }
        }

        if (mPresenter != null) {
            // Submission happens only when invalidateInput returns true, meaning every check
            // passed, and only if a presenter is set.
            if (invalidateInput()) {
                ZenbeRixFileLogger.getInstance().uploadLogs(null, null);
                // Falls back to "0" when the status getter or its custom info is null.
                String userNumber = statusGetter != null ? (statusGetter.getCustomInfo() != null ? statusGetter.getCustomInfo().userNumber : "0") : "0";
                mPresenter.submitFeedback(phone, userNumber, mBuilder.toString(), PackageUtils.getVersionName(getActivity()));
                // Stays disabled until onSubmitFailed re-enables it; on success the dialog closes
                // instead.
                mSubmitButton.setEnabled(false);
            }
        }
    }

    private boolean invalidateInput() {
        // A selected custom option with empty text is rejected before the phone is checked.
        if (mCustomFeedbackSelectorBox.isSelected() && TextUtils.isEmpty(mCustomFeedbackInput.getText().toString())) {
            UIToastUtil.showToast(getActivity(), "请输入反馈的问题");
            return false;
        }
        // Only the length and the first character are checked: "13800000000" passes, while
        // "1380000000" (10 chars) and "23800000000" fail.
        if (mFeedbackPhoneInput.getText().toString().length() != 11 ||
                !mFeedbackPhoneInput.getText().toString().startsWith("1")) {
            UIToastUtil.showToast(getActivity(), "请输入正确的手机号");
            return false;
        }
        return true;
    }

    @Override
    public void onSubmitSuccess() {
        // The state-loss variant lets the dialog close even if the host has already saved its
        // state.
        dismissAllowingStateLoss();
        UIToastUtil.showToast(getActivity(), "反馈成功，请保持电话畅通，我们尽快与您联系");
    }

    @Override
    public void onSubmitFailed(long code, String msg) {
        // Re-enabled so the user can retry, and the server's msg is shown as given.
        mSubmitButton.setEnabled(true);
        UIToastUtil.showToast(getActivity(), msg);
    }

    @Override
    public void onShowLoading() {

    }

    @Override
    public void onDismissLoading() {

    }

    @Override
    public PlayerStatusGetter getStatusGetter() {
        return statusGetter;
    }

    @Override
    public void setPresenter(FeedbackContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {

    }

    /**
     * Ignored until the views are bound; setText fires InputListener, which refreshes the submit
     * button.
     */
    public void saveInput(String text, LPConstants.InputType type) {
        if (mFeedbackPhoneInput == null || mCustomFeedbackInput == null) {
            return;
        }
        if (type == LPConstants.InputType.FeedBack_Phone) {
            mFeedbackPhoneInput.setText(text);
        } else if (type == LPConstants.InputType.FeedBack_More) {
            mCustomFeedbackInput.setText(text);
        }
    }

    @Override
    public void onSelectChanged() {
        updateFeedbackContentChanged();
    }

    private void updateFeedbackContentChanged() {
        mSubmitButton.setEnabled(isAllowSubmit());
    }

    /**
     * Phone "1" with no options gives false, while any non-empty phone with the custom option
     * selected gives true even with empty custom text; invalidateInput catches that case at submit
     * time.
     */
    private boolean isAllowSubmit() {
        String phoneNumber = String.valueOf(mFeedbackPhoneInput.getText());
        List<FeedbackItem> items = mAdapter.getSelectedFeedback();
        String cusContent = null;
        if (mCustomFeedbackSelectorBox.isSelected()) {
            cusContent = String.valueOf(mCustomFeedbackInput.getText());
        }

        return !TextUtils.isEmpty(phoneNumber) && (mCustomFeedbackSelectorBox.isSelected() || items.size() > 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private static class InputListener implements TextWatcher {
        /**
         * Holds the dialog weakly, so once it is collected text changes are ignored.
         */
        private WeakReference<PBFeedbackDialogFragment> mDialog;

        private InputListener(PBFeedbackDialogFragment dialog) {
            this.mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            PBFeedbackDialogFragment dialog = mDialog.get();
            if (dialog == null) {
                return;
            }
            dialog.updateFeedbackContentChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
