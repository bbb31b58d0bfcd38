package com.bririrex.fsn;

import com.reyun.sdk.ReYun;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 初始化推广参数
 */
public class ReYunSDK {
	/**
	 * Each call runs on the UI thread. The numeric arguments arrive as floats from script and are
	 * cast here.
	 */
	public static void initWithKeyAndChannelId(final String key, final String channelId) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReYun.initWithKeyAndChannelId(AppActivity.appActivity.getApplicationContext(), key, channelId);
			}
		});
	}
	
	public static void setRegisterWithAccountID(final String aId, final String atype, final float gender, final float age, final String serverId) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only 0, 1 and 2 map to a gender; any other value passes null.
				ReYun.Gender _Gender  = null;
				if(gender == 0){
					_Gender = ReYun.Gender.UNKNOWN;
				} else if(gender == 1){
					_Gender = ReYun.Gender.M;
				} else if(gender == 2){
					_Gender = ReYun.Gender.F;
				}
				
				// Truncates toward zero, e.g. 17.9 becomes 17.
				int _age = (int)age;
				ReYun.setRegisterWithAccountID(aId, atype, _Gender, _age, serverId);
			}
		});
	}
	
	public static void setLoginWithAccountID(final String aId, final float level, final String serverId) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int _level = (int)level;
				ReYun.setLoginWithAccountID(aId, _level, serverId);
			}
		});
	}
	
	public static void setPayment(final String aId, final String aName, final String type, final float amount, final float gb, 
			final String reason, final float orderamount, final float level) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int _level = (int)level;
				// orderamount is truncated to a long. amount and gb pass through as floats.
				long oamount = (long)orderamount;
				ReYun.setPayment(aId, aName, type, amount, gb, reason, oamount, _level);
			}
		});
	}
	
	public static void setEconomy(final String eventName, final float eventValue, final float gb, final float level) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int _level = (int)level;
				long _eventValue = (long)eventValue;
				ReYun.setEconomy(eventName, _eventValue, gb, _level);
			}
		});
	}	
	
	public static void setQuest(final String aId, final float status, final String type, final float level) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only 0, 1 and 2 map to a status; any other value passes null.
				ReYun.QuestStatus _status = null;
				if(status == 0){
					_status = ReYun.QuestStatus.a;
				}else if(status == 1){
					_status = ReYun.QuestStatus.c;
				}else if(status == 2){
					_status = ReYun.QuestStatus.f;
				}
				int _level = (int)level;
				ReYun.setQuest(aId, _status, type, _level);
			}
		});
	}	
	
	/**
	 * Expects a flat JSON object and stores every value as a string. On a parse error, the pairs
	 * read so far are still sent with the event.
	 */
	public static void setEvent(final String eventName, final String eventExtraJson) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> extra = new HashMap<String, String>();
				try {
					JSONObject jsonObject = new JSONObject(eventExtraJson);
					Iterator<String> it = jsonObject.keys();
					while (it.hasNext()) {
						String key = it.next();
						String value = jsonObject.getString(key);
						extra.put(key, value);
					}
				} catch (Exception e) {
		            e.printStackTrace();
		        }
				ReYun.setEvent(eventName, extra);
			}
		});
	}	
}
