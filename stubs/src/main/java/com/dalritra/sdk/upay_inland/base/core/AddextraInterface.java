/*
 * Stand-in for the UPay SDK core (com.dalritra.sdk.upay_inland.base) that ChannelImpl plugs into:
 * the base of every channel. It holds the statistics service and the login times; its lifecycle
 * methods only log.
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.LogHelper;

public abstract class AddextraInterface {
    protected UPayGameStaticsImpl statics = new UPayGameStaticsImpl();
    /** Milliseconds of the last login; 0 while nobody is logged in. */
    protected long loginTime;
    protected long targetTime;

    public void initActivity(Activity activity, UPayGameInit init) {
        out("upay", "initActivity " + activity.getClass().getName());
    }

    public abstract void initApplication(Context context);

    public abstract void destoryApplication(Context context);

    public abstract void Login(Activity activity, UPayGameLogin login);

    public abstract void logout(Activity activity, UPayGameLogout logout);

    public abstract void pay(Activity activity, UserOrder order, UPayGamePay pay);

    public abstract void exit(Activity activity, UPayGameExit exit);

    public void submmitChannelData(ChannelBean channelBean, int stateTag) {
        out("upay", "submmitChannelData state " + stateTag);
    }

    public void onPause(Activity activity) {
        out("upay", "onPause");
    }

    public void onResume(Activity activity) {
        out("upay", "onResume");
    }

    public void onStop(Activity activity) {
        out("upay", "onStop");
    }

    public void onDestroy(Activity activity) {
        out("upay", "onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        out("upay", "onActivityResult " + requestCode + " " + resultCode);
    }

    public void out(String tag, String msg) {
        LogHelper.out(tag, msg);
    }
}
