/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the login callback.
 */
package com.flamingo.sdk.access;

public interface IGPUserObsv {
    void onFinish(GPUserResult result);
}
