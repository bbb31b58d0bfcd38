/*
 * Hosts the Cocos2d-x game on Android and links it to the SDK layer and the notification service.
 * onCreate starts PushService, initialises the SDK through SDKHelper, sets orientation from the
 * native side, and caches the Wi-Fi IP address that getLocalIpAddress hands out. Each lifecycle
 * callback is forwarded to SDKHelper after the super call. Scheduled notifications live in the
 * static datas list: this class fills and clears it, PushService reads it, and both hold the
 * list's lock while doing so. onDestroy ends the whole process.
 */
package com.bririrex.fsn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.reyun.sdk.ReYun;
import com.obratro.sl.fsn.AESUtils;
import com.yunva.im.sdk.lib.YvLoginInit;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity {
	
	static {      
        System.loadLibrary("YvImSdk");
	}
	
	/**
	 * Set at the start of onCreate; ReYunSDK posts its calls through this instance, so they need
	 * onCreate to have run.
	 */
	public static AppActivity appActivity = null;
	
	/**
	 * Each entry is a three-item list of strings: time in seconds since midnight, title and
	 * detail. The list itself is the lock shared with PushService.checkDate, which parses item 0
	 * back to an int.
	 */
	public static List<List<String>> datas = new ArrayList<List<String>>();

	public static void resetNotification(){
		synchronized (datas) {
			datas.clear();
		}
	}
	
	/**
	 * 设置定时推送
	 * @param time time of day, in seconds since midnight, at which the notification is shown
	 * @param title title of notification show in status bar when notification coming
	 * @param detail detail info of notifitaion in its depth			
	 */
	public static void setNotification(int time,String title,String detail){
		synchronized (datas) {
			List<String>dt = new ArrayList<String>();
			// String concatenation turns each value into text, so a null title or detail is stored
			// as the word null.
			dt.add(""+time);
			dt.add(""+title);
			dt.add(""+detail);
			datas.add(dt);
		}
	}

	static String hostIPAdress = "0.0.0.0";	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
//-----------------------------------------------------------------------------------------------------------
		appActivity = this;

		Intent pushIntent = new Intent(appActivity, PushService.class);
		startService(pushIntent);

		YvLoginInit.initApplicationOnCreate(getApplication(), "1000158");
//-----------------------------------------------------------------------------------------------------------
		
		initSDK(savedInstanceState);
		
		// The sensor variants let the device turn between both landscape sides, or both portrait
		// sides.
		if (nativeIsLandScape()) {
//			自动选择横向方向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
//			自动选择纵向方向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		if (nativeIsDebug()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// In debug builds without Wi-Fi or Ethernet, a dialog asks for Wi-Fi. OK opens the
			// Wi-Fi settings and exits the process, and Cancel leaves the game running.
			if (!isNetworkConnected()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Warning");  
				builder.setMessage("Please open WIFI for debuging...");

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						finish();
						System.exit(0);
					}

				});

				builder.setNegativeButton("Cancel", null);
				builder.setCancelable(true);

				builder.show();
			}
		}
		
		hostIPAdress = getHostIpAddress();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//点亮屏幕常亮
	}
	
	private void initSDK(Bundle savedInstanceState) {
		SDKHelper.initSDKHelper(this, savedInstanceState);
		
		// Stores the SDK's publishing channel under key_channel_action in Cocos2dx storage.
		// initSDKHelper must run first so that the SDK instance exists.
		Cocos2dxHelper.setStringForKey("key_channel_action", SDKHelper.getPubChannel());
	}
	
	/**
	 * Returns true only when the active network is Wi-Fi or Ethernet; mobile data or no network
	 * gives false.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();				
			ArrayList<Integer> network_type = new ArrayList<Integer>();
			network_type.add(ConnectivityManager.TYPE_WIFI);
			try {
				// TYPE_ETHERNET is read by reflection. If the field is absent, only Wi-Fi counts.
				network_type.add(ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null));
			} catch (NoSuchFieldException nsfe) {
			} catch (IllegalAccessException iae) {
				throw new RuntimeException(iae);
			}

			if (networkInfo != null && network_type.contains(networkInfo.getType())) {
				return true;
			}
		}
		return false;
	}

    public String getHostIpAddress() {  
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();  
        int ip = wifiInfo.getIpAddress();  
        // The int holds the first octet in its low byte. Example: 0x0100A8C0 gives 192, then 168
        // after one shift, and 0 after two. The last term shifts the twice-shifted value once more
        // to get 1, so the result is 192.168.0.1.
        return (ip & 0xFF) + "." +  
                ((ip >>>= 8) & 0xFF) + "." +  
                ((ip >>>= 8) & 0xFF) + "." +  
                (ip >>> 8 & 0xFF);  
    } 
	public String getMacID(){
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
		WifiInfo info = wifi.getConnectionInfo();  
        String str = info.getMacAddress();  
        if(null == str) {Log.e("??\ufffd\ufffd??android mac??\ufffd\ufffd??\u5931\u8d25", "0000000"); }  
        Log.e("??\ufffd\ufffd??android mac??\ufffd\ufffd?? "+str, "00000000"); 
		return str;
    }



	public static String getLocalIpAddress() {
		return hostIPAdress;
	}

	public String doEncrypt(String seed, String clearText) {
		return AESUtils.encrypt(seed,clearText);
	}
	
	public String doDecrypt(String seed, String encrypted) {
		return AESUtils.decrypt(seed,encrypted);
	}

	//是否开启debug模式,1：开启，0：关闭
	private static native boolean nativeIsDebug();

	private static native boolean nativeIsLandScape();
	
	public static boolean isDebug() {
		return nativeIsDebug();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKHelper.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKHelper.onPause();
	}

	/**
	 * Goes false in onStop only when ReYun reports that the app has left the foreground. The next
	 * onResume then restarts the ReYun heartbeat once and sets the flag back to true.
	 */
	protected boolean isActive = true;
	@Override
	protected void onResume() {
		super.onResume();
		SDKHelper.onResume();
		if(!isActive){
			ReYun.startHeartBeat(this);
			isActive = true;
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKHelper.onStop();
		if(!ReYun.isAppOnForeground()){
			isActive = false;
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		SDKHelper.onDestroy();
		UDataSDK.exitGame();
		// After the SDK and UDataSDK shutdown calls, the process is killed, so no code after this
		// line runs.
		android.os.Process.killProcess(android.os.Process.myPid()); 
		System.exit(0); 
	}
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		appActivity.onWindowFocusChanged(true);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResult", "onActivityResult  1");
		SDKHelper.onActivityResult(requestCode, resultCode, data);
	}

}
