/*
 * Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken: the app id (and login) a share is
 * made under.
 */
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
