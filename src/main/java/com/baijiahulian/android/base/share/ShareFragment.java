/*
 * Shows share platforms in a grid and starts a share when one is tapped. attachShare creates the
 * fragment with a flag that picks either the full default platform list or a list from the caller.
 * Platforms set before the view exists are kept in a pending list and applied in onCreateView. A
 * tap, when sharing is enabled, first tells the host listener which platform was clicked, then
 * passes the platform and the stored message to ShareTXSharePreProcessor. Results come back
 * through an internal ShareListener that forwards them to the host listener.
 */
package com.baijiahulian.android.base.share;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baijiahulian.android.base.R;
import com.baijiahulian.android.base.fragment.BaseFragment;
import com.baijiahulian.android.base.view.MaxGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareFragment extends BaseFragment {
    private static final String TAG = ShareFragment.class.getSimpleName();
    private static final int DEFAULT_COLUMNS_COUNT = 4;


    private ShareAdapter mAdapter;
    private ShareFragmentLisener mListener;
    private ShareListener mShareListener;
    private Context mContext;
    /**
     * When false, taps are ignored entirely, including the click callback.
     */
    private boolean isAllowShare = true;
    private ShareMessage mShareMessage;
    /**
     * Holds platforms given before onCreateView has built the adapter.
     */
    private List<SharePlatform> mTmpPlatforms = new ArrayList<>();

    private static final String SHARE_PANEL_TYPE = "IS_FULL_SHARE";
    /**
     * True shows SHARE_PLATFORMS; false shows only the platforms from setSharePlatforms.
     */
    private boolean isDefaultShare = true;
    /**
     * Order of the full panel; UNKNOWN is not included.
     */
    private static final SharePlatform[] SHARE_PLATFORMS = {SharePlatform.WECHAT, SharePlatform.FRIEND_CIRCLE,
            SharePlatform.QZONE, SharePlatform.QQ, SharePlatform.WEIBO, SharePlatform.SMS, SharePlatform.COPY};

    public static ShareFragment attachShare(FragmentActivity activity, @IdRes int containerId) {
        return attachShare(activity, containerId, true);
    }

    public static ShareFragment attachShare(FragmentActivity activity, @IdRes int containerId, boolean isFullShare) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHARE_PANEL_TYPE, isFullShare);
        fragment.setArguments(args);
        // The fragment is returned before the transaction runs, so its view does not exist yet and
        // an immediate setSharePlatforms goes to the pending list.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        // Forwards each result to whichever host listener is set when the result arrives, or drops
        // it if none is set.
        mShareListener = new ShareListener() {
            @Override
            public void onShareResult(SharePlatform platform, ErrorModel error) {
                if (mListener != null) {
                    mListener.onShare(platform, error);
                }
            }
        };

        Bundle args = getArguments();
        if (null != args) {
            // Without arguments, for example when the fragment comes from a layout, the full
            // default list is kept.
            isDefaultShare = args.getBoolean(SHARE_PANEL_TYPE, true);
        }
    }

    public void setShareListener(ShareFragmentLisener listener) {
        mListener = listener;
    }

    public void setShareMessage(ShareMessage message) {
        mShareMessage = message;
    }

    /**
     * Before the view exists, calls add to the pending list, so [QQ] then [WEIBO] shows both.
     * After that, each call replaces the adapter's list, even in full mode.
     */
    public void setSharePlatforms(@NonNull ArrayList<SharePlatform> platforms) {
        if (mAdapter == null) {
            mTmpPlatforms.addAll(platforms);
        } else {
            mAdapter.setData(platforms);
        }
    }

    public void setEnable(boolean enable) {
        isAllowShare = enable;
    }

    private MaxGridView mGvShare;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_share, null);
        mGvShare = (MaxGridView) contentView.findViewById(R.id.gv_share);

        // A new adapter is made each time the view is rebuilt, and the platform choice below is
        // applied again.
        mAdapter = new ShareAdapter(mContext);
        mGvShare.setAdapter(mAdapter);

        mGvShare.setNumColumns(DEFAULT_COLUMNS_COUNT);
        mGvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isAllowShare) {
                    if (mListener != null) {
                        mListener.onClick(mAdapter.getItem(position));
                    }

                    // getActivity supplies the context; Share keeps only its application context.
                    // The message is whatever setShareMessage last stored, which may be null.
                    ShareTXSharePreProcessor.share(getActivity(), mAdapter.getItem(position), mShareMessage, mShareListener);
                }
            }
        });

        // Full mode ignores any pending platforms; custom mode with nothing pending leaves the
        // grid empty.
        if (isDefaultShare) {
            mAdapter.setData(Arrays.asList(SHARE_PLATFORMS));
        } else if (mTmpPlatforms.size() > 0) {
            mAdapter.setData(mTmpPlatforms);
        }

        return contentView;
    }

    /**
     * onClick fires on the tap before the share starts; onShare fires for each result that Share
     * or the SDK reports.
     */
    public interface ShareFragmentLisener {
        void onShare(SharePlatform platform, ErrorModel error);

        void onClick(SharePlatform platform);
    }
}
