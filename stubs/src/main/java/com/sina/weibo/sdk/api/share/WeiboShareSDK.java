/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. The API it makes
 * answers as an installed Weibo client: it refuses a request before registerApp and a message the
 * client would refuse, and otherwise takes the share, printing it and keeping it in requests. The client's
 * answer reaches the app as an intent with the extras in WBConstants.Response, which
 * handleWeiboResponse reads.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {
    /** Every share the client took, in order. */
    public static final List<SendMultiMessageToWeiboRequest> requests =
            Collections.synchronizedList(new ArrayList<SendMultiMessageToWeiboRequest>());

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Client(appKey);
    }

    private static class Client implements IWeiboShareAPI {
        private final String appKey;
        private boolean registered;

        Client(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = true;
            System.out.println("[weibo] registerApp " + appKey + " -> " + registered);
            return registered;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(WBConstants.Response.ERRCODE) || handler == null) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = extras.getInt(WBConstants.Response.ERRCODE);
            response.errMsg = extras.getString(WBConstants.Response.ERRMSG);
            response.transaction = extras.getString(WBConstants.TRAN);
            System.out.println("[weibo] response " + response.errCode + " " + response.errMsg);
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (!registered) {
                System.out.println("[weibo] refused: app not registered");
                return false;
            }
            if (request == null || request.multiMessage == null || !request.multiMessage.checkArgs()) {
                System.out.println("[weibo] refused: incomplete message");
                return false;
            }
            System.out.println("[weibo] share " + request.transaction + " " + request.multiMessage.mediaObject);
            requests.add(request);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                String token, WeiboAuthListener listener) {
            // The installed client shares with its own login; the web authorisation that calls
            // listener is only for devices without it.
            System.out.println("[weibo] auth " + authInfo + " token " + token);
            return sendRequest(activity, request);
        }
    }
}
