/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the initSdk callback.
 */
package com.flamingo.sdk.access;

public interface IGPSDKInitObsv {
    void onInitFinish(GPSDKInitResult initResult);
}
