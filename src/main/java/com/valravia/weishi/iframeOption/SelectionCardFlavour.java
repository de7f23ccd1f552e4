/*
 * Shows the selection card page in a full-screen LiveWebDialogFragment, with its close button left
 * visible, and passes data updates to it. onEnter replaces a fragment the service reports as
 * showing, update sends data as JSON, and onExit dismisses it.
 */
package com.valravia.weishi.iframeOption;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valravia.weishi.R;
import com.valravia.weishi.model.LiveIframeBundleParams;

public class SelectionCardFlavour extends BaseLiveFlavour {

    private LiveWebDialogFragment mFragment;

    public SelectionCardFlavour(ILiveFlavourProxy proxy) {
        super(proxy);
    }

    @Override
    public void onEnter(Context context, LiveFlavourHolder data) {
        // Dismissing a showing fragment and clearing the field makes onEnter build a new fragment
        // with the new arguments.
        if (mLiveFlavourService.isShowingLiveDialogFragment(mFragment)) {
            mFragment.dismissAllowingStateLoss();
            mFragment = null;
        }
        Bundle bundle = new LiveIframeBundleParams.IframeBundleParamsBuilder()
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setStyle(R.style.LiveBaseSendMsgDialogAnim)
                .setLiveFlavourHolder(data)
                .setBaseIframeUrl(mLiveFlavourService.getBaseIframeUrl())
                .build();
        // Only a fragment the service does not report as showing but which still has a dialog gets
        // here; it is reused, and update sends data only if the service reports it as showing.
        if (mFragment != null && mFragment.getDialog() != null) {
            update(data);
            return;
        }
        mFragment = new LiveWebDialogFragment();
        mFragment.setLiveFlavourProxy(mLiveFlavourService);
        mFragment.setArguments(bundle);
        mLiveFlavourService.showLiveDialogFragment(mFragment, data.getKey());
    }

    @Override
    public void update(LiveFlavourHolder data) {
        if (mLiveFlavourService.isShowingLiveDialogFragment(mFragment)) {
            // A holder without data still sends {"value":{}}, because callJs drops text that is
            // not valid JSON.
            if (TextUtils.isEmpty(data.getData())) {
                mFragment.callJs("{\"value\":{}}");
            } else {
                mFragment.callJs(data.getData());
            }
        }
    }

    @Override
    public boolean onExit() {
        // The return value is false when a showing fragment was dismissed and true otherwise; the
        // field keeps its reference.
        if (mLiveFlavourService.isShowingLiveDialogFragment(mFragment)) {
            mFragment.dismissAllowingStateLoss();
            return false;
        }
        return true;
    }
}
