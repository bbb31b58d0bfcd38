/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the buy callback.
 */
package com.flamingo.sdk.access;

public interface IGPPayObsv {
    void onPayFinish(GPPayResult payResult);
}
