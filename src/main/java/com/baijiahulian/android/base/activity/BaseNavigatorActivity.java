/*
 * Wraps whatever view a subclass sets as content in a layout that also holds a toolbar, and makes
 * the toolbar's navigation button call onBackPressed.
 */
package com.baijiahulian.android.base.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.baijiahulian.android.base.R;

/**
 * Puts a toolbar (title and back navigation) above the content the subclass sets.
 */
public class BaseNavigatorActivity extends BaseActivity {
    private Toolbar mToolbar;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's own layout parameters are dropped; the method
        // below then fills it to MATCH_PARENT inside the content slot.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        View root = LayoutInflater.from(this).inflate(R.layout.activity_base_navigator, null);
        ViewGroup content = (ViewGroup) root.findViewById(R.id.base_navigator_content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(root);
        // The toolbar is looked up only here, so getToolbar returns null until setContentView has
        // run.
        mToolbar = (Toolbar) root.findViewById(R.id.base_navigator_toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
}
