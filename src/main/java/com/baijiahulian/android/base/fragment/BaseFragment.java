/*
 * Base fragment that also serves as a touch listener, consuming every touch event it receives.
 */
package com.baijiahulian.android.base.fragment;

import androidx.fragment.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks the event as handled, so it is not passed on to other handlers.
        return true;
    }
}
