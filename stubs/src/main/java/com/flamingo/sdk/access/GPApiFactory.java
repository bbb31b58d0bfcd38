/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the factory of the one API. No
 * server and no UI: sign-in succeeds for a local account once the SDK is initialised with an app
 * id and key; buy answers unpaid (code 1) unless the caller set setPaid(true) first. Each call is
 * printed and kept in calls.
 */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class GPApiFactory {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static final LocalApi api = new LocalApi();
    private static volatile boolean paid;

    public static IGPApi getGPApi() {
        return api;
    }

    /** Stand-in only: whether the next purchases are paid (as if the player paid) or not. */
    public static void setPaid(boolean paid) {
        GPApiFactory.paid = paid;
    }

    private static void record(String call) {
        System.out.println("[guopan] " + call);
        calls.add(call);
    }

    private static class LocalApi implements IGPApi {
        static final String ACCOUNT = "local_player";
        static final String UIN = "80001";
        private boolean inited;
        private volatile String token;

        public void setLogOpen(boolean open) {
        }

        public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
            inited = appId != null && appId.matches("\\d+") && !TextUtils.isEmpty(appKey);
            GPSDKInitResult result = new GPSDKInitResult();
            result.mInitErrCode = inited ? 0 : 1;
            record("initSdk " + appId + " -> " + result.mInitErrCode);
            obsv.onInitFinish(result);
        }

        public void login(Activity activity, IGPUserObsv obsv) {
            GPUserResult result = new GPUserResult();
            result.mErrCode = inited ? 0 : 1;
            token = inited ? UUID.randomUUID().toString().replace("-", "") : null;
            record("login " + (inited ? ACCOUNT + " uin " + UIN : "refused, not initialised"));
            obsv.onFinish(result);
        }

        public String getLoginToken() {
            return token;
        }

        public String getLoginUin() {
            return token == null ? null : UIN;
        }

        public String getAccountName() {
            return token == null ? null : ACCOUNT;
        }

        public void logout() {
            record("logout");
            token = null;
        }

        public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
            GPPayResult result = new GPPayResult();
            result.mErrCode = token != null && paid ? 0 : 1;
            record("buy " + payment.mItemId + " " + payment.mItemPrice + " serial " + payment.mSerialNumber
                    + " -> " + result.mErrCode);
            obsv.onPayFinish(result);
        }

        public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
            GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
            result.mResultCode = token != null && !TextUtils.isEmpty(info.mPlayerId) ? 0 : 1;
            record("uploadPlayerInfo " + info.mPlayerId + " " + info.mPlayerNickName + " level " + info.mGameLevel
                    + " server " + info.mServerId + " " + info.mServerName + " -> " + result.mResultCode);
            obsv.onUploadFinish(result);
        }
    }
}
