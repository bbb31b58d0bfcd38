/*
 * Stand-in for the UPay SDK core (com.dalritra.sdk.upay_inland.base) that ChannelImpl plugs into: the init callback.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameInit {
    void onInitSuccess();

    void onInitFailed();
}
