/*
 * Background task over AbstractRequest arguments whose work returns null, so onPostExecute always
 * receives null; both UI-thread hooks only defer to AsyncTask.
 */
package cn.galrotro.dao;

import android.os.AsyncTask;

public class TuoluoAsynTask extends AsyncTask<AbstractRequest, Void, AbstractResponse> {

	@Override
	protected void onPostExecute(AbstractResponse result) {

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected AbstractResponse doInBackground(AbstractRequest... params) {

		return null;
	}
}
