/*
 * Stand-in for the UPay SDK core (com.dalritra.sdk.upay_inland.base) that ChannelImpl plugs into: the pay callback.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGamePay {
    void onPaySuccess(String transId);

    void onPayCancel();

    void onPayFail();
}
