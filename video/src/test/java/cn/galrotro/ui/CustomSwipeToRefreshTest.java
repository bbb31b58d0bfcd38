/*
 * Sends synthetic down, move and up events to the swipe layout's interception check, with a web
 * view as the view it watches, and records whether the move of each drag was taken. A mostly
 * downward drag is intercepted while the web view is at its top. A drag wider than tall is left to
 * the web view, and so is a downward drag after the web view has scrolled.
 */
package cn.galrotro.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Near the top of its web view the swipe layout takes downward drags and leaves sideways ones. */
@RunWith(RobolectricTestRunner.class)
public class CustomSwipeToRefreshTest {

	@Test
	public void sidewaysDragsPassToTheWebView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomSwipeToRefresh swipe = new CustomSwipeToRefresh(activity, null);
		WebView web = new WebView(activity);
		swipe.addView(web);
		swipe.setViewGroup(web);
		activity.setContentView(swipe);
		int slop = ViewConfiguration.get(activity).getScaledTouchSlop();

		// A move of 2 px across and three touch slops down is a clearly vertical drag, well past
		// the slop.
		boolean down = drag(swipe, 2, slop * 3);
		boolean sideways = drag(swipe, slop * 4, slop * 2);
		// Scrolling the web view 6 px from its top must stop the same downward drag from being
		// taken.
		web.scrollTo(0, 6);
		boolean scrolled = drag(swipe, 2, slop * 3);
		assertEquals(Arrays.asList(true, false, false), Arrays.asList(down, sideways, scrolled));
	}

	/** Whether the layout intercepts a drag by dx, dy from (50, 50). */
	static boolean drag(CustomSwipeToRefresh swipe, float dx, float dy) {
		// All three events share the down time t and have rising event times, so they form one
		// gesture; down and up only open and close it, and the move's answer is the one returned.
		long t = SystemClock.uptimeMillis();
		swipe.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		boolean taken = swipe.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
		swipe.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50 + dx, 50 + dy, 0));
		return taken;
	}
}
