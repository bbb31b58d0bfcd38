/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the result of login; 0 is success.
 */
package com.flamingo.sdk.access;

public class GPUserResult {
    public int mErrCode;
}
