package com.galvito.video;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Base of the plug-in's screens: the activity as `that`, the shared state as `app`, a wait dialog. */
public class BaseActivity extends FragmentActivity {
	protected BaseActivity that;
	protected TuoluoAplication app;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		that = this;
		app = TuoluoAplication.getInstance(this);
	}

	/** Shows the wait dialog until dismissDialog(). */
	public void showDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}
}
