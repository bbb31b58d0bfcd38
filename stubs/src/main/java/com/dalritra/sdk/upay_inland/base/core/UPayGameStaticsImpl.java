/*
 * Stand-in for the UPay SDK core (com.dalritra.sdk.upay_inland.base) that ChannelImpl plugs into:
 * its statistics and order service. No server: transaction ids are made here, and logins, logouts
 * and payments are printed and kept in records.
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.content.Context;
import android.text.TextUtils;

import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class UPayGameStaticsImpl {
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private static final AtomicInteger sequence = new AtomicInteger();

    private static void record(String event) {
        System.out.println("[upay] " + event);
        records.add(event);
    }

    /** A new transaction id, or null for an order without product or positive amount. */
    public String getTransId(UserOrder order, Context context) {
        if (TextUtils.isEmpty(order.getProductId()) || !(order.getAmount() > 0)) {
            record("order refused: product " + order.getProductId() + " amount " + order.getAmount());
            return null;
        }
        String transId = order.getChannelId()
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", sequence.incrementAndGet());
        record("order " + transId + " product " + order.getProductId() + " amount " + order.getAmount());
        return transId;
    }

    public void reportPayInfo(UserOrder order, Context context) {
        record("paid " + order.getTransId() + " product " + order.getProductId() + " amount " + order.getAmount()
                + " " + order.getCurrency() + " server " + order.getServerId());
    }

    public void recordLogin(String token, String deviceUserId, String loginType, Context context) {
        record("login type " + loginType + " device " + deviceUserId + " token " + token);
    }

    public void recordGameOnLogout(String userId, String token, String eventId, String onlineSeconds, Context context) {
        record("logout event " + eventId + " online " + onlineSeconds + " s");
    }
}
