package com.galvito.video;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import java.util.Locale;

/** Base of the list tabs: the shared state as `app`, set on attach. */
public class BaseListFragment extends ListFragment {
	protected TuoluoAplication app;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = TuoluoAplication.getInstance(activity);
	}

	/** A duration in milliseconds as minutes and seconds, "mm:ss" (12 345 ms gives "00:12"). */
	protected String millisecondToMinute(long time) {
		long seconds = time / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
