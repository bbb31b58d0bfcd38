/*
 * Static entry point between the game and its single IGameSDK instance. initSDKHelper, called from
 * AppActivity.onCreate, must run before any other method, because the rest dereference iGameSDK or
 * appActivity. Calls that reply to Lua are posted to the UI thread, while the lifecycle forwarders
 * run directly on the calling thread.
 */
package com.bririrex.fsn;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obratro.sl.fsn.LuaUPayGameSDK;

public class SDKHelper {
	/**
	 * Created once per process as a LuaUPayGameSDK. Later initSDKHelper calls keep this instance
	 * and only rebind it to the new activity.
	 */
	private static IGameSDK iGameSDK = null;
	private static AppActivity appActivity;

	public static void initSDKHelper(AppActivity appActivity, Bundle savedInstanceState) {
		SDKHelper.appActivity = appActivity;
		if (null == iGameSDK) {
			iGameSDK = new LuaUPayGameSDK();
		}

		// Runs on every call, so a recreated activity replaces the one that the SDK posts its Lua
		// callbacks to.
		iGameSDK.onCreate(appActivity, savedInstanceState);
	}
	
	public static void initShareSDK(String jsonConfig) {
		
	}
	
	public static void setServerID(String serverId) {
		
	}
	
	public static void setServerID() {
		
	}

	/**
	 * The function ids are passed unchanged to the SDK, which runs on the UI thread.
	 */
	public static void initSDK(final String jsonConfig, final int functionId, final int onResumeFunctionId) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				iGameSDK.initSDK(jsonConfig, functionId, onResumeFunctionId);
			}
		});
	}

	public static void login(final String jsonConfig, final int functionId) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				iGameSDK.login(jsonConfig, functionId);
			}
		});
	}

	public static void logout(final String jsonConfig, final int functionId) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				iGameSDK.logout(jsonConfig, functionId);
			}
		});
	}

	public static void pay(final String jsonOrder, final int functionId) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				iGameSDK.pay(jsonOrder, functionId);
			}
		});
	}

	public static void submmitData(final String jsonDataType, final int functionId) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				iGameSDK.submmitData(jsonDataType, functionId);
			}
		});
	}

	public static void exitGame(final String jsonConfig, final int functionId) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				iGameSDK.exitGame(jsonConfig, functionId);
			}
		});
	}

	public static void hideSwitchAccount(final String jsonConfig, final int functionId) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				iGameSDK.hideSwitchAccount(jsonConfig, functionId);
			}
		});
	}
	
	public static void antiAddiction(final String jsonConfig, final int functionId) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				iGameSDK.antiAddiction(jsonConfig, functionId);
			}
		});
	}

	public static void realNameRegistration(final String jsonConfig, final int functionId) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				iGameSDK.realNameRegistration(jsonConfig, functionId);
			}
		});
	}

	public static void onRestart() {
		iGameSDK.onRestart();
	}

	public static void onPause() {
		iGameSDK.onPause();
	}

	public static void onResume() {
		iGameSDK.onResume();
	}

	public static void onStop() {
		iGameSDK.onStop();
	}

	public static void onDestroy() {
		iGameSDK.onDestroy();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("onActivityResult", "onActivityResult  2");
		iGameSDK.onActivityResult(requestCode, resultCode, data);
	}

	public static void onNewIntent(Intent intent) {
		iGameSDK.onNewIntent(intent);
	}

	public static void onBackPressed() {
		iGameSDK.onBackPressed();
	}
	/**
	 * Returns an empty string unless the SDK overrides getPubChannel.
	 */
	public static String getPubChannel(){
		return iGameSDK.getPubChannel();
	}
	/**
	 * Finishing the activity leads to AppActivity.onDestroy, which shuts down the SDKs and kills
	 * the process.
	 */
	public static void endGame() {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				appActivity.finish();
			}
		});
	}
}
