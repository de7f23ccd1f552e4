/*
 * Abstract base fragment that places each subclass page inside a shared container layout holding a
 * ViewStub and an empty-state view. onCreateView inflates that container, swaps the subclass
 * layout from getLayoutId into the stub, then passes the container root to init, so subclasses
 * build their UI in init instead of overriding onCreateView. It also offers a yes/no dialog whose
 * confirmation comes back through onConfirm, and it reports lifecycle and visibility changes to
 * the tracking agent.
 */
package com.valravia.weishi.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.weishi.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public abstract class WSBaseFragment extends Fragment {

    private View contentView;
    private ViewStub viewStub;
    private LinearLayout emptyView;

    /**
     * Context captured in onAttach; it stays null until the fragment is attached.
     */
    protected Context mActivity;

    /**
     * 获取fragment要显示的布局
     *
     * @return fragment要显示的布局
     */
    protected abstract int getLayoutId();

    /**
     * 初始化fragment页面
     *
     * @param view               根布局
     * @param savedInstanceState savedInstanceState
     */
    protected abstract void init(View view, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_base_layout, container, false);
        viewStub = contentView.findViewById(R.id.fragment_base_vs);
        emptyView = contentView.findViewById(R.id.fragment_base_empty_ll);
        // A layout id of zero or less skips the stub, leaving only the container and its empty
        // view; getLayoutId is read twice, so it must return the same value each time.
        if (getLayoutId() > 0) {
            viewStub.setLayoutResource(getLayoutId());
            viewStub.inflate();
        }
        // init receives the container root, not the subclass layout; the inflated stub replaces
        // itself in that tree, so findViewById on the root reaches subclass views.
        init(contentView, savedInstanceState);
        return contentView;
    }


    /**
     * The type string comes back unchanged in onConfirm, so one subclass can tell several dialogs
     * apart; only the positive button calls onConfirm, always with true, while the negative button
     * only dismisses.
     */
    protected void showConfirm(final String type, String title, String content) {
        new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(content)
                .positiveText("是")
                .negativeText("否")
                .positiveColor(getResources().getColor(R.color.red_n))
                .neutralColor(getResources().getColor(R.color.red_n))
                .negativeColor(getResources().getColor(R.color.red_n))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        onConfirm(type, true);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    /**
     * Requires onCreateView to have run first, because emptyView is assigned there; GONE is used
     * so the hidden view takes no layout space.
     */
    public void setEmptyViewIsShow(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(emptyView,visibility);
    }

    /**
     * 用户确认选择结果时回调该方法
     *
     * @param type    弹出的各种dialog的类型
     * @param confirm 是否确认
     */
    protected abstract void onConfirm(String type, boolean confirm);

    //---------------------统计 start---------------------
    @Override
    public void onResume() {
        // Each lifecycle override calls super first, then reports the same event to the tracking
        // agent.
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this,hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this,isVisibleToUser);
    }

    //---------------------统计 end---------------------
}
