/*
 * Supplies the pages of the download screen: position 0 builds a NowDownloadFragment and any other
 * position a HaveDownLoadFragment, with titles read from string resources through the stored
 * context. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
 * state.
 */
package com.valravia.weishi.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valravia.weishi.R;
import com.valravia.weishi.download.havedownload.HaveDownLoadFragment;
import com.valravia.weishi.download.nowdownload.NowDownloadFragment;

/**
 * The two tabs of the download screen: downloads in progress and finished downloads.
 */
public class DownLoadPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public DownLoadPagerAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made per call; FragmentPagerAdapter asks only when it holds no
        // fragment for that position.
        return position == 0 ? new NowDownloadFragment() : new HaveDownLoadFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.weishi_download_tab_now : R.string.weishi_download_tab_have);
    }
}
