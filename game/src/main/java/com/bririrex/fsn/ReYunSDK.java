/*
 * Forwards analytics events to the ReYun SDK. Every method posts its call to the UI thread through
 * AppActivity.appActivity, so the activity must already exist. Each method also converts the
 * floats it receives into ReYun's types, either by truncating to int or long or by picking an enum
 * value.
 */
package com.bririrex.fsn;

import com.reyun.sdk.ReYun;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 初始化推广参数
 */
public class ReYunSDK {
	public static void initWithKeyAndChannelId(final String key, final String channelId) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReYun.initWithKeyAndChannelId(AppActivity.appActivity.getApplicationContext(), key, channelId);
			}
		});
	}
	
	/**
	 * Gender 0, 1 and 2 map to UNKNOWN, M and F; any other value, such as 1.5, passes null. Age is
	 * truncated, so 17.9 becomes 17.
	 */
	public static void setRegisterWithAccountID(final String accountId, final String accountType, final float gender, final float age, final String serverId) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReYun.Gender reYunGender  = null;
				if(gender == 0){
					reYunGender = ReYun.Gender.UNKNOWN;
				} else if(gender == 1){
					reYunGender = ReYun.Gender.M;
				} else if(gender == 2){
					reYunGender = ReYun.Gender.F;
				}
				
				ReYun.setRegisterWithAccountID(accountId, accountType, reYunGender, (int)age, serverId);
			}
		});
	}
	
	public static void setLoginWithAccountID(final String accountId, final float level, final String serverId) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReYun.setLoginWithAccountID(accountId, (int)level, serverId);
			}
		});
	}
	
	public static void setPayment(final String accountId, final String accountName, final String type, final float amount, final float virtualCoin, 
			final String reason, final float orderamount, final float level) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// orderamount is truncated to a long. amount and virtualCoin pass through as floats.
				ReYun.setPayment(accountId, accountName, type, amount, virtualCoin, reason, (long)orderamount, (int)level);
			}
		});
	}
	
	public static void setEconomy(final String itemName, final float itemAmount, final float itemTotalPrice, final float level) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// itemAmount is truncated to a long, so 2.9 items count as 2; itemTotalPrice stays
				// a float.
				ReYun.setEconomy(itemName, (long)itemAmount, itemTotalPrice, (int)level);
			}
		});
	}	
	
	public static void setQuest(final String questId, final float status, final String questType, final float level) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReYun.QuestStatus questStatus = null;
				// Status 0, 1 and 2 map to QuestStatus a, c and f; any other value passes null.
				if(status == 0){
					questStatus = ReYun.QuestStatus.a;
				}else if(status == 1){
					questStatus = ReYun.QuestStatus.c;
				}else if(status == 2){
					questStatus = ReYun.QuestStatus.f;
				}
				ReYun.setQuest(questId, questStatus, questType, (int)level);
			}
		});
	}	
	
	public static void setEvent(final String eventName, final String eventExtraJson) {
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every JSON value is read as a string. On malformed JSON the error is printed,
				// and the event is still sent with whatever keys were read, possibly none.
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
