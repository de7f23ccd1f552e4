/*
 * Measures the soft keyboard's height with an invisible popup. The popup is zero wide and full
 * height with adjust-resize input mode, so the keyboard shrinks its visible frame, and a global
 * layout listener turns that shrink into a height for the observer. Callers set the parent view
 * and screen height, then call start once the parent is attached. close detaches the observer and
 * hides the popup, while recycle also removes the listener and drops every reference.
 */
package com.baijiahulian.live.ui.chat;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baijiahulian.live.ui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class KeyboardHeightProvider extends PopupWindow {

    private static final String TAG = "sample_KeyboardHeightProvider";

    private Activity activity;

    private View popupView;

    private View parentView;

    private KeyboardHeightObserver observer;
    private int screenHeight;
    private int keyboardPortraitHeight;
    private int keyboardLandscapeHeight;
    //上次通知的键盘高度，用于过滤重复回调
    private int lasTimekeyboardHeight = 0;

    public KeyboardHeightProvider(Activity theActivity) {
        super(theActivity);
        this.activity = theActivity;

        LayoutInflater inflate = (LayoutInflater) theActivity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflate.inflate(R.layout.live_keyboard_height_pop, null, false);

        setContentView(popupView);
        // Adjust-resize makes the popup's window shrink when the keyboard opens, and the
        // measurement depends on that shrink.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Zero width keeps the popup from covering any of the activity's content.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    public void start() {
        // parentView must be set before start. A null window token means the parent is not
        // attached yet and showing would throw, so start does nothing in that case.
        if (!isShowing() && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
            VdsAgent.showAtLocation(this, parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        this.observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    public ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            if (popupView != null) {
                handleOnGlobalLayout();
            }
        }
    };

    private void handleOnGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        // Example: a screenHeight of 1920 and a visible frame ending at 1120 give 800; with the
        // keyboard hidden, the frame reaches 1920 and the height is 0. A screenHeight of 0 means
        // setScreenHeight was never called, and no callback is sent until it is.
        int keyboardHeight = screenHeight - rect.bottom;
        //仅在键盘高度变化时通知
        if (lasTimekeyboardHeight != keyboardHeight && screenHeight != 0)
        {
            lasTimekeyboardHeight = keyboardHeight;
            if (null != observer) {
                observer.onKeyboardHeightChanged(keyboardHeight);
            }

        }
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void recycle() {
        dismiss();
        // removeOnGlobalLayoutListener exists only from API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            if (popupView != null) {
                popupView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }
        observer = null;
        activity = null;
        parentView = null;
        popupView = null;

    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }
}
