/*
 * Keeps the host Context from onAttach and wraps the inflated view in a QueryPlus held as $. Both
 * are set before init, so subclasses can use them inside it.
 */
package com.valravia.android.zenberix_basesdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.util.QueryPlus;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;

/**
 * Inflates getLayoutId(), then calls init. A presenter registered with setBasePresenter subscribes
 * once the view exists, unsubscribes when the view is destroyed and is destroyed with the fragment.
 */
public abstract class BaseFragment extends Fragment {

    protected View view;
    protected QueryPlus $;
    /**
     * Set in onAttach, so it is null before the fragment attaches.
     */
    protected Context mContext;
    private BasePresenter basePresenter;

    protected abstract int getLayoutId();

    protected void init(Bundle savedInstanceState) {
    }

    protected void setBasePresenter(BasePresenter presenter) {
        this.basePresenter = presenter;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        view = inflater.inflate(getLayoutId(), container, false);
        $ = QueryPlus.with(view);
        // A presenter registered inside init is subscribed right after, in onViewCreated.
        init(savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (basePresenter != null) {
            basePresenter.subscribe();
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before super tears down the view, so the presenter stops while the view
        // still exists.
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

    protected void showToast(String msg) {
        UIToastUtil.showToast(getContext(), msg);
    }
}
