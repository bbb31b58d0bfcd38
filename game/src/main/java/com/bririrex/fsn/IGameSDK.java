/*
 * Base class for the SDK adapter that SDKHelper drives. The final onCreate stores the activity
 * before calling the subclass onCreate. The callLua helpers need that activity, since each one
 * posts its work to the activity's GL thread. Results go back to Lua as strings whose code field
 * holds one of the constants below.
 */
package com.bririrex.fsn;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obratro.sl.fsn.LuaTable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public abstract class IGameSDK {
	/**
	 * Values placed in the code field of replies to Lua.
	 */
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAIL = 1;
	public static final int CODE_CANCEL = 2;
	public static final int CODE_WAIT = 4;
	
	protected AppActivity appActivity;

	public final void onCreate(AppActivity appActivity, Bundle savedInstanceState) {
		this.appActivity = appActivity;
		onCreate(savedInstanceState);
	}

	public abstract void initSDK(String jsonConfig, int functionId, int onResumeFunctionId);

	public abstract void login(String jsonConfig, int functionId);

	public abstract void logout(String jsonConfig, int functionId);

	public abstract void pay(String jsonOrder, int functionId);

	public abstract void submmitData(String jsonDataType, int functionId);
	
	/**
	 * The default reply is success with a fixed message, and jsonConfig is not read.
	 * realNameRegistration below works the same way. Subclasses may override both.
	 */
	public void antiAddiction(String jsonConfig, int functionId){
		LuaTable table = new LuaTable();
		table.add("code", CODE_SUCCESS);
		table.add("msg", "??\ufffd\ufffd??\u8ff7\ufffd?????\ufffd????");
		callLuaFunctionWithString(table.toString(), functionId);
	}
	
	public void realNameRegistration(String jsonConfig, int functionId){
		LuaTable table = new LuaTable();
		table.add("code", CODE_SUCCESS);
		table.add("msg", "\ufffd??????\ufffd\ufffd?????\ufffd????");
		callLuaFunctionWithString(table.toString(), functionId);
	}
	
	public abstract void exitGame(String jsonConfig, int functionId);

	public abstract void hideSwitchAccount(String jsonConfig, int functionId);

	protected abstract void onCreate(Bundle savedInstanceState);

	public void onRestart() {

	}

	public void onPause() {

	}

	public void onResume() {

	}

	public void onStop() {

	}

	public void onDestroy() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onNewIntent(Intent intent) {

	}

	public void onBackPressed() {

	}
	
	public String getPubChannel() {
		return "";
	}	
	
	/**
	 * For one-shot callbacks: the Lua function is released right after the call, so the same
	 * functionId must not be used again.
	 */
	protected void callLuaFunctionWithString(final String data, final int functionId) {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, data);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);

				log(data);
			}
		});
	}
	
	/**
	 * Keeps the Lua function referenced so it can be called again. Releasing it is up to the
	 * caller.
	 */
	protected void callLuaRetainFunctionWithString(final String data, final int functionId) {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, data);

				log(data);
			}
		});
	}
	
	/**
	 * Calls a global Lua function by name, so there is no handle to release.
	 */
	protected void callLuaGlobalFunctionWithString(final String data, final String functionName) {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(functionName, data);

				log(data);
			}
		});
	}

	protected void log(String msg) {
		Log.d("IGameSDK", msg);
	}
}
