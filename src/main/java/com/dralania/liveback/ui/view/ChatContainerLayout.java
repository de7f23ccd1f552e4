/*
 * Decides whether touches reach this FrameLayout's children by reading only the static
 * LiveBackControlPresenter.isLocked flag. While that flag is true, every gesture is taken by the
 * container itself.
 */
package com.dralania.liveback.ui.view;

import android.content.Context;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dralania.liveback.ui.presenter.LiveBackControlPresenter;

/**
 * 用来拦截Touch事件
 */

public class ChatContainerLayout extends FrameLayout {
    private boolean isIntercept;

    public void setIntercept(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }

    public ChatContainerLayout(@NonNull Context context) {
        super(context);
    }

    public ChatContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true takes the gesture away from the children, which get ACTION_CANCEL, and sends
     * the rest of it to this layout's own onTouchEvent. Returning false lets the children handle
     * it as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //锁定时拦截所有事件
        return LiveBackControlPresenter.isLocked;
    }
}
