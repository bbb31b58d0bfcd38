/*
 * Stand-in for ReYun's tracking SDK com.reyun.sdk.ReYun. Nothing is sent: each call is printed and
 * kept in calls; the foreground check asks the ActivityManager as the SDK does.
 */
package com.reyun.sdk;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReYun {
    public enum Gender { UNKNOWN, M, F }

    public enum QuestStatus { a, c, f }

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static Context context;

    private static void record(String call) {
        System.out.println("[reyun] " + call);
        calls.add(call);
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        ReYun.context = context.getApplicationContext();
        record("initWithKeyAndChannelId " + appKey + " " + channelId);
    }

    public static void startHeartBeat(Context context) {
        ReYun.context = context.getApplicationContext();
        record("startHeartBeat");
    }

    public static boolean isAppOnForeground() {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.processName.equals(context.getPackageName())
                        && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setRegisterWithAccountID(String accountId, String accountType, Gender gender, int age, String serverId) {
        record("setRegisterWithAccountID " + accountId + " " + accountType + " " + gender + " " + age + " " + serverId);
    }

    public static void setLoginWithAccountID(String accountId, int level, String serverId) {
        record("setLoginWithAccountID " + accountId + " " + level + " " + serverId);
    }

    public static void setPayment(String accountId, String accountName, String type, float amount, float virtualCoin,
            String reason, long orderAmount, int level) {
        record("setPayment " + accountId + " " + accountName + " " + type + " " + amount + " " + virtualCoin
                + " " + reason + " " + orderAmount + " " + level);
    }

    public static void setEconomy(String itemName, long itemAmount, float itemTotalPrice, int level) {
        record("setEconomy " + itemName + " " + itemAmount + " " + itemTotalPrice + " " + level);
    }

    public static void setQuest(String questId, QuestStatus status, String questType, int level) {
        record("setQuest " + questId + " " + status + " " + questType + " " + level);
    }

    public static void setEvent(String eventName, Map<String, String> extra) {
        record("setEvent " + eventName + " " + new TreeMap<String, String>(extra));
    }
}
