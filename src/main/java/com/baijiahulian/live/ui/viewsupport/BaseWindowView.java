/*
 * Base for views shown directly through WindowManager rather than inside an activity layout. The
 * constructor inflates the subclass layout, builds layout params through the overridable
 * initWindowParams, then calls initView. show adds the root view, and dismiss, autoDismiss or the
 * posted runnable remove it on the handler's thread. After a dismiss, recycle nulls the context,
 * window manager, params and root view, and the null checks then turn later show, update and
 * dismiss calls into no-ops.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class BaseWindowView {
    private final Handler mHandler;
    private Runnable mAutoDismissRunnable;

    protected Context mContext;
    protected WindowManager mWindowManager;
    protected WindowManager.LayoutParams mWindowLayoutParams;
    protected ViewGroup mRootView;

    private boolean isShowing;

    public BaseWindowView(Context context) {
        // Bound to the constructing thread's looper; dismiss compares against it to decide whether
        // it can remove the view directly.
        mHandler = new Handler();

        mContext = context;
        mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(getWindowLayoutId(), null);

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowLayoutParams = initWindowParams();

        mAutoDismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissDialog(true);
            }
        };

        // Runs last so subclasses find mRootView and mWindowLayoutParams already set, though it
        // runs before the subclass's own constructor body.
        initView(mRootView);
    }

    protected abstract int getWindowLayoutId();

    protected void initView(View rootView) {
    }

    public void show() {
        if (!checkNull(mWindowManager) && !checkNull(mRootView)) {
            mWindowManager.addView(mRootView, mWindowLayoutParams);
            isShowing = true;
        }
    }

    public void autoDismiss(long duration) {
        // Posting again does not cancel an earlier pending post; each one runs dismissDialog,
        // which does nothing once isShowing is false.
        mHandler.postDelayed(mAutoDismissRunnable, duration);
    }

    private void dismissDialog(boolean removeImmediate) {
        // The isShowing guard keeps removeView from running on a view that was never added or was
        // already removed.
        if (!checkNull(mWindowManager) && !checkNull(mRootView) && isShowing) {
            mHandler.removeCallbacks(mAutoDismissRunnable);
            if (removeImmediate)
                mWindowManager.removeViewImmediate(mRootView);
            else
                mWindowManager.removeView(mRootView);

            isShowing = false;
            // Called after removal, so the view is out of the window before its references are
            // dropped.
            recycle();
        }
    }

    public void dismiss() {
        if (Looper.myLooper() == mHandler.getLooper()) {
            dismissDialog(true);
        } else {
            // Off the handler's thread, the removal is posted through the same runnable
            // autoDismiss uses, so it happens on the owning thread.
            mHandler.post(mAutoDismissRunnable);
        }
    }

    public boolean isShowing(){
        return isShowing;
    }

    /**
     * 初始化Window的参数，可供子类重写并改变参数以实现效果
     */
	protected WindowManager.LayoutParams initWindowParams() {
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();

        // Not focusable and not touch-modal: key input is not taken, and touches outside the
        // window reach the windows behind it.
        wl.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        return wl;
    }

    protected void updateWindowLayout() {
        if (!checkNull(mWindowManager) && !checkNull(mWindowLayoutParams) && !checkNull(mRootView))
            mWindowManager.updateViewLayout(mRootView, mWindowLayoutParams);
    }

    protected void recycle() {
        mContext = null;
        mWindowManager = null;
        mWindowLayoutParams = null;
        mAutoDismissRunnable = null;
        mRootView = null;
    }

    protected boolean checkNull(Object o) {
        return o == null;
    }
}
