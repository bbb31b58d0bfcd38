/*
 * Stand-in for the UPay SDK core (com.dalritra.sdk.upay_inland.base) that ChannelImpl plugs into:
 * the channel facts, read from the manifest's meta-data (UPAY_PUBCHANNEL, UPAY_PUBCHANNELID).
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class UPayGameChannelHelper {

    /** The value as the manifest gives it (a number comes as Integer), or null when absent. */
    public static Object getMetaDataValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    public static String getPubChannelId(Context context) {
        Object value = getMetaDataValue(context, "UPAY_PUBCHANNELID");
        return value == null ? "" : String.valueOf(value);
    }

    public static String getPubChannel(Context context) {
        Object value = getMetaDataValue(context, "UPAY_PUBCHANNEL");
        return value == null ? "" : String.valueOf(value);
    }

    public static String getDivceUserId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
