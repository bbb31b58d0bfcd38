/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the result of uploadPlayerInfo; 0 is success.
 */
package com.flamingo.sdk.access;

public class GPUploadPlayerInfoResult {
    public int mResultCode;
}
