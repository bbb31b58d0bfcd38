/*
 * Reports game lifecycle events (launch, pause, resume, logout, exit) to a stats endpoint. Static
 * fields hold the app, channel and player identity, and each public entry point hops to the UI
 * thread, updates that state, builds a JSON event with getBaseData and passes it to postData,
 * which sends a signed form post on a new background thread. init does its work at most once, and
 * only after LuaUPayGameSDK.isInited is true; it picks the key and endpoint by debug mode,
 * notifies Lua on the GL thread and sends the launch event. isActive tracks foreground state so
 * that a resume is reported only after a pause.
 */
package com.bririrex.fsn;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.obratro.sl.fsn.LuaUPayGameSDK;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UDataSDK {

    /**
     * Copied into every event by getBaseData; userId, accountId and serverId are left out of the
     * event while empty.
     */
    public static String appId = "";
    public static String channelId = "";
    public static String userId = "";
    public static String accountId = "";
    public static String serverId = "";

    /**
     * Defaults used by any event sent before init has run; init overwrites both according to
     * AppActivity.isDebug().
     */
    public static String KEY = "YOUR_DEBUG_KEY";
    public static String URL = "http://testweb.example/gamestat/data/sdk";

    /**
     * Sent as the string eventId field, so EVENT_PAUSE goes out as "11".
     */
    public static int EVENT_LAUNCH = 4;
    public static int EVENT_PAUSE = 11;
    public static int EVENT_RESUME = 12;
    public static int EVENT_LOGOUT = 13;
    public static int EVENT_EXIT = 14;
    /**
     * Only setGamePause sets this to false, and setGameResume reports only while it is false.
     */
    public static boolean isActive = true; //标记游戏在前后台的状态，默认值为true
    /**
     * Set once init's body runs, so the launch event goes out at most once per process.
     */
    public static boolean isInited = false;




    public static void init(String appId, String channelId) {
        UDataSDK.appId = appId;
        UDataSDK.channelId = channelId;

        // Every entry point posts to the UI thread, so changes to the shared static state happen
        // in order on one thread.
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isActive = true;
                // If the payment SDK is not ready, nothing happens and isInited stays false, so a
                // later call can retry; appId and channelId are stored either way.
                if (LuaUPayGameSDK.isInited && !isInited) {
                    isInited = true;

                    // Cleared so the launch event carries no player fields.
                    serverId = "";
                    userId = "";
                    accountId = "";

                    if (AppActivity.isDebug()) {
                        KEY = "YOUR_DEBUG_KEY";
                        URL = "http://testweb.example/gamestat/data/sdk";
                    } else {
                        KEY = "YOUR_RELEASE_KEY";
                        URL = "http://udata.example/gsup/data/cp";
                    }

                    // The Lua global UPAYSDKANDROID is called with "init" on the GL thread, where
                    // the Lua bridge runs.
                    AppActivity.appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("UPAYSDKANDROID", "init");
                        }
                    });


                    // Posted after KEY and URL are chosen, so the launch event is signed and sent
                    // for the current build mode.
                    postData(URL, getBaseData(EVENT_LAUNCH));
                }
            }
        });
    }

    //玩家登陆游戏角色数据
    public static void setGameLogin(final String userId, final String accountId, final String serverId) {

        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isActive = true;
                UDataSDK.userId = userId;
                UDataSDK.accountId = accountId;
                // Only serverId is URL-encoded here, so "S 1" is stored as "S+1"; the other ids
                // are kept as given.
                UDataSDK.serverId = URLEncoder.encode(serverId);
            }
        });
    }

    //app切换到后台 事件：游戏事件
    public static void setGamePause() {
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before posting so that the next resume call is reported.
                isActive = false;
                postData(URL, getBaseData(EVENT_PAUSE));
            }
        });
    }

    //app回到前台，仅在之前处于后台时上报
    public static void setGameResume() {
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A resume with no pause before it, such as right after launch, sends nothing.
                if (isActive == false) {
                    isActive = true;
                    postData(URL, getBaseData(EVENT_RESUME));
                }
            }
        });
    }

    //切换账号
    public static void setLogout() {
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The player fields are not cleared, so later events keep the old player until
                // setGameLogin is called again.
                postData(URL, getBaseData(EVENT_LOGOUT));
            }
        });
    }

    //退出游戏时，触发该方法
    public static void exitGame() {
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postData(URL, getBaseData(EVENT_EXIT));
            }
        });
    }


    //一般参数
    public static String getNowDate() {
        Date currentTime = new Date();
        // Second precision in the device's default time zone; a new formatter is made on each
        // call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

    /**
     * A JSONException is caught, so the caller gets whatever fields were set before the failure.
     */
    public static JSONObject getBaseData(int eventId) {
        JSONObject jsonObject = new JSONObject();

        try{
            // imei and deviceId both hold the same value from CommonUtil.getDeviceID.
            jsonObject.put("imei", CommonUtil.getDeviceID(AppActivity.appActivity));
            jsonObject.put("deviceId", CommonUtil.getDeviceID(AppActivity.appActivity));  //deviceId
            jsonObject.put("mac", CommonUtil.getMacID(AppActivity.appActivity));
            jsonObject.put("resolution", CommonUtil.getResolution(AppActivity.appActivity));
            jsonObject.put("os", "android");
            jsonObject.put("osVersion", Build.VERSION.RELEASE);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("dataTime", getNowDate());
            jsonObject.put("eventId", "" + eventId);
            jsonObject.put("appId", UDataSDK.appId);
            jsonObject.put("channelId", UDataSDK.channelId);
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("userId", userId);
            }
            if (!TextUtils.isEmpty(accountId)) {
                jsonObject.put("accountId", accountId);
            }
            if (!TextUtils.isEmpty(serverId)) {
                jsonObject.put("serverId", serverId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static void postData(final String uriAPI,final JSONObject event) {
        // Each post runs on its own thread, with no retry and no order kept between posts.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpPost httpRequest = new HttpPost(uriAPI);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    String time = String.valueOf(System.currentTimeMillis());
                    JSONArray events = new JSONArray();
                    // The single event is wrapped, so data is always a one-element JSON array.
                    events.put(event);

                    // The signed string is data=<array>&time=<ms>&key=<KEY>; KEY itself is not
                    // among the posted fields.
                    String hash = MD5.getMD5("data=" + events.toString()
                                    + "&time=" + time
                                    + "&key=" + KEY);

                    params.add(new BasicNameValuePair("data", events.toString()));
                    params.add(new BasicNameValuePair("time", time));
                    params.add(new BasicNameValuePair("hash", hash));

                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse httpResponse = client.execute(httpRequest);
                    // Only a 200 body is logged as a result; other statuses log their status line,
                    // and exceptions drop the event after printing.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 使用getEntity方法获得返回结果
                        String result =EntityUtils.toString(httpResponse.getEntity());
                        Log.i("UData", "Http back " + result);
                    } else {
                        Log.i("UData", "Error Response" +httpResponse.getStatusLine().toString());
                    }
                    client.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
