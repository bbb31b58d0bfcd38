/*
 * Stand-in for the QQ SDK's com.tencent.connect.share.QzoneShare. It answers as an installed QQ
 * client: the share is checked as Tencent.shareToQQ checks it, printed and kept in requests, and
 * the listener hears onComplete with {"ret":0} or onError.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QzoneShare {
    /** Every Qzone share the client took, in order. */
    public static final List<Bundle> requests = Collections.synchronizedList(new ArrayList<Bundle>());

    private final QQToken token;

    public QzoneShare(Context context, QQToken token) {
        this.token = token;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        String refused = Tencent.check(token, params, params.getString("targetUrl"));
        if (refused != null) {
            System.out.println("[qzone] share refused: " + refused);
            listener.onError(new UiError(Tencent.ERROR_PARAM, refused, null));
            return;
        }
        System.out.println("[qzone] share for app " + token.getAppId() + ": " + params);
        requests.add(params);
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
