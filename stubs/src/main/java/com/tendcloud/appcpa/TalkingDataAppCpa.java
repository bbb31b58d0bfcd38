/*
 * Stand-in for TalkingData's ad tracking com.tendcloud.appcpa.TalkingDataAppCpa. Nothing is sent:
 * each call is printed and kept in calls.
 */
package com.tendcloud.appcpa;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TalkingDataAppCpa {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        System.out.println("[talkingdata] " + call);
        calls.add(call);
    }

    public static void init(Context context, String appId, String channelId) {
        record("init " + appId + " " + channelId);
    }

    public static void onRegister(String userId) {
        record("onRegister " + userId);
    }

    public static void onLogin(String userId) {
        record("onLogin " + userId);
    }

    public static void onCreateRole(String roleName) {
        record("onCreateRole " + roleName);
    }

    public static void onPay(String userId, String orderId, int amountInCents, String currency, String payType) {
        record("onPay " + userId + " " + orderId + " " + amountInCents + " " + currency + " " + payType);
    }
}
