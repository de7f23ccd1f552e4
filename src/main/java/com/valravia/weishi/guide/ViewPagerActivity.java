/*
 * Hosts the three-page guide. It builds one ContentFragment per page, with the enter button only
 * on the last page, and passes the adapter and the page count to SplashLayout for display. The
 * back key is intercepted so that it sends the task to the background instead of closing the
 * guide.
 */
package com.valravia.weishi.guide;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valravia.weishi.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends AppCompatActivity {

    private ViewPagerAdapter adapter;
    private List<Fragment> fragments;
    private int pageCount = 3;
    private SplashLayout splashLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        splashLayout = findViewById(R.id.splash_layout);

        fragments = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            ContentFragment contentFragment;
            // The last index is pageCount - 1, so with 3 pages only page 2 gets the enter button.
            if (i == (pageCount - 1)) {
                contentFragment = new ContentFragment(i, true);
            } else {
                contentFragment = new ContentFragment(i, false);
            }
            fragments.add(contentFragment);
        }

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        splashLayout.showSplash(adapter, fragments.size());
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(nonRoot);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Returning true consumes the key, so the default back handling, which would finish
            // the activity, never runs.
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
