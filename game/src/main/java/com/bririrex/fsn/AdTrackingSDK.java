/*
 * Reports account, role and payment events to the TalkingData tracker. The calls keep their order
 * on the UI thread, so calling init before the event methods lets init reach the SDK first.
 */
package com.bririrex.fsn;

import com.tendcloud.appcpa.TalkingDataAppCpa;

/**
 * Every method posts its call to the UI thread through AppActivity.appActivity, so
 * AppActivity.onCreate must have run first or the caller gets a NullPointerException.
 */
public class AdTrackingSDK {
	public static void init(final String appId, final String channelId) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The application context is passed so that the SDK does not hold on to the
				// activity.
				TalkingDataAppCpa.init(AppActivity.appActivity.getApplicationContext(), appId, channelId);
			}
		});
	}
	
	public static void onRegister(final String userId) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalkingDataAppCpa.onRegister(userId);
			}
		});
	}
	
	public static void onLogin(final String userId) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalkingDataAppCpa.onLogin(userId);
			}
		});
	}
	
	public static void onCreateRole(final String roleName) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalkingDataAppCpa.onCreateRole(roleName);
			}
		});
	}

    public static void onPay(final String userId, final String orderId, final float amount, final String currency, final String payType) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // Math.round is used rather than a cast because 100 * 9.99f is 998.99994. A cast
                // would give 998 cents, while rounding gives 999.
                int cent = Math.round(100 * amount);
				TalkingDataAppCpa.onPay(userId, orderId, cent, currency, payType);
			}
		});
	}
}
