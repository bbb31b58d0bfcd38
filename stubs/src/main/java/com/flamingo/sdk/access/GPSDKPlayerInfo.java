/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the role that uploadPlayerInfo reports.
 */
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
}
