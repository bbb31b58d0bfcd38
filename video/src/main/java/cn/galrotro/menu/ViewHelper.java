/*
 * Static helpers that read a view's edges. When MenuDrawer.USE_TRANSLATIONS is set, they add the
 * current translation offsets, so the result is where the view is drawn rather than where layout
 * placed it. They also report layout direction, falling back to left-to-right before API 17.
 */
package cn.galrotro.menu;

import android.os.Build;
import android.view.View;

final class ViewHelper {
	private ViewHelper() {
	}

	public static int getLeft(View view) {
		// The float sum is cut to int, so a left of 100 with translationX 20.7 gives 120.
		return MenuDrawer.USE_TRANSLATIONS ? (int) (view.getLeft()
				+ view.getTranslationX()) : view.getLeft();
	}

	public static int getTop(View view) {
		return MenuDrawer.USE_TRANSLATIONS ? (int) (view.getTop() + view.getTranslationY())
				: view.getTop();
	}

	public static int getRight(View view) {
		return MenuDrawer.USE_TRANSLATIONS ? (int) (view.getRight() + view
				.getTranslationX()) : view.getRight();
	}

	public static int getBottom(View view) {
		return MenuDrawer.USE_TRANSLATIONS ? (int) (view.getBottom() + view
				.getTranslationY()) : view.getBottom();
	}
	

	
	public static int getLayoutDirection(View view) {
		int version = android.os.Build.VERSION.SDK_INT;
		return version >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ? view
				.getLayoutDirection() : View.LAYOUT_DIRECTION_LTR;
	}
}
