/*
 * Stand-in for the UPay SDK core (com.dalritra.sdk.upay_inland.base) that ChannelImpl plugs into: a successful sign-in.
 */
package com.dalritra.sdk.upay_inland.base.upaytopbean;

public class LoginResult {
    private String token;
    private String channelId;
    private String userId;
    private String extInfo;
    private String channelAction;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getExtInfo() { return extInfo; }
    public void setExtInfo(String extInfo) { this.extInfo = extInfo; }
    public String getChannelAction() { return channelAction; }
    public void setChannelAction(String channelAction) { this.channelAction = channelAction; }
}
