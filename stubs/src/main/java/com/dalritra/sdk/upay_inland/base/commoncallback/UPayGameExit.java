/*
 * Stand-in for the UPay SDK core (com.dalritra.sdk.upay_inland.base) that ChannelImpl plugs into: the exit callback: the game shows its own exit.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameExit {
    void onShowExit();
}
