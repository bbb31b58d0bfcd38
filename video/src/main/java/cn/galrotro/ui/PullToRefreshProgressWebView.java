/*
 * Wraps a ProgressWebView in the pull-to-refresh base and tells the base when a pull may start at
 * either end of the page.
 */
package cn.galrotro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;

public class PullToRefreshProgressWebView extends PullToRefreshBase<ProgressWebView> {

    public PullToRefreshProgressWebView(Context context) {
        this(context, null);
    }

    public PullToRefreshProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ProgressWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new ProgressWebView(context, attrs);
    }


	@Override
	protected boolean isReadyForPullDown() {
		 // A pull down is allowed only at a scroll offset of exactly 0.
		 return mRefreshableView.getScrollY() == 0; 
	}


	@Override
	protected boolean isReadyForPullUp() {
		float contentHeight = mRefreshableView.getContentHeight();
        // Content height is multiplied by the zoom scale and floored; for example, 1000 at scale
        // 1.5 gives 1500, so with a 600 px tall view a pull up is ready from scrollY 900.
        float exactContentHeight = FloatMath.floor(contentHeight * mRefreshableView.getScale());
        return (mRefreshableView.getScrollY() >= (exactContentHeight - mRefreshableView.getHeight()));	
	}

}
