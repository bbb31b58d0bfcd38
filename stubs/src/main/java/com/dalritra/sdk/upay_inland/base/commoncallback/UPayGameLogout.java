/*
 * Stand-in for the UPay SDK core (com.dalritra.sdk.upay_inland.base) that ChannelImpl plugs into: the logout callback.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameLogout {
    void onLogoutSuccessAndDoReleaseUser();
}
