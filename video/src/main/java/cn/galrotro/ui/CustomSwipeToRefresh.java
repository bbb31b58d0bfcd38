/*
 * Lets a pull-down refresh start only while the attached WebView is scrolled no more than 5 pixels
 * from its top, and leaves mostly sideways drags to the child views. setViewGroup must be called
 * before any touch arrives, because onInterceptTouchEvent reads the WebView's scroll offset on
 * every event.
 */
package cn.galrotro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {

	private float mPrevX;
	private int mTouchSlop;//横向滑动超过此距离时不拦截
	private WebView mWebView;
	private final int yScrollBuffer = 5;
	
	public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public ViewGroup getViewGroup() {
		return mWebView;
	}

	public void setViewGroup(WebView viewGroup) {
		this.mWebView = viewGroup;
	}
	
	@Override
	@SuppressLint("Recycle")
	public boolean onInterceptTouchEvent(MotionEvent ev) {	
	
        // Past this buffer the page itself is scrolling, so no event is intercepted.
        if (mWebView.getScrollY() <= yScrollBuffer) {

            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final MotionEvent downEvent = MotionEvent.obtain(ev);
                // The down position is the reference point for measuring horizontal travel in
                // later move events.
                mPrevX = downEvent.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = ev.getX();
                float xDiff = Math.abs(eventX - mPrevX);
                // Example: with a slop of 8, a drag 10 px sideways from the down point returns
                // false, so the child keeps the gesture.
                if (xDiff > mTouchSlop) {
                    return false;
                }
            }
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

}
