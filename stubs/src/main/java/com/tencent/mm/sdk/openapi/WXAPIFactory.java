/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. The API it makes answers
 * as an installed WeChat client that supports the API: it refuses a request from an app not
 * registered under the id the API was made with, or one that breaks WeChat's limits (title 512 bytes, description 1 KB, thumb
 * 32 KB, video url 10 KB), and otherwise takes it, printing it and keeping it in requests.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    /** Every request the client took, in order. */
    public static final List<SendMessageToWX.Req> requests =
            Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Client(appId);
    }

    private static class Client implements IWXAPI {
        private final String appId;
        private boolean registered;

        Client(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            registered = TextUtils.equals(id, appId);
            System.out.println("[wechat] registerApp " + id + " -> " + registered);
            return registered;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (!registered) {
                System.out.println("[wechat] refused: app not registered");
                return false;
            }
            WXMediaMessage m = req.message;
            if (m == null || !(m.mediaObject instanceof WXVideoObject)
                    || TextUtils.isEmpty(((WXVideoObject) m.mediaObject).videoUrl)
                    || ((WXVideoObject) m.mediaObject).videoUrl.length() > 10240
                    || (m.title != null && m.title.getBytes().length > 512)
                    || (m.description != null && m.description.getBytes().length > 1024)
                    || (m.thumbData != null && m.thumbData.length > 32768)) {
                System.out.println("[wechat] refused: message out of limits");
                return false;
            }
            System.out.println("[wechat] send " + req.transaction + " scene " + req.scene + " title " + m.title
                    + " url " + ((WXVideoObject) m.mediaObject).videoUrl + " thumb "
                    + (m.thumbData == null ? 0 : m.thumbData.length) + " bytes");
            requests.add(req);
            return true;
        }
    }
}
