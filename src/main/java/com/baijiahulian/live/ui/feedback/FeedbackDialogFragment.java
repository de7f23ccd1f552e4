/*
 * Dialog that gathers checked preset issues, an optional free-text "other" entry and a phone
 * number, and passes them to the presenter. Selection changes in the adapter and text edits both
 * recompute the submit button's enabled state through isAllowSubmit. Submit builds a ";"-joined
 * message, validates it, then disables the button until the presenter reports success (dismiss) or
 * failure (re-enable). Tapping either input asks the presenter to open a keyboard input, whose
 * text comes back through saveInput. setPresenter has to run before onViewCreated, or the phone
 * field starts empty.
 */
package com.baijiahulian.live.ui.feedback;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.EditTextMaxLimitFilter;
import com.baijiahulian.live.ui.viewsupport.OnSizeChangeScrollView;
import com.valravia.android.zenberix_basesdk.fragment.BaseMenuDialog;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_basesdk.widget.ScrollEditText;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;

import java.lang.ref.WeakReference;
import java.util.List;

public class FeedbackDialogFragment extends BaseMenuDialog implements View.OnClickListener ,FeedbackAdapter.ISelectChangedListener, FeedbackContract.View, OnSizeChangeScrollView.OnResizeListener{
    public final static String TAG = FeedbackDialogFragment.class.getSimpleName();
    public final static String RIGHT_MARGIN = "rightMargin";

    private RecyclerView mFeedbackSelectors;
    private FeedbackAdapter mAdapter;

    private ScrollEditText mCustomFeedbackInput;
    private View mCustomFeedbackSelectorBox;
    private TextView mCustomFeedbackDesc;
    private TextView mFeedbackPhoneInput;
    private Button mSubmitButton;
    private FeedbackContract.Presenter mPresenter;
    private OnSizeChangeScrollView convertView;
    private int windowWidth;

    @Override
    protected View getDisplayView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.dialog_feedback,container);
        v.setBackgroundColor(getResources().getColor(R.color.live_dialog_bg_color));
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getArguments();

        mFeedbackSelectors = (RecyclerView) findViewById(R.id.feedback_selectors);
        // Preset options are laid out two per row.
        mFeedbackSelectors.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new FeedbackAdapter(getContext());
        mFeedbackSelectors.setAdapter(mAdapter);
        // Every tap on a preset row comes back to onSelectChanged.
        mAdapter.setSelectChangedListener(this);

        mCustomFeedbackInput = (ScrollEditText) findViewById(R.id.feedback_custom_input);

        View customFeedbackLayout = findViewById(R.id.feedback_custom_layout);
        // The custom row reuses the same child ids as adapter rows, so lookups are scoped to
        // customFeedbackLayout.
        mCustomFeedbackSelectorBox = customFeedbackLayout.findViewById(R.id.feedback_selector_box);
        mCustomFeedbackDesc = (TextView) customFeedbackLayout.findViewById(R.id.feedback_desc);

        mFeedbackPhoneInput = (TextView) findViewById(R.id.feedback_phone_input);

        convertView = (OnSizeChangeScrollView) findViewById(R.id.feedback_content_view);

        mCustomFeedbackDesc.setText("其它");

        customFeedbackLayout.setOnClickListener(this);

        mSubmitButton = (Button) findViewById(R.id.feedback_submit);
        mSubmitButton.setOnClickListener(this);

        // One watcher serves both fields and holds this fragment only weakly.
        InputListener listener = new InputListener(this);
        mFeedbackPhoneInput.addTextChangedListener(listener);
        mCustomFeedbackInput.addTextChangedListener(listener);

        // The custom text is capped at 100 characters; the %d in the hint is filled with that
        // limit.
        EditTextMaxLimitFilter limitFilter = new EditTextMaxLimitFilter(getContext(), 100);
        limitFilter.setHintText("不可超过%d字！");
        mCustomFeedbackInput.setFilters(new InputFilter[]{limitFilter});

        // The watcher and button already exist, so this prefill also sets the initial enabled
        // state of submit.
        mFeedbackPhoneInput.setText(mPresenter!=null? mPresenter.getPhoneNumber():"");

        convertView.setResizeListener(this);

        mFeedbackPhoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // Opens a keyboard input with the current text; the edited value returns through
                // saveInput.
                if(mPresenter!=null)
                    mPresenter.showInput(LPConstants.InputType.FeedBack_Phone, mFeedbackPhoneInput.getText().toString());
            }
        });
        mCustomFeedbackInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                if(mPresenter!=null)
                    mPresenter.showInput(LPConstants.InputType.FeedBack_More, mCustomFeedbackInput.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        if (v.getId() == R.id.feedback_custom_layout) {
            clickSelectedCustomFeedback();
        } else if (v.getId() == R.id.feedback_submit) {
            clickSubmit();
        }
    }

    private void clickSelectedCustomFeedback() {
        boolean isSelected = mCustomFeedbackSelectorBox.isSelected();
        mCustomFeedbackSelectorBox.setSelected(!isSelected);
        mCustomFeedbackDesc.setSelected(!isSelected);
        // isSelected is the state before the toggle, so unchecking hides the input and checking
        // shows it.
        int visibility = isSelected ? View.GONE : View.VISIBLE;
        mCustomFeedbackInput.setVisibility(visibility);
        VdsAgent.onSetViewVisibility((View) mCustomFeedbackInput, visibility);

        updateFeedbackContentChanged();
    }

    private void clickSubmit() {
        if(mPresenter!=null){
            // Reports the click with info type "338" before any validation, so the click is
            // counted even when the input is rejected.
            mPresenter.commonClickReport("338");
        }
        String phone = String.valueOf(mFeedbackPhoneInput.getText());

        List<FeedbackItem> selectedFeedbacks = mAdapter.getSelectedFeedback();
        StringBuilder sb = new StringBuilder();
        // For example, presets "A" and "B" plus other text "xyz" produce "A;B;其他:xyz".
        for (FeedbackItem item : selectedFeedbacks) {
            sb.append(item.desc);
            sb.append(";");
        }

        if (mCustomFeedbackSelectorBox.isSelected()) {
            String customContent = String.valueOf(mCustomFeedbackInput.getText());
            // If "other" is checked but empty, nothing is appended; invalidateInput then rejects
            // the submit.
            if (!TextUtils.isEmpty(customContent)) {
                sb.append("其他:");
                sb.append(customContent);
            }
        }

        if (mPresenter != null && invalidateInput()) {
            mPresenter.submitFeedback(phone, sb.toString());
            // The button stays disabled until onSubmitFailed re-enables it or onSubmitSuccess
            // dismisses the dialog, which blocks repeat submits.
            mSubmitButton.setEnabled(false);
        }
    }

    /**
     * Returns true when the input is acceptable, and shows a toast for the first problem it finds.
     */
    private boolean invalidateInput() {
        //自定义输入是否为空
        if (mCustomFeedbackSelectorBox.isSelected() && TextUtils.isEmpty(mCustomFeedbackInput.getText().toString())) {
            UIToastUtil.showToast(getActivity(), "请输入反馈的问题");
            return false;
        }
        //手机输入
        if(!(mFeedbackPhoneInput.getText().toString().length() == 11 &&  mFeedbackPhoneInput.getText().toString().startsWith("1"))){
            UIToastUtil.showToast(getActivity(), "请输入正确的手机号");
            return false;
        }

        return true;
    }

    @Override
    public void onSubmitSuccess() {
        // Allowing state loss lets a network callback that arrives after onSaveInstanceState still
        // close the dialog.
        dismissAllowingStateLoss();
        UIToastUtil.showToast(getActivity(), "反馈成功，请保持电话畅通，我们尽快与您联系");
    }

    @Override
    public void onSubmitFailed(long code, String msg) {
        // Re-enabling lets the user retry after reading the server's message.
        mSubmitButton.setEnabled(true);
        UIToastUtil.showToast(getActivity(), msg);
    }

    @Override
    public void setPresenter(FeedbackContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onDismissLoading() {

    }

    @Override
    public void onShowLoading() {

    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
    }

    //选择其中的一个项，刷新数据
    @Override
    public void onSelectChanged() {
        updateFeedbackContentChanged();
    }

    private void updateFeedbackContentChanged() {
        mSubmitButton.setEnabled(isAllowSubmit());
    }

    /**
     * 是否允许反馈
     */
    private boolean isAllowSubmit() {
        String phone = String.valueOf(mFeedbackPhoneInput.getText());
        List<FeedbackItem> selectedFeedbacks = mAdapter.getSelectedFeedback();
        String customContent = "";
        if (mCustomFeedbackSelectorBox.isSelected()) {
            customContent = String.valueOf(mCustomFeedbackInput.getText());
        }

        return !TextUtils.isEmpty(phone) && (mCustomFeedbackSelectorBox.isSelected() || selectedFeedbacks.size() > 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void saveInput(String content, LPConstants.InputType type) {
        // Text from the input dialog is dropped if the views are not created yet; setText here
        // also fires the watcher.
        if(mFeedbackPhoneInput!=null &&  mCustomFeedbackInput != null) {
            if(type== LPConstants.InputType.FeedBack_Phone)
                mFeedbackPhoneInput.setText(content);
            else if(type== LPConstants.InputType.FeedBack_More)
                mCustomFeedbackInput.setText(content);
        }
    }

    @Override
    public void showDialogFragment(Fragment dialogFragment) {
        if (dialogFragment == null) {
            return;
        }
        if(!(getContext() instanceof AppCompatActivity)){
            return;
        }
        //防止@重复弹出dialog的问题
        if (!dialogFragment.isAdded() && ((AppCompatActivity)getContext()).getSupportFragmentManager().findFragmentByTag(dialogFragment.getClass().getSimpleName() + dialogFragment.hashCode()) == null) {
            FragmentTransaction fragmentTransaction =((AppCompatActivity)getContext()).getSupportFragmentManager().beginTransaction();
            String tag = dialogFragment.getClass().getSimpleName() + dialogFragment.hashCode();
            FragmentTransaction addTransaction = fragmentTransaction.add(dialogFragment, tag);
            VdsAgent.onFragmentTransactionAdd(fragmentTransaction, dialogFragment, tag, addTransaction);
            addTransaction.commitAllowingStateLoss();
            ((AppCompatActivity)getContext()).getSupportFragmentManager().executePendingTransactions();
        }
    }

    private static class InputListener implements TextWatcher{
        private WeakReference<FeedbackDialogFragment> mDialog;

        private InputListener(FeedbackDialogFragment dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Once the fragment has been collected, text changes are ignored.
            FeedbackDialogFragment feedbackDialogFragment = mDialog.get();
            if (feedbackDialogFragment == null) {
                return;
            }
            feedbackDialogFragment.updateFeedbackContentChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
