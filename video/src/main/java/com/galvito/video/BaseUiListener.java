/*
 * Logs how a QQ share ended, as the listener handed to the QQ share calls; completion, error and
 * cancel are each only logged.
 */
package com.galvito.video;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Hears the answer of a QQ share: {"ret":0} from QQ means it was shared.
 */
public class BaseUiListener implements IUiListener {
	private static final String TAG = "BaseUiListener";

	@Override
	public void onComplete(Object response) {
		// optInt gives -1 when "ret" is missing, so only a JSON answer holding ret 0 logs as
		// complete.
		if (response instanceof JSONObject && ((JSONObject) response).optInt("ret", -1) == 0) {
			Log.d(TAG, "share complete: " + response);
		} else {
			Log.d(TAG, "share answered: " + response);
		}
	}

	@Override
	public void onError(UiError e) {
		Log.d(TAG, "share error " + e.errorCode + ": " + e.errorMessage + " " + e.errorDetail);
	}

	@Override
	public void onCancel() {
		Log.d(TAG, "share cancelled");
	}
}
