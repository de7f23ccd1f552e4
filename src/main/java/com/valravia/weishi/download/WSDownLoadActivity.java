/*
 * Screen that lists downloads in tabs. init sets the title, finds the TabLayout and ViewPager,
 * attaches a DownLoadPagerAdapter built on the support fragment manager, then links the tabs to
 * the pager so that switching either one moves the other.
 */
package com.valravia.weishi.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.valravia.weishi.R;
import com.valravia.weishi.adapter.DownLoadPagerAdapter;
import com.valravia.weishi.base.BaseActivity;
import com.google.android.material.tabs.TabLayout;

public class WSDownLoadActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DownLoadPagerAdapter downLoadPagerAdapter;
    public static final int REFRESH_DOWNLOAD_STATE_CODE = 2001;

    public static void start(Context context, Bundle bundle) {
        context.startActivity(new Intent(context, WSDownLoadActivity.class));
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, WSDownLoadActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ws_download_layout;
    }

    @Override
    protected void init() {
        setTitle(getResources().getString(R.string.weishi_my_download));
        initDownLoadViews();
        downLoadPagerAdapter = new DownLoadPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(downLoadPagerAdapter);
        // Called after setAdapter so that the tabs are created from the adapter's pages and their
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initDownLoadViews() {
        tabLayout = findViewById(R.id.activity_download_tl);
        viewPager = findViewById(R.id.activity_download_vp);
    }

    /**
     * The toolbar back action and the system Back button both just finish this screen.
     */
    @Override
    protected void backClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
