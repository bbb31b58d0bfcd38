/*
 * Stand-in for the QQ SDK's com.tencent.tauth.Tencent. It answers as an installed QQ client: a
 * share to a friend is checked as QQ checks it (a target url, a title or summary),
 * printed and kept in requests, and the listener hears onComplete with QQ's {"ret":0}, or
 * onError with QQ's code for bad parameters.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
    /** QQ's error code for share parameters it refuses. */
    public static final int ERROR_PARAM = -6;
    /** Every share to a QQ friend the client took, in order. */
    public static final List<Bundle> requests = Collections.synchronizedList(new ArrayList<Bundle>());

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String refused = check(token, params, params.getString("targetUrl"));
        if (refused != null) {
            System.out.println("[qq] share refused: " + refused);
            listener.onError(new UiError(ERROR_PARAM, refused, null));
            return;
        }
        System.out.println("[qq] share for app " + token.getAppId() + ": " + params);
        requests.add(params);
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** QQ's checks before a share; returns why it refuses, or null. */
    public static String check(QQToken token, Bundle params, String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return "targetUrl is empty";
        }
        if (TextUtils.isEmpty(params.getString("title")) && TextUtils.isEmpty(params.getString("summary"))) {
            return "title and summary are empty";
        }
        return null;
    }

    /** The QQ client answers through the activity result; a share here has answered already. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("[qq] onActivityResult " + requestCode + " " + resultCode);
        return false;
    }
}
