/*
 * Lifecycle order: onAttach keeps the activity, and onCreateDialog builds a FixLeakDialog without
 * a title and with a transparent window. onCreateView inflates the frame and the subclass layout
 * and calls init, onViewCreated subscribes the presenter and onStart applies the window params.
 * onDestroyView calls onDialogDismiss and then unsubscribes, and onDestroy destroys the presenter.
 * The chaining setters touch views that exist only after onCreateView, so they belong in init or
 * later.
 */
package com.valravia.android.zenberix_basesdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valravia.android.zenberix_basesdk.R;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;

/**
 * A dialog with a title bar (title on the left, an edit action on the right) over a content area
 * that holds getLayoutId(). init runs once the content is inflated; setWindowParams adjusts the
 * window each time the dialog starts. A presenter registered with setBasePresenter subscribes
 * with the view and is destroyed with the fragment.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * The subclass layout, already inside the content area by the time init runs.
     */
    protected View contentView;
    private View rootView;
    private View titleBar;
    private TextView titleView;
    private TextView editView;
    private FrameLayout contentContainer;
    private BasePresenter basePresenter;
    /**
     * When null, getDialogTag falls back to the class's simple name.
     */
    private String dialogTag;
    protected Activity mActivity;

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState, Bundle arguments);

    /**
     * By default the dialog sits centred, half the screen wide and wrapping its height.
     */
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.gravity = Gravity.CENTER;
        // Example: a display 1080 pixels wide gives a dialog 540 pixels wide.
        windowParams.width = getResources().getDisplayMetrics().widthPixels / 2;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Called when the dialog goes away (its view is destroyed), before the presenter unsubscribes.
     */
    protected void onDialogDismiss() {
    }

    public boolean isOverridePop() {
        return false;
    }

    public String getDialogTag() {
        return dialogTag != null ? dialogTag : getClass().getSimpleName();
    }

    public void setDialogTag(String dialogTag) {
        this.dialogTag = dialogTag;
    }

    /**
     * Shows the dialog even after the activity saved its state; with immediately the transaction is committed
     * at once (commitNow), else scheduled.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag, boolean immediately) {
        FragmentTransaction transaction = manager.beginTransaction();
        // Adding with a tag and no container shows a DialogFragment. Allowing state loss avoids
        // the IllegalStateException after onSaveInstanceState, at the cost that the add can be
        // lost when state is restored.
        transaction.add(this, tag);
        if (immediately) {
            // commitNow runs the add before returning; commit alone runs it on a later main-loop
            // pass.
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    protected void setBasePresenter(BasePresenter presenter) {
        this.basePresenter = presenter;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new FixLeakDialog(requireContext(), R.style.LiveBaseDialogFragment, this);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must run before any content is set, so it happens here while the
            // dialog is built.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A tap outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the root view itself.
        rootView = inflater.inflate(R.layout.base_dialog_fragment, container, false);
        titleBar = rootView.findViewById(R.id.base_dialog_title_bar);
        titleView = rootView.findViewById(R.id.base_dialog_title);
        editView = rootView.findViewById(R.id.base_dialog_edit);
        contentContainer = rootView.findViewById(R.id.base_dialog_content);
        // Inflated against contentContainer so its layout params suit the FrameLayout, then added
        // by hand.
        contentView = inflater.inflate(getLayoutId(), contentContainer, false);
        contentContainer.addView(contentView);
        // The edit action starts hidden; editable(true) shows it.
        editView.setVisibility(View.GONE);
        // init runs before the view is returned, so a presenter it registers is subscribed in
        // onViewCreated.
        init(savedInstanceState, getArguments());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (basePresenter != null) {
            basePresenter.subscribe();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment does not show as a dialog.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            setWindowParams(windowParams);
            // Changed attributes take effect only once written back through setAttributes.
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before unsubscribe, so the presenter is still subscribed during onDialogDismiss.
        onDialogDismiss();
        if (basePresenter != null) {
            basePresenter.unSubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (basePresenter != null) {
            basePresenter.destroy();
            // Cleared so that no later call reaches the destroyed presenter.
            basePresenter = null;
        }
    }

    public BaseDialogFragment title(String title) {
        titleView.setText(title);
        return this;
    }

    public BaseDialogFragment hideTitleBar() {
        titleBar.setVisibility(View.GONE);
        return this;
    }

    public BaseDialogFragment editable(boolean editable) {
        editView.setVisibility(editable ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseDialogFragment editText(String text) {
        editView.setText(text);
        return this;
    }

    public BaseDialogFragment editColor(int color) {
        editView.setTextColor(color);
        return this;
    }

    public BaseDialogFragment editClick(View.OnClickListener listener) {
        editView.setOnClickListener(listener);
        return this;
    }

    public BaseDialogFragment hideBackground() {
        // Only the outer frame loses its background; the content area keeps its own.
        rootView.setBackgroundColor(Color.TRANSPARENT);
        return this;
    }

    public BaseDialogFragment contentBackgroundColor(int color) {
        contentContainer.setBackgroundColor(color);
        return this;
    }

    protected void showToast(String msg) {
        UIToastUtil.showToast(getContext(), msg);
    }
}
