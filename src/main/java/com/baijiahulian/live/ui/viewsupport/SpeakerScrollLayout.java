/*
 * Frame layout that the user can drag around the screen, but only while dragging is allowed.
 * LPConfiguration allows it in landscape when not shrunk and forbids it otherwise.
 * onInterceptTouchEvent records the finger position on ACTION_DOWN and takes over the gesture once
 * it is mostly vertical. onTouchEvent then moves the view within the screen and, on release, snaps
 * it to the top or bottom edge. The position is kept as top-left margins on one
 * RelativeLayout.LayoutParams shared by both touch methods.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SpeakerScrollLayout extends FrameLayout {
	private int dx;
	private int dy;
	private int lastX = 0;
	private int lastY = 0;
	private int marginLeft = 0;
	private int lastInterceptX = 0;
	private int lastInterceptY = 0;
	private boolean isShouldIntercept = true; // 是否要拦截焦点滑动事件
	private int interceptDx = 0, interceptDy = 0;
	private int threshold = 3; // 判定为非点击事件的最小距离
	private boolean lpSpeakerViewCanMove = false;
	RelativeLayout.LayoutParams lpFeedback = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private Context context;

	public SpeakerScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreenParam(context);
		this.context = context;
	}
	private void initScreenParam(Context context) {
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    }
				});
	}
	// 屏幕旋转后，根据横竖屏及是否收缩决定能否拖动
	public void LPConfiguration(Configuration newConfig, boolean isShrink) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isShrink) {
				lpSpeakerViewCanMove = false;
			} else {
				lpSpeakerViewCanMove = true;
			}
		} else {
			lpSpeakerViewCanMove = false;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// With dragging off the view still returns true, so it consumes every touch it receives.
		if (!lpSpeakerViewCanMove) {
			return true;
		}
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// lastX and lastY come from ACTION_DOWN in onInterceptTouchEvent, because this method
			// has no DOWN case.
			dx = (int) motionEvent.getRawX() - lastX;
			dy = (int) motionEvent.getRawY() - lastY;
			marginLeft = getLeft() + dx;
			int top = getTop() + dy;
			int right = getRight() + dx;
			int bottom = getBottom() + dy;
			// The clamps keep the whole view on screen: with screen width 1920, view width 400,
			// left 1600 and dx 50, right becomes 2050, so right is set to 1920 and left to 1520.
			if (marginLeft < 0) {
				marginLeft = 0;
				right = marginLeft + getWidth();
			}
			if (right > getScreenWidth()) {
				right = getScreenWidth();
				marginLeft = right - getWidth();
			}
			if (top < 0) {
				top = 0;
				bottom = top + getHeight();
			}
			if (bottom >= getScreenHeight()) {
				bottom = getScreenHeight();
				top = getScreenHeight() - getHeight();
			}
			// layout() moves the view at once, and the margins also go into the layout params so
			// the next layout pass keeps the new place.
			layout(marginLeft, top, right, bottom);
			lpFeedback.setMargins(marginLeft, top, 0, 0);
			setLayoutParams(lpFeedback);
			lastX = (int) motionEvent.getRawX();
			lastY = (int) motionEvent.getRawY();
			break;
		case MotionEvent.ACTION_UP:// 手指离开屏幕后贴靠顶部或底部
			// The snap line is half the free vertical space: with screen height 1080 and view
			// height 300 it is 390, so top 500 snaps to 780 and top 200 snaps to 0.
			if (getTop() > (getScreenHeight() - getHeight()) / 2) {
				lpFeedback.setMargins(marginLeft, getScreenHeight()
						- getHeight(), 0, 0);
			} else {
				lpFeedback.setMargins(marginLeft, 0, 0, 0);
			}
			setLayoutParams(lpFeedback);
			break;
		}
		return true;
	}
	/**
	 * Puts the view back at the parent's top-left corner by zeroing both margins.
	 */
	public void LPSpeakerRecover() {
		lpFeedback.leftMargin = 0;
		lpFeedback.topMargin = 0;
		setLayoutParams(lpFeedback);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (lpSpeakerViewCanMove) {
			int nowX = (int) ev.getRawX();
			int nowY = (int) ev.getRawY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) ev.getRawX();
				lastY = (int) ev.getRawY();
				lastInterceptX = nowX;
				lastInterceptY = nowY;
				isShouldIntercept = false;
				break;
			case MotionEvent.ACTION_MOVE:
				interceptDx = nowX - lastInterceptX;
				interceptDy = nowY - lastInterceptY;
				// Example: dx 2 and dy 8 give 8 - 2 = 6 > 3, so the drag is taken from the
				// children; horizontal or small moves stay with them.
				if (Math.abs(interceptDy) - Math.abs(interceptDx) > threshold) { // 上下滑动
					isShouldIntercept = true;
					return true;
				}
				isShouldIntercept = false;
				return false;
			case MotionEvent.ACTION_UP:
				isShouldIntercept = false;
				break;
			default:
				break;
			}
			return isShouldIntercept;
		} else {
			return false;
		}
	}

    private int getScreenWidth(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }
    private int getScreenHeight(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }
}
