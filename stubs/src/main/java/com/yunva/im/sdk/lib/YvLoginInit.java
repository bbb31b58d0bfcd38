/*
 * Stand-in for the YunVa IM SDK's com.yunva.im.sdk.lib.YvLoginInit (voice chat start-up). It only
 * keeps the application and app id it was started with.
 */
package com.yunva.im.sdk.lib;

import android.app.Application;

public class YvLoginInit {
    public static Application application;
    public static String appId;

    public static void initApplicationOnCreate(Application application, String appId) {
        System.out.println("[yunva] initApplicationOnCreate " + appId);
        YvLoginInit.application = application;
        YvLoginInit.appId = appId;
    }
}
