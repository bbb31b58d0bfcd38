/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the result of initSdk; 0 is success.
 */
package com.flamingo.sdk.access;

public class GPSDKInitResult {
    public int mInitErrCode;
}
