/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the result of buy; 0 is paid, 4 is cancelled, others fail.
 */
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;
}
