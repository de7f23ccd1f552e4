/*
 * Wraps every subclass layout in a ProgressLayout so the fragment can switch between content,
 * loading, empty and error states. onCreateView inflates the wrapper and inflates the subclass
 * layout into its ViewStubCompat. It then calls onCreateCompleted with the wrapper as the root.
 * Each show* call passes mSkipIds to the ProgressLayout, along with the container id registered
 * during creation. The error state's button routes back to onReload.
 */
package com.baijiahulian.android.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.ViewStubCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baijiahulian.android.base.R;
import com.baijiahulian.android.base.exceptions.ExceptionUtil;
import com.baijiahulian.android.base.exceptions.NetworkException;
import com.baijiahulian.android.base.network.NetworkConfig;
import com.baijiahulian.android.base.view.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProgressFragment extends BaseFragment {

    protected ProgressLayout mProgressLayout;
    /**
     * Ids passed to ProgressLayout with every state switch. The subclass container is added during
     * onCreateView.
     */
    private List<Integer> mSkipIds = new ArrayList<>();

    protected abstract int getLayoutResource();

    protected abstract void onCreateCompleted(View contentView, Bundle savedInstanceState);

    protected abstract void onReload();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The wrapper is inflated without attaching to container, because the fragment manager
        // attaches the returned view.
        mProgressLayout = (ProgressLayout) inflater.inflate(R.layout.fragment_base_progress, container, false);
        mSkipIds.add(R.id.fragment_base_container);
        // A layout id of zero or less skips inflation and leaves the stub in place.
        // onCreateCompleted is still called.
        if (getLayoutResource() > 0) {
            ViewStubCompat viewStub = (ViewStubCompat) mProgressLayout.findViewById(R.id.fragment_base_container);
            viewStub.setLayoutResource(getLayoutResource());
            viewStub.inflate();
        }
        // Subclasses receive the whole wrapper, so they can look up both their own views and the
        // wrapper's by id.
        onCreateCompleted(mProgressLayout, savedInstanceState);
        return mProgressLayout;
    }

    protected void showContent() {
        mProgressLayout.showContent(mSkipIds);
    }

    protected void showLoading() {
        mProgressLayout.showLoading(mSkipIds);
    }

    protected void showEmpty() {
        // Falls back to the placeholder title and subtitle from resources.
        showEmpty(getString(R.string.progressLayoutEmptyTitlePlaceholder), getString(R.string.progressLayoutEmptyContentPlaceholder));
    }

    protected void showEmpty(String title, String subTitle) {
        // No drawable is passed for the empty state.
        mProgressLayout.showEmpty(null, title, subTitle, mSkipIds);
    }

    protected void showError(int drawableId, String title, String subTitle) {
        mProgressLayout.showError(ContextCompat.getDrawable(getContext(), drawableId), title, subTitle,
                getString(R.string.progressLayoutErrorButton), reloadClick, mSkipIds);
    }

    protected void showError(NetworkException exception) {
        // A locally raised exception shows a tip derived from its originating exception. Any other
        // code shows the exception's own message. Both cases use an empty title.
        if (exception.getCode() == NetworkConfig.CODE_REQUEST_Exception_Local) {
            showError(R.drawable.ic_svstatus_info, "", ExceptionUtil.getTipWithException(getContext(), exception.getOriginException()));
        } else {
            showError(R.drawable.ic_svstatus_info, "", exception.getMessage());
        }
    }


    /**
     * Click handler for the error state's button. It delegates to the subclass's onReload.
     */
    private View.OnClickListener reloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onReload();
        }
    };
}
