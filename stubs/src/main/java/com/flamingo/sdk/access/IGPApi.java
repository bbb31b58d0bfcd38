/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the API the game calls.
 */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;

public interface IGPApi {
    void setLogOpen(boolean open);

    void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv);

    void login(Activity activity, IGPUserObsv obsv);

    String getLoginToken();

    String getLoginUin();

    String getAccountName();

    void logout();

    void buy(GPSDKGamePayment payment, IGPPayObsv obsv);

    void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv);
}
