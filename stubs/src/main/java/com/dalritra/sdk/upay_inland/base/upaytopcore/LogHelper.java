/*
 * Stand-in for the UPay SDK core (com.dalritra.sdk.upay_inland.base) that ChannelImpl plugs into: its logger.
 */
package com.dalritra.sdk.upay_inland.base.upaytopcore;

import android.util.Log;

public class LogHelper {
    public static void out(String tag, String msg) {
        Log.i(tag, msg);
    }
}
